/*
 * Five constants naming list actions: reloads, text search, paged loading and focusing.
 */
package unnamed;

public enum ListAction {
    RELOAD, RELOAD_OR_ONLY_VIEW_LIST, SEARCH_TEXT, LOAD_WITH_PAGING, FOCUS_ON
}
