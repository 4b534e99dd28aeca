package org.apache.ignite.table;

/**
 * Stand-in for the CDC host's row event: its type, the new row and the previous one.
 */
public record TableRowEvent<T>(Type type, T entry, T oldEntry) {
    /** Event type. */
    public enum Type { CREATED, UPDATED, REMOVED, ARCHIVED }
}
