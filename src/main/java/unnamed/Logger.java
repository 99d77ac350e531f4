/*
 * Static helpers: a shared display density, reading a whole stream into bytes, and logging
 * throwables at warning or error level.
 */
package unnamed;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class Logger {
    // Set by MainActivity from the display metrics.
    public static float density = 1f;

    public static byte[] readBytes(InputStream in) throws IOException {
        // Reads 4096-byte chunks until read returns -1. The stream is closed in finally even when
        // a read throws, so callers must not reuse it afterwards.
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    public static void log(String tag, Throwable e) {
        Log.w(tag, e);
    }

    public static void error(String tag, Throwable e) {
        Log.e(tag, e.getMessage(), e);
    }
}
