/*
 * Changes the app's language from a country code by setting the default Locale and both the
 * application's and the activity's resources, then recreating the activity.
 */
package com.google.android.utils.language;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.icu.util.ULocale;

import java.util.Locale;

public final class LocaleManager {
    /** Switches the app to the main language of the given country (e.g. "US": en_US). */
    public static void changeLanguage(Activity activity, String countryCode) {
        // For example, "FR" expands und_FR to fr_Latn_FR, which gives the language fr.
        Locale locale = ULocale.addLikelySubtags(new ULocale("und_" + countryCode)).toLocale();
        locale = new Locale(locale.getLanguage(), countryCode);
        Locale.setDefault(locale);
        for (Resources resources : new Resources[]{activity.getApplicationContext().getResources(), activity.getResources()}) {
            Configuration config = new Configuration(resources.getConfiguration());
            config.setLocale(locale);
            resources.updateConfiguration(config, resources.getDisplayMetrics());
        }
        // Recreating re-inflates the views, so their strings are read in the new locale.
        activity.recreate();
    }
}
