/*
 * Builds the key and value field layouts for both sides of the copy. The source layout comes from
 * the table's columns, and the target layout comes from the config. Both keep the input order
 * within the key and value lists.
 */
package com.renvano.cdc.gg9togg8.meta;

import com.typesafe.config.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.ignite.internal.schema.Column;
import org.apache.ignite.table.QualifiedName;

/**
 * Utils to get tables metadata.
 */
public class MetadataUtils {
    /**
     * Gets metadata of table from RenvaNo 9 pojo models.
     */
    public static Gg9TableMetadata getGg9TableMetadata(QualifiedName tableName, List<Column> columns) {
        List<Gg9FieldMetadata> keyMeta = new ArrayList<>();
        List<Gg9FieldMetadata> valMeta = new ArrayList<>();

        for (Column column : columns) {
            Gg9FieldMetadata meta = new Gg9FieldMetadata(column.name(), column.nullable(), column.type().spec());

            // A column with a non-negative key position goes to the key list, and any other column
            // goes to the value list; for example, ID at position 0 and NAME at position -1 give
            // key [ID] and value [NAME].
            if (column.positionInKey() >= 0)
                keyMeta.add(meta);
            else
                valMeta.add(meta);
        }

        return new Gg9TableMetadata(tableName.schemaName(), tableName.objectName(), keyMeta, valMeta);
    }

    /**
     * Gets metadata of cache table within RenvaNo 8 from config.
     */
    public static Gg8TableMetadata getGg8TableMetadata(Config config) {
        // Names are upper-cased into a set, so matching ignores case and duplicates collapse; for
        // example, keyFields ["id"] matches a field named "Id", which becomes "ID".
        Set<String> keyFields = config.getStringList("options.keyFields").stream()
                .map(String::toUpperCase).collect(Collectors.toSet());

        List<Gg8FieldMetadata> keyFieldsMeta = new ArrayList<>();
        List<Gg8FieldMetadata> valueFieldsMeta = new ArrayList<>();

        for (Config field : config.getConfigList("options.fields")) {
            String fieldName = field.getString("name").toUpperCase();
            // The type string is kept exactly as written in the config.
            String fieldType = field.getString("type");

            // Every RenvaNo 8 field is marked not nullable, whatever the config says.
            Gg8FieldMetadata meta = new Gg8FieldMetadata(fieldName, false, fieldType);
            // A keyFields entry that no field carries is ignored, and every unmatched field
            // becomes a value field.
            if (keyFields.contains(fieldName))
                keyFieldsMeta.add(meta);
            else
                valueFieldsMeta.add(meta);
        }

        // Any missing path here or above makes Typesafe Config throw, so the whole setup fails.
        String cacheName = config.getString("options.cacheName");
        String keyTypeName = config.getString("options.keyTypeName");
        String valueTypeName = config.getString("options.valueTypeName");

        return new Gg8TableMetadata(cacheName, keyTypeName, valueTypeName, keyFieldsMeta, valueFieldsMeta);
    }
}
