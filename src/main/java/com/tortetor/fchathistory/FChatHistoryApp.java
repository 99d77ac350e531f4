package com.tortetor.fchathistory;

import android.app.Application;

import unnamed.AppPreferences;
import unnamed.ToastUtil;

/** Hands the app's Context to the static helpers at start. */
public class FChatHistoryApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        ToastUtil.init(this);
        AppPreferences.init(this);
    }
}
