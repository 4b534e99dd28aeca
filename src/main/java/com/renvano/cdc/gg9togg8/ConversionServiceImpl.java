package com.renvano.cdc.gg9togg8;

import com.renvano.cdc.gg9togg8.meta.Gg8FieldMetadata;
import com.renvano.cdc.gg9togg8.meta.Gg8TableMetadata;
import com.renvano.cdc.gg9togg8.meta.Gg9FieldMetadata;
import com.renvano.cdc.gg9togg8.meta.Gg9TableMetadata;

import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.ignite.sql.ColumnType;
import org.apache.ignite.table.Tuple;
import org.apache.ignite2.IgniteBinary;
import org.apache.ignite2.binary.BinaryObjectBuilder;

/**
 * Builds RenvaNo 8 binary objects with the fields that the RenvaNo 8 metadata names.
 */
public class ConversionServiceImpl implements ConversionService {
    /** RenvaNo 8 table metadata. */
    private final Gg8TableMetadata gg8Meta;
    /** RenvaNo 9 column types by name. */
    private final Map<String, ColumnType> gg9Types = new HashMap<>();
    /** RenvaNo 8 binary facade. */
    private final IgniteBinary binary;

    /** Creates the service. */
    public ConversionServiceImpl(Gg8TableMetadata gg8Meta, Gg9TableMetadata gg9Meta, IgniteBinary binary) {
        this.gg8Meta = gg8Meta;
        this.binary = binary;

        for (List<Gg9FieldMetadata> fields : List.of(gg9Meta.keyFields(), gg9Meta.valueFields()))
            fields.forEach(field -> gg9Types.put(field.name(), field.type()));
    }

    /** {@inheritDoc} */
    @Override public Object convertKeyTuple(Tuple key) {
        return convert(key, gg8Meta.keyTypeName(), gg8Meta.keyFields());
    }

    /** {@inheritDoc} */
    @Override public Object convertValTuple(Tuple val) {
        return convert(val, gg8Meta.valueTypeName(), gg8Meta.valueFields());
    }

    /** Builds an object of the type with the fields, each valued from the same-named column. */
    private Object convert(Tuple tuple, String typeName, List<Gg8FieldMetadata> fields) {
        BinaryObjectBuilder builder = binary.builder(typeName);

        for (Gg8FieldMetadata field : fields) {
            Object val = tuple.value(field.name());

            // Dates and times take the field's java.sql class.
            if (val != null && !val.getClass().getName().equals(field.type()))
                val = switch (gg9Types.get(field.name())) {
                    case DATE -> Date.valueOf((LocalDate)val);
                    case TIME -> Time.valueOf((LocalTime)val);
                    case DATETIME -> Timestamp.valueOf((LocalDateTime)val);
                    case TIMESTAMP -> Timestamp.from((Instant)val);
                    default -> val;
                };

            builder.setField(field.name(), val);
        }

        return builder.build();
    }
}
