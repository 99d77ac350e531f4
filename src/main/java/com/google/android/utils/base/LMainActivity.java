/*
 * Base activity that inflates the subclass's layout and then runs initActivity, whose default only
 * calls setupViews. It creates one BillingManager for the activity the first time one is asked
 * for.
 */
package com.google.android.utils.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.utils.iap.BillingManager;

public abstract class LMainActivity extends AppCompatActivity {
    public BillingManager billingManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initActivity, so that setupViews can find its views.
        setContentView(getLayoutResId());
        initActivity(savedInstanceState);
    }

    public abstract int getLayoutResId();

    public void initActivity(Bundle savedInstanceState) {
        setupViews(savedInstanceState);
    }

    public void setupViews(Bundle savedInstanceState) {
    }

    public BillingManager getBillingManager() {
        if (billingManager == null) {
            billingManager = new BillingManager(this);
        }
        return billingManager;
    }
}
