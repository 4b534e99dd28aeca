package org.renvano.internal.cdc.api.sink;

import java.util.List;
import java.util.Map;

import org.apache.ignite.internal.schema.Column;
import org.apache.ignite.table.QualifiedName;
import org.apache.ignite.table.TableRowEvent;
import org.apache.ignite.table.Tuple;

/**
 * Stand-in for the CDC host's table sink API.
 */
public interface TableSink {
    /** Prepares the sink for one table. */
    void init(QualifiedName tableName, List<Column> columns, SinkDefinition sinkDefinition);

    /** Writes a batch of row events. */
    void writeBatch(List<TableRowEvent<Map.Entry<Tuple, Tuple>>> events);

    /** Flushes what was written. */
    void flush();

    /** Releases the sink. */
    void close();
}
