package com.velsatro.rpa.db;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

public abstract class RpaDatabase extends RoomDatabase {
    public static volatile RpaDatabase instance;

    // Lazily builds the shared database instance (double-checked locking)
    public static RpaDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (RpaDatabase.class) {
                if (instance == null) {
                    // Every caller shares this one "velsatro_rpa.db" instance, whichever Context
                    // reaches this line first.
                    instance = Room.databaseBuilder(context, RpaDatabase.class, "velsatro_rpa.db")
                            .allowMainThreadQueries().build();
                }
            }
        }
        return instance;
    }
}
