/*
 * Shows short toasts with the stored static context; init must run before show or showText, since
 * both read that field.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/** Toasts from any thread; the Application hands it the app's Context at start. */
public final class ToastUtil {
    public static Context context;

    public static void init(Context appContext) {
        context = appContext;
    }

    public static void show(int resId) {
        showText(context.getString(resId));
    }

    public static void showText(final String text) {
        // Posting to the main looper lets a caller on any thread show a toast, as Toast needs the
        // main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
