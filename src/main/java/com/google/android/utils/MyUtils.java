package com.google.android.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;
import android.widget.ImageView;

import com.google.android.utils.ads.FullAdListener;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class MyUtils {
    public static final ExecutorService imageLoader = Executors.newFixedThreadPool(2, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "image-loader");
            thread.setDaemon(true);
            return thread;
        }
    });

    /** Interstitial ad stand-in: shows no ad and lets the caller go on at once. */
    public static void a(Activity activity, FullAdListener listener) {
        listener.d(0);
    }

    /**
     * Shows the placeholder, then the image at url once loaded off the main thread. The url is
     * kept as the view's tag, so a late answer for an earlier url (a reused row) is dropped; a
     * failed load keeps the placeholder.
     */
    public static void loadImage(final String url, final ImageView view, int placeholder) {
        view.setImageResource(placeholder);
        view.setTag(url);
        imageLoader.execute(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new URL(url).openStream()) {
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    if (bitmap == null) {
                        return;
                    }
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            if (url.equals(view.getTag())) {
                                view.setImageBitmap(bitmap);
                            }
                        }
                    });
                } catch (Exception e) {
                    Log.w("MyUtils", "image not loaded: " + url, e);
                }
            }
        });
    }

    /** Opens the app's page in the store. */
    public static void rateApp(Activity activity, int icon) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
    }
}
