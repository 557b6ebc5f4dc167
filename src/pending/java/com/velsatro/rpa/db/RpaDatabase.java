package com.velsatro.rpa.db;

import android.content.Context;

import j1.f0_2;
import j1.g0_2;

public abstract class RpaDatabase extends g0_2 {
    public static RpaDatabase instance;

    // Lazily builds the shared database instance (double-checked locking)
    public static RpaDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (RpaDatabase.class) {
                if (instance == null) {
                    // Every caller shares this one "velsatro_rpa.db" instance, whichever Context
                    // reaches this line first.
                    instance = (RpaDatabase) f0_2.a(context, RpaDatabase.class, "velsatro_rpa.db")
                            .a().b();
                }
            }
        }
        return instance;
    }
}
