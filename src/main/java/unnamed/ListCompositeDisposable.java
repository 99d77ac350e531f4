package unnamed;

import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.CompositeException;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.internal.disposables.DisposableContainer;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.internal.util.ExceptionHelper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Holds disposables until dispose() disposes all of them once; after that, anything added is disposed at
 * once and removals report false.
 */
public final class ListCompositeDisposable implements Disposable, DisposableContainer {

	public List<Disposable> resources;
	public volatile boolean disposed;

	/**
	 * Adds a disposable to this container or disposes it if the container has been disposed.
	 *
	 * @param d the disposable to add, not null
	 * @return {@code true} if successful, {@code false} if this container has been disposed
	 */
	@Override
	public boolean add(Disposable d) {
		ObjectHelper.requireNonNull(d, "d is null");
		// The volatile read skips the lock on the fast path. The check is repeated under the lock
		// because dispose() may run at the same moment.
		if (!disposed) {
			synchronized (this) {
				if (!disposed) {
					List<Disposable> ds = resources;
					if (ds == null) {
						ds = new LinkedList<Disposable>();
						resources = ds;
					}
					ds.add(d);
					return true;
				}
			}
		}

		// Reached only after disposal, so the item is disposed rather than kept.
		d.dispose();
		return false;
	}

	/**
	 * Removes the given disposable from the container and disposes it if the removal succeeded.
	 *
	 * @param d the disposable to remove and dispose
	 * @return {@code true} if the disposable was removed, {@code false} otherwise
	 */
	@Override
	public boolean remove(Disposable d) {
		if (delete(d)) {
			d.dispose();
			return true;
		}
		return false;
	}

	/**
	 * Removes the given disposable from the container without disposing it.
	 *
	 * @param d the disposable to remove, not null
	 * @return {@code true} if the disposable was removed, {@code false} otherwise
	 */
	@Override
	public boolean delete(Disposable d) {
		ObjectHelper.requireNonNull(d, "Disposable item is null");
		if (disposed) {
			return false;
		}
		synchronized (this) {
			if (disposed) {
				return false;
			}

			List<Disposable> ds = resources;
			if (ds == null || !ds.remove(d)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Disposes all elements in the list.
	 * @param disposables the list of disposables, should not be modified during the execution of
	 *                    this method.
	 */
	public void dispose(List<Disposable> disposables) {
		if (disposables == null) {
			return;
		}
		List<Throwable> errors = null;
		// A failing item does not stop the rest; failures are collected and thrown after the loop.
		for (Disposable d : disposables) {
			try {
				d.dispose();
			} catch (Throwable ex) {
				Exceptions.throwIfFatal(ex);
				if (errors == null) {
					errors = new ArrayList<Throwable>();
				}
				errors.add(ex);
			}
		}
		if (errors != null) {
			if (errors.size() == 1) {
				throw ExceptionHelper.wrapOrThrow(errors.get(0));
			}
			throw new CompositeException(errors);
		}
	}

	/**
	 * Disposes all contained disposables once; a single failure is rethrown,
	 * several failures are thrown together as one {@code CompositeException}.
	 */
	@Override
	public void dispose() {
		if (disposed) {
			return;
		}
		List<Disposable> ds;
		synchronized (this) {
			if (disposed) {
				return;
			}
			disposed = true;
			ds = resources;
			// The list is detached under the lock and disposed outside it, so each item is
			// disposed exactly once and no callback runs while the lock is held.
			resources = null;
		}

		dispose(ds);
	}

	@Override
	public boolean isDisposed() {
		return disposed;
	}
}
