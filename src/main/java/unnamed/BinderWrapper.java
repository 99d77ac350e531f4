/*
 * Wraps an IInterface so that equality and hashing follow its underlying IBinder, letting two
 * wrappers of one binder match as map keys or set members.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;

public class BinderWrapper {
    public final IInterface binder;

    public BinderWrapper(IInterface binder) {
        this.binder = binder;
        new BaseCallback() {};
    }

    public IBinder getBinder() {
        return binder.asBinder();
    }
    @Override
    public boolean equals(Object o) {
        // This check also returns false for null.
        if (!(o instanceof BinderWrapper))
            return false;
        return ((BinderWrapper) o).getBinder().equals(binder.asBinder());
    }

    @Override
    public int hashCode() {
        return getBinder().hashCode();
    }
}
