package unnamed;

/** A parser of one request's answer. */
public interface Parser {
    Item getRequestItem();
}
