package unnamed;

/**
 * Base of tasks that report to a TaskListener; it only holds the listener.
 */
public abstract class AsyncTaskBase {
    public final TaskListener listener;

    public AsyncTaskBase(TaskListener listener) {
        this.listener = listener;
    }

    public interface TaskListener {
    }
}
