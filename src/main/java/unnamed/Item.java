package unnamed;

/** A pending request, known by its id until its answer comes back. */
public class Item {
    private final String id;
    private final LoadDirection direction;

    public Item(String id, LoadDirection direction) {
        this.id = id;
        this.direction = direction;
    }

    public String getId() {
        return id;
    }

    public LoadDirection getDirection() {
        return direction;
    }
}
