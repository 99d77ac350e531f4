package unnamed;

/**
 * A keyed reference in a StateStream, pointing at another CacheRef with a count, a strength and a
 * queue length.
 */
public class CacheRef {
    public enum Strength { STRONG }

    private final String key;
    private CacheRef referent;
    private int refCount;
    private Strength strength = Strength.STRONG;
    private int queueLength;

    public CacheRef(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public CacheRef getReferent() {
        return referent;
    }

    public int getRefCount() {
        return refCount;
    }

    public Strength getStrength() {
        return strength;
    }

    public int getQueueLength() {
        return queueLength;
    }

    public void connect(CacheRef referent, int refCount, Strength strength, int queueLength) {
        this.referent = referent;
        this.refCount = refCount;
        this.strength = strength;
        this.queueLength = queueLength;
    }
}
