package com.google.android.utils.base;

import android.app.Activity;
import android.os.Bundle;

/** Launch screen: hands over to the subclass's F() once created. */
public abstract class LSplashActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        F();
    }

    public abstract void F();
}
