package com.renvano.cdc.gg9togg8.meta;

import java.util.List;

/**
 * Metadata of a RenvaNo 9 table: schema and table names, key and value columns.
 */
public record Gg9TableMetadata(String schemaName, String tableName, List<Gg9FieldMetadata> keyFields,
        List<Gg9FieldMetadata> valueFields) {
}
