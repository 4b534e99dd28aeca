package com.renvano.cdc.gg9togg8.meta;

/**
 * Metadata of a RenvaNo 8 field: name, nullability and type as a query entity names it (a Java class name).
 */
public record Gg8FieldMetadata(String name, boolean nullable, String type) {
}
