package com.velsatro.replyassistant;

import android.app.Application;

import device.support.LocalConfig2;

public class ReplyApplication extends Application {
    private static ReplyApplication instance;

    /**
     * The running application, or null before onCreate.
     */
    public static ReplyApplication currentInstance() {
        return instance;
    }

    public static ReplyApplication getInstance() {
        return currentInstance();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        LocalConfig2.Companion.init(this);
    }
}
