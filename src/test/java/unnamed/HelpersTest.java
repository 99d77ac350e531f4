/*
 * Robolectric unit tests that each exercise one small helper on its own: array growth,
 * parent-stack intent building, snapshotting of reference state, composite disposal, scheduler
 * hooks, parcel creator adaptation, scroll-position queries on a RecyclerView and binder wrapper
 * equality. The only state the tests share is the static hooks in SchedulerPlugins, and the
 * scheduler test resets them in a finally block so later tests see the defaults. Several tests
 * drain the main looper with shadowOf(...).idle(), because layout passes and posted work run under
 * Robolectric only when the looper is idled.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Binder;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.CompositeException;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    @Test
    public void arrayUtilsGrowOnlyPastTheEnd() {
        String[] s = new String[8];
        // The array has 8 slots, so appending at index 7 fits and the same array comes back.
        // Appending at index 8 is past the end and must return a new array, asserted to have
        // length 16, that keeps "x" at 7 and holds "y" at 8.
        assertSame(s, ArrayUtils.append(s, 7, "x"));
        String[] grown = ArrayUtils.append(s, 8, "y");
        assertArrayEquals(new Object[] {16, "x", "y"}, new Object[] {grown.length, grown[7], grown[8]});
        // appendInt at index 2 of a 2-slot array also grows the array. The asserted length of 8 is
        // more than double the old length, and the unused slots stay zero.
        assertArrayEquals(new int[] {1, 2, 3, 0, 0, 0, 0, 0}, ArrayUtils.appendInt(new int[] {1, 2}, 2, 3));
    }

    @Test
    public void taskStackRootFirstAndFirstIntentFlagged() {
        Application app = RuntimeEnvironment.getApplication();
        // Each row is an activity name and its declared parent, so the registered chain is C under
        // B under A, with A as the root.
        String[][] chain = {{"A", null}, {"B", "A"}, {"C", "B"}};
        for (String[] c : chain) {
            ActivityInfo info = new ActivityInfo();
            info.packageName = app.getPackageName();
            info.name = c[0];
            info.parentActivityName = c[1];
            // Registering with the shadow package manager lets addParentStack look up each
            // parentActivityName.
            shadowOf(app.getPackageManager()).addOrUpdateActivity(info);
        }
        Intent top = new Intent().setComponent(new ComponentName(app, "C"));
        // addParentStack walks C's parents and puts them before C, so the builder holds A, B, C in
        // that order.
        TaskStackBuilder builder = TaskStackBuilder.create(app).addParentStack(top.getComponent()).addNextIntent(top);
        builder.startActivities();
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME;
        // The stored first intent has none of the task flags, so they are applied only to what
        // startActivities launches.
        assertEquals(0, builder.iterator().next().getFlags() & flags);
        List<String> started = new ArrayList<>();
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            // getNextStartedActivity yields the latest start first, so inserting at index 0
            // restores launch order. Each entry is the class name followed by its masked flags as
            // a number.
            started.add(0, i.getComponent().getClassName() + (i.getFlags() & flags));
        }
        // Only the root A carries all three task flags; B and C carry none.
        assertEquals(List.of("A" + flags, "B0", "C0"), started);
        // An activity that was never registered makes addParentStack throw
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> builder.addParentStack(new ComponentName(app, "X")));
    }

    @Test
    public void stateSnapshotRestoresAndDropsLostReferences() {
        StateStream stream = new StateStream();
        CacheRef a = new CacheRef("a"), b = new CacheRef("b");
        stream.getReferences().add(a);
        stream.getReferences().add(b);
        a.connect(b, 3, CacheRef.Strength.STRONG, 5);
        b.connect(a, 2, CacheRef.Strength.STRONG, 4);
        stream.setPrimaryId(7);
        // The two references point at each other with different counts, so a restored value shows
        // which side it came from. Primary id 7 is captured here.
        StateSnapshot snapshot = new StateSnapshot(stream);

        stream.setPrimaryId(1);
        // Change the live state after the snapshot: a new primary id, and a's referent cleared.
        a.connect(null, 0, CacheRef.Strength.STRONG, 0);
        // writeTo puts back the captured primary id and a's referent b with count 3 and queue
        // length 5.
        snapshot.writeTo(stream);
        assertEquals(7, stream.getPrimaryId());
        assertArrayEquals(new Object[] {b, 3, 5}, new Object[] {a.getReferent(), a.getRefCount(), a.getQueueLength()});

        stream.getReferences().remove(b);
        stream.getReferences().add(new CacheRef("c"));
        stream.setCount(2);
        // b leaves the stream and c joins it. Entries stay keyed by the captured references, so c
        // gets no entry, while b's entry keeps its key but is read as a null referent with zero
        // counts.
        snapshot.readFrom(stream);
        assertEquals(2, snapshot.count);
        assertEquals(2, snapshot.entries.size());
        StateSnapshot.ReferenceEntry lost = snapshot.entries.get(1);
        assertArrayEquals(new Object[] {b, null, 0, 0},
                new Object[] {lost.reference, lost.referent, lost.refCount, lost.queueLength});
        // the key stays: the reference is found again once the stream holds it
        snapshot.readFrom(stream);
        stream.getReferences().add(b);
        // Once b is back in the stream, the same entry object is refilled with b's live values:
        // referent a, count 2, queue 4.
        snapshot.readFrom(stream);
        assertArrayEquals(new Object[] {a, 2, 4}, new Object[] {lost.referent, lost.refCount, lost.queueLength});
    }

    /**
     * Disposable stub that counts dispose calls and reports itself disposed after the first call.
     */
    static class Counting implements Disposable {
        int calls;
        /**
         * When set, every dispose call throws this after raising the count, so calls is counted
         * even when disposal fails.
         */
        RuntimeException failure;

        @Override public void dispose() {
            calls++;
            if (failure != null) throw failure;
        }

        @Override public boolean isDisposed() { return calls > 0; }
    }

    @Test
    public void compositeDisposesEachOnceAndCollectsFailures() {
        ListCompositeDisposable set = new ListCompositeDisposable();
        Counting kept = new Counting(), removed = new Counting(), deleted = new Counting(), late = new Counting();
        assertTrue(set.add(kept) && set.add(removed) && set.add(deleted));
        // Both leave the set. The later counts show that remove disposes what it takes out, while
        // delete does not.
        assertTrue(set.remove(removed) && set.delete(deleted));
        set.dispose();
        // A second dispose must not touch kept again, because kept.calls stays at 1.
        set.dispose();
        // Once disposed, the set refuses add and disposes the late item at once, and remove
        // reports false.
        assertFalse(set.add(late));
        assertFalse(set.remove(kept));
        assertArrayEquals(new int[] {1, 1, 0, 1}, new int[] {kept.calls, removed.calls, deleted.calls, late.calls});

        Counting one = new Counting(), two = new Counting(), fine = new Counting();
        one.failure = new IllegalStateException();
        two.failure = new IllegalStateException();
        ListCompositeDisposable failing = new ListCompositeDisposable();
        failing.add(one);
        failing.add(fine);
        failing.add(two);
        // Two failing members give one CompositeException holding both errors, and the healthy
        // member between them is still disposed.
        assertEquals(2, assertThrows(CompositeException.class, failing::dispose).size());
        assertEquals(1, fine.calls);
        ListCompositeDisposable single = new ListCompositeDisposable();
        single.add(one);
        // A single failure is rethrown as the original exception, not wrapped.
        assertSame(one.failure, assertThrows(IllegalStateException.class, single::dispose));
    }

    @Test
    public void schedulerHooksApplyAndNullsThrow() {
        // trampoline serves only as a recognisable instance for assertSame.
        Scheduler hooked = Schedulers.trampoline();
        try {
            // The hooks are static fields, so the finally block resets them to null for later
            // tests.
            SchedulerPlugins.schedulerHook = s -> hooked;
            SchedulerPlugins.callableHook = c -> hooked;
            assertSame(hooked, MainThreadSchedulers.getMainScheduler());
            // initScheduler passes the supplier through callableHook, whose result replaces the
            // supplied scheduler.
            assertSame(hooked, SchedulerPlugins.initScheduler(Schedulers::single));
            SchedulerPlugins.callableHook = c -> null;
            // A hook that returns null is rejected with NullPointerException.
            assertThrows(NullPointerException.class, () -> SchedulerPlugins.initScheduler(Schedulers::single));
        } finally {
            SchedulerPlugins.schedulerHook = null;
            SchedulerPlugins.callableHook = null;
        }
        assertThrows(NullPointerException.class, () -> SchedulerPlugins.applySchedulerHook(null));
        // Even without hooks, a null scheduler and a supplier returning null are rejected.
        assertThrows(NullPointerException.class, () -> SchedulerPlugins.initScheduler(() -> null));
        boolean[] ran = new boolean[1];
        // The default main scheduler runs the task once the main looper is idled.
        MainThreadSchedulers.getMainScheduler().scheduleDirect(() -> ran[0] = true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ran[0]);
    }

    @Test
    public void parcelCreatorGetsLoaderOfEachForm() {
        ClassLoader[] seen = new ClassLoader[1];
        // The adapter's result is cast to ClassLoaderCreator so that both createFromParcel
        // overloads can be called.
        Parcelable.ClassLoaderCreator<String> creator = (Parcelable.ClassLoaderCreator<String>)
                ParcelableUtils.toParcelableCreator(new ParcelCreator<String>() {
                    @Override public String createFromParcel(Parcel in, ClassLoader loader) {
                        seen[0] = loader;
                        return in.readString();
                    }

                    @Override public String[] newArray(int size) { return null; }
                });
        Parcel p = Parcel.obtain();
        p.writeString("x");
        p.setDataPosition(0);
        ClassLoader loader = getClass().getClassLoader();
        assertEquals("x", creator.createFromParcel(p, loader));
        assertSame(loader, seen[0]);
        // The one-argument form reaches the delegate with a null loader, while the two-argument
        // form passed the given loader through.
        creator.createFromParcel(p);
        assertNull(seen[0]);
    }

    @Test
    public void scrollHelperReadsRealRecyclerView() {
        // Items are 30 px tall in a 100 px viewport. After scrolling to position 1, rows 1 to 4
        // show: rows 1 to 3 fill 90 px completely and row 4 is cut off.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView rv = new RecyclerView(activity);
        rv.setLayoutManager(new LinearLayoutManager(activity));
        rv.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                View v = new View(parent.getContext());
                v.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 30));
                return new RecyclerView.ViewHolder(v) {};
            }

            @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {}

            @Override public int getItemCount() { return 40; }
        });
        FrameLayout root = new FrameLayout(activity);
        root.addView(rv, new FrameLayout.LayoutParams(100, 100));
        activity.setContentView(root);
        LayoutScrollHelper helper = new LayoutScrollHelper(rv);
        rv.scrollToPosition(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new int[] {1, 1, 4, 3, 1, RecyclerView.VERTICAL}, positions(helper));

        // The helper reads whatever layout manager is current, so no new helper is needed. The
        // grid reports 3 spans and horizontal orientation.
        rv.setLayoutManager(new GridLayoutManager(activity, 3, RecyclerView.HORIZONTAL, false));
        assertArrayEquals(new int[] {3, RecyclerView.HORIZONTAL}, new int[] {helper.getSpanCount(), helper.getOrientation()});

        // With 2 staggered columns starting at the top, four rows of 30 px touch positions 0 to 7,
        // and the cut-off last row leaves 0 to 5 completely visible.
        rv.setLayoutManager(new StaggeredGridLayoutManager(2, RecyclerView.VERTICAL));
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new int[] {0, 0, 7, 5, 2, RecyclerView.VERTICAL}, positions(helper));
    }

    /**
     * Packs the six helper readings in the order the assertions list them.
     */
    private static int[] positions(LayoutScrollHelper h) {
        return new int[] {h.getFirstVisiblePosition(), h.getFirstCompletelyVisiblePosition(),
                h.getLastVisiblePosition(), h.getLastCompletelyVisiblePosition(), h.getSpanCount(),
                h.getOrientation()};
    }

    @Test
    public void binderWrappersOfOneBinderAreEqual() {
        Binder binder = new Binder();
        // Wrappers built from different suppliers compare equal when they supply the same binder,
        // and the hash code is the binder's own.
        BinderWrapper first = new BinderWrapper(() -> binder);
        assertEquals(first, new BinderWrapper(() -> binder));
        assertEquals(binder.hashCode(), first.hashCode());
        // Binder::new supplies a fresh binder, so this wrapper is not equal.
        assertNotEquals(first, new BinderWrapper(Binder::new));
    }
}
