package unnamed;

import io.reactivex.Scheduler;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.functions.Function;

import java.util.concurrent.Callable;

/**
 * Hooks that can replace schedulers when they are created or used.
 */
public final class SchedulerPlugins {

    /**
     * The handler that intercepts initialization of schedulers.
     */
    public static volatile Function<Callable<Scheduler>, Scheduler> callableHook;

    /**
     * The handler that intercepts using existing schedulers.
     */
    public static volatile Function<Scheduler, Scheduler> schedulerHook;


    public static Scheduler applySchedulerHook(Scheduler defaultScheduler) {
        if (defaultScheduler == null) {
            throw new NullPointerException("scheduler == null");
        }
        // Read once into a local so a concurrent reset of the volatile hook cannot null it between
        // check and call.
        Function<Scheduler, Scheduler> f = schedulerHook;
        if (f == null) {
            return defaultScheduler;
        }
        return callHook(f, defaultScheduler);
    }

    public static Scheduler initScheduler(Callable<Scheduler> defaultScheduler) {
        if (defaultScheduler == null) {
            throw new NullPointerException("scheduler == null");
        }
        Function<Callable<Scheduler>, Scheduler> f = callableHook;
        if (f == null) {
            return callScheduler(defaultScheduler);
        }
        return callWithHook(f, defaultScheduler);
    }


    /**
     * Any failure, including a null result, goes to Exceptions.propagate, which rethrows it
     * (checked ones wrapped); the throw null after it is never reached.
     */
    public static Scheduler callScheduler(Callable<Scheduler> defaultScheduler) {
        try {
            Scheduler call = defaultScheduler.call();
            if (call == null) {
                throw new NullPointerException("Scheduler Callable returned null");
            }
            return call;
        } catch (Throwable ex) {
            Exceptions.propagate(ex);
            throw null;
        }
    }

    public static Scheduler callWithHook(Function<Callable<Scheduler>, Scheduler> f, Callable<Scheduler> defaultScheduler) {
        Scheduler call = callHook(f, defaultScheduler);
        // The hook's result gets the same null check as a plain Callable's.
        if (call == null) {
            throw new NullPointerException("Scheduler Callable returned null");
        }
        return call;
    }

    /**
     * Every Throwable from the hook is routed to Exceptions.propagate before the call ends in an
     * exception.
     */
    public static <T, R> R callHook(Function<T, R> f, T param) {
        try {
            return f.apply(param);
        } catch (Throwable e) {
            Exceptions.propagate(e);
            throw null;
        }
    }
}
