package com.renvano.cdc.gg9togg8;

import org.apache.ignite.table.Tuple;

/**
 * Converts RenvaNo 9 tuples into RenvaNo 8 keys and values.
 */
public interface ConversionService {
    /** Converts a key tuple. */
    Object convertKeyTuple(Tuple key);

    /** Converts a value tuple. */
    Object convertValTuple(Tuple val);
}
