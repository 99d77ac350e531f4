package unnamed;

/**
 * Callback base that BinderWrapper instantiates empty; it declares nothing.
 */
public interface BaseCallback {
}
