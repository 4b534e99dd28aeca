package com.renvano.cdc.gg9togg8.meta;

import org.apache.ignite.sql.ColumnType;

/**
 * Metadata of a RenvaNo 9 column: name, nullability and type.
 */
public record Gg9FieldMetadata(String name, boolean nullable, ColumnType type) {
}
