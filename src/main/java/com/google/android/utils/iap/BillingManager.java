/*
 * Holds the activity for toasts. purchase, for a subscription or a one-time item, only shows the
 * not_complete message and buys nothing.
 */
package com.google.android.utils.iap;

import android.app.Activity;
import android.widget.Toast;

import com.google.android.utils.R;

/** Billing stand-in: every purchase answers unpaid. */
public class BillingManager {
    public final Activity activity;

    public BillingManager(Activity activity) {
        this.activity = activity;
    }

    public void purchase(boolean subscription) {
        Toast.makeText(activity, R.string.not_complete, Toast.LENGTH_SHORT).show();
    }
}
