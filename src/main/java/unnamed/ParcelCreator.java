package unnamed;

import android.os.Parcel;

/**
 * Creates instances from a Parcel using a given class loader.
 */
@Deprecated
public interface ParcelCreator<T> {
    /**
     * Reads one instance from in, resolving classes through loader.
     */
    T createFromParcel(Parcel in, ClassLoader loader);
    T[] newArray(int size);
}
