package unnamed;

public class Author {
    private final String id;
    private final boolean self;

    public Author(String id, boolean self) {
        this.id = id;
        this.self = self;
    }

    public String getId() {
        return id;
    }

    /** The answers give no names: the id stands for one. */
    public String getName() {
        return id;
    }

    public boolean isSelf() {
        return self;
    }
}
