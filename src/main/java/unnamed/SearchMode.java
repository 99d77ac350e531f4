/*
 * Kinds of jump into a conversation: first message, timestamp, number or date.
 */
package unnamed;

public enum SearchMode {
    BY_FIRST_TIMESTAMP, BY_TIMESTAMP, BY_NUMBER_BEGIN, BY_NUMBER_END, BY_DATE
}
