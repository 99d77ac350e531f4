package unnamed;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Holds disposables until b() disposes all of them once; after that, anything added is disposed at
 * once and removals report false.
 */
public final class fa0 implements o90, ca0 {

	public List<o90> a;
	public volatile boolean b;

	/**
	 * Adds a disposable to this container or disposes it if the container has been disposed.
	 *
	 * @param d the disposable to add, not null
	 * @return {@code true} if successful, {@code false} if this container has been disposed
	 */
	@Override
	public boolean b(o90 d) {
		ha0.a(d, "d is null");
		// The volatile read skips the lock on the fast path. The check is repeated under the lock
		// because b() may run at the same moment.
		if (!b) {
			synchronized (this) {
				if (!b) {
					List<o90> ds = a;
					if (ds == null) {
						ds = new LinkedList<o90>();
						a = ds;
					}
					ds.add(d);
					return true;
				}
			}
		}

		// Reached only after disposal, so the item is disposed rather than kept.
		d.b();
		return false;
	}

	/**
	 * Removes the given disposable from the container and disposes it if the removal succeeded.
	 *
	 * @param d the disposable to remove and dispose
	 * @return {@code true} if the disposable was removed, {@code false} otherwise
	 */
	@Override
	public boolean a(o90 d) {
		if (c(d)) {
			d.b();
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
	public boolean c(o90 d) {
		ha0.a(d, "Disposable item is null");
		if (b) {
			return false;
		}
		synchronized (this) {
			if (b) {
				return false;
			}

			List<o90> ds = a;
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
	public void a(List<o90> disposables) {
		if (disposables == null) {
			return;
		}
		List<Throwable> errors = null;
		// A failing item does not stop the rest; failures are collected and thrown after the loop.
		for (o90 d : disposables) {
			try {
				d.b();
			} catch (Throwable ex) {
				t90.b(ex);
				if (errors == null) {
					errors = new ArrayList<Throwable>();
				}
				errors.add(ex);
			}
		}
		if (errors != null) {
			if (errors.size() == 1) {
				throw jb0.a(errors.get(0));
			}
			throw new s90(errors);
		}
	}

	/**
	 * Disposes all contained disposables once; a single failure is rethrown,
	 * several failures are thrown together as one {@code s90}.
	 */
	@Override
	public void b() {
		if (b) {
			return;
		}
		List<o90> ds;
		synchronized (this) {
			if (b) {
				return;
			}
			b = true;
			ds = a;
			// The list is detached under the lock and disposed outside it, so each item is
			// disposed exactly once and no callback runs while the lock is held.
			a = null;
		}

		a(ds);
	}
}
