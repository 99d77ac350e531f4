/*
 * Supplies an RxJava scheduler backed by Android's main looper. mainScheduler wraps the holder's
 * scheduler through SchedulerPlugins.initScheduler.
 */
package unnamed;

import android.os.Looper;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.concurrent.Callable;

/**
 * Scheduler backed by Android's main looper.
 */
public final class MainThreadSchedulers {
    public static final Scheduler mainScheduler = SchedulerPlugins.initScheduler(new Callable<Scheduler>() {
        @Override public Scheduler call() throws Exception {
            return MainThreadHolder.scheduler;
        }
    });

    /** A Scheduler which executes actions on Android's main thread. */
    public static Scheduler getMainScheduler() {
        // Applies the plugin hook on each call instead of caching the result.
        return SchedulerPlugins.applySchedulerHook(mainScheduler);
    }

    public static final class MainThreadHolder {
        public static final Scheduler scheduler = AndroidSchedulers.from(Looper.getMainLooper());
    }
}
