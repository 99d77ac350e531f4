/*
 * Bridges a ParcelCreator delegate to the platform's Parcelable.ClassLoaderCreator, so the
 * delegate can serve as a Parcelable CREATOR.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Utilities to make using {@link Parcelable}s easier.
 */
@Deprecated
public final class ParcelableUtils {

    @Deprecated
    public static <T> Parcelable.Creator<T> toParcelableCreator(ParcelCreator<T> delegate) {
        return new CreatorAdapter<T>(delegate);
    }

    public static class CreatorAdapter<T> implements Parcelable.ClassLoaderCreator<T> {
        public final ParcelCreator<T> delegate;

        public CreatorAdapter(ParcelCreator<T> delegate) {
            this.delegate = delegate;
        }

        @Override
        public T createFromParcel(Parcel source) {
            // This path has no loader, so it passes a null ClassLoader and leaves the delegate to
            // handle that case.
            return delegate.createFromParcel(source, null);
        }

        @Override
        public T[] newArray(int size) {
            // Array creation goes straight to the delegate, which decides the element type.
            return delegate.newArray(size);
        }

        @Override
        public T createFromParcel(Parcel source, ClassLoader loader) {
            return delegate.createFromParcel(source, loader);
        }
    }
}
