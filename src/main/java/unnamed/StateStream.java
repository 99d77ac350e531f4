package unnamed;

import java.util.ArrayList;

/**
 * Scalar state plus the CacheRefs it holds, found by key.
 */
public class StateStream {
    private int primaryId;
    private int secondaryId;
    private int mode;
    private int count;
    private final ArrayList<CacheRef> references = new ArrayList<>();

    public int getPrimaryId() {
        return primaryId;
    }

    public void setPrimaryId(int primaryId) {
        this.primaryId = primaryId;
    }

    public int getSecondaryId() {
        return secondaryId;
    }

    public void setSecondaryId(int secondaryId) {
        this.secondaryId = secondaryId;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /** The live list: adding to or removing from it changes what findReference sees. */
    public ArrayList<CacheRef> getReferences() {
        return references;
    }

    /** The held reference with this key, or null. */
    public CacheRef findReference(String key) {
        for (CacheRef ref : references) {
            if (ref.getKey().equals(key)) {
                return ref;
            }
        }
        return null;
    }
}
