package com.renvano.cdc.gg9togg8.meta;

import java.util.List;

/**
 * Metadata of a RenvaNo 8 cache table: cache name, key and value type names, key and value fields.
 */
public record Gg8TableMetadata(String cacheName, String keyTypeName, String valueTypeName,
        List<Gg8FieldMetadata> keyFields, List<Gg8FieldMetadata> valueFields) {
}
