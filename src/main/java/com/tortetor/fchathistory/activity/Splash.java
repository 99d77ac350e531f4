/*
 * Starts an AvatarHelper from the splash screen, passing the stored IS_MOBILE_WEB_RENDER
 * preference, which is false when unset.
 */
package com.tortetor.fchathistory.activity;

import com.google.android.utils.base.LSplashActivity;

import unnamed.AppPreferences;
import unnamed.AvatarHelper;

public class Splash extends LSplashActivity {

    @Override
    public void F() {
        AvatarHelper avatarHelper = new AvatarHelper(this);
        avatarHelper.start(AppPreferences.getInstance().getBoolean("IS_MOBILE_WEB_RENDER", false));
    }
}
