/*
 * Captures a StateStream's four scalar fields and one entry per reference it holds, so the state
 * can later be pushed back with writeTo or refreshed with readFrom. The set of entries is fixed at
 * construction. writeTo and readFrom both walk that same list and match each entry to the stream
 * by its reference's key, without adding or dropping entries.
 */
package unnamed;

import java.util.ArrayList;

public class StateSnapshot {

    public int primaryId;

    public int secondaryId;

    public int mode;

    public int count;

    public ArrayList<ReferenceEntry> entries = new ArrayList<>();

    public StateSnapshot(StateStream stateStream) {
        primaryId = stateStream.getPrimaryId();
        secondaryId = stateStream.getSecondaryId();
        mode = stateStream.getMode();
        count = stateStream.getCount();
        ArrayList<CacheRef> r = stateStream.getReferences();
        int len = r.size();
        for (int i = 0; i < len; i++) {
            CacheRef reference = r.get(i);
            entries.add(new ReferenceEntry(reference));
        }
    }

    public void writeTo(StateStream stateStream) {
        stateStream.setPrimaryId(primaryId);
        stateStream.setSecondaryId(secondaryId);
        stateStream.setMode(mode);
        stateStream.setCount(count);
        int len = entries.size();
        for (int i = 0; i < len; i++) {
            ReferenceEntry rf = entries.get(i);
            rf.writeTo(stateStream);
        }
    }

    public void readFrom(StateStream stateStream) {
        primaryId = stateStream.getPrimaryId();
        secondaryId = stateStream.getSecondaryId();
        mode = stateStream.getMode();
        count = stateStream.getCount();
        int len = entries.size();
        for (int i = 0; i < len; i++) {
            ReferenceEntry rf = entries.get(i);
            rf.readFrom(stateStream);
        }
    }

    /**
     * Holds a reference plus the referent, count, strength and queue length it had when captured
     * or last read.
     */
    public static class ReferenceEntry {
        public CacheRef reference;
        public CacheRef referent;
        public int refCount;
        public CacheRef.Strength strength;
        public int queueLength;

        public ReferenceEntry(CacheRef reference) {
            this.reference = reference;
            this.referent = reference.getReferent();
            this.refCount = reference.getRefCount();
            this.strength = reference.getStrength();
            this.queueLength = reference.getQueueLength();
        }

        public void writeTo(StateStream stateStream) {
            // Looks up the stream's reference with the same key and connects it using the saved
            // values, not the live ones.
            stateStream.findReference(reference.getKey()).connect(referent, refCount, strength, queueLength);
        }

        public void readFrom(StateStream stateStream) {
            CacheRef found = stateStream.findReference(reference.getKey());
            if (found != null) {
                reference = found;
                referent = reference.getReferent();
                refCount = reference.getRefCount();
                strength = reference.getStrength();
                queueLength = reference.getQueueLength();
            }
            else {
                // When the key is missing from the stream, the entry keeps its old reference but
                // resets to defaults: no referent, zero counts and STRONG strength.
                referent = null;
                refCount = 0;
                strength = CacheRef.Strength.STRONG;
                queueLength = 0;
            }
        }
    }
}
