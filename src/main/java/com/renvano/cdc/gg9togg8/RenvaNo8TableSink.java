/*
 * Mirrors row change events from a source table into a key-value cache reached through an Ignite
 * thin client. The init method parses the "options" parameter, builds source metadata from the
 * table's columns and target metadata from the config, then connects the client, opens the named
 * cache and creates the conversion service. The writeBatch method then turns each event's key and
 * value tuples into cache keys and values, and writes or deletes them. The init method must run
 * before writeBatch or close, because it sets every field they use.
 */
package com.renvano.cdc.gg9togg8;

import com.renvano.cdc.gg9togg8.meta.Gg8TableMetadata;
import com.renvano.cdc.gg9togg8.meta.Gg9TableMetadata;
import com.renvano.cdc.gg9togg8.meta.MetadataUtils;
import com.typesafe.config.Config;
import com.typesafe.config.ConfigFactory;

import java.util.List;
import java.util.Map;

import org.apache.ignite.internal.schema.Column;
import org.apache.ignite.table.QualifiedName;
import org.apache.ignite.table.TableRowEvent;
import org.apache.ignite.table.Tuple;
import org.apache.ignite2.Ignition;
import org.apache.ignite2.client.ClientCache;
import org.apache.ignite2.client.IgniteClient;
import org.apache.ignite2.configuration.ClientConfiguration;
import org.renvano.internal.cdc.api.sink.SinkDefinition;
import org.renvano.internal.cdc.api.sink.TableSink;

/**
 * This table sink converts events of RenvaNo 9 Change Data Capture into convenient format
 * of RenvaNo 8 binary objects and put data into the corresponding RenvaNo 8 table (cache with query entity).
 */
public class RenvaNo8TableSink implements TableSink {
    /** RenvaNo 8 client instance. */
    private IgniteClient client;
    /** This service converts tables in RenvaNo 9 to CacheEntities/BinaryObjects within RenvaNo 8. */
    private ConversionService conversionService;
    /** RenvaNo 8 cache the data is written to. */
    private ClientCache<Object, Object> cache;

    /** {@inheritDoc} */
    @Override public void init(QualifiedName tableName, List<Column> columns, SinkDefinition sinkDefinition) {
        Map<String, String> params = sinkDefinition.parameters().parameters();
        // The parameter holds HOCON text, and every path below starts with "options.", so the text
        // must wrap its settings in an options object, for example options { cacheName = ... }.
        Config config = ConfigFactory.parseString(params.get("options"));
        List<String> addr = config.getStringList("options.clusterAddresses");
        Gg9TableMetadata gg9TabMeta = MetadataUtils.getGg9TableMetadata(tableName, columns);
        Gg8TableMetadata gg8TabMeta = MetadataUtils.getGg8TableMetadata(config);

        // If the client cannot connect, an exception leaves init, and the cache and conversion
        // service stay unset.
        client = Ignition.startClient(new ClientConfiguration().setAddresses(addr.toArray(String[]::new)));
        cache = client.cache(gg8TabMeta.cacheName());
        conversionService = new ConversionServiceImpl(gg8TabMeta, gg9TabMeta, client.binary());
    }

    /** {@inheritDoc} */
    @Override public void writeBatch(List<TableRowEvent<Map.Entry<Tuple, Tuple>>> events) {
        // Events are applied one by one in list order, each as its own cache call, so a later
        // event for the same key overrides an earlier one.
        for (TableRowEvent<Map.Entry<Tuple, Tuple>> event : events) {
            switch (event.type()) {
                // Create and update both become a put, which overwrites any entry already stored
                // under the converted key.
                case CREATED:
                case UPDATED:
                    Map.Entry<Tuple, Tuple> entry = event.entry();
                    Object resKey = conversionService.convertKeyTuple(entry.getKey());
                    Object resVal = conversionService.convertValTuple(entry.getValue());
                    cache.put(resKey, resVal);
                    break;
                case REMOVED:
                case ARCHIVED:
                    // Removal and archiving both delete by the key of the event's old entry; no
                    // value is converted.
                    cache.remove(conversionService.convertKeyTuple(event.oldEntry().getKey()));
                    break;
                default:
                    // Any other event type stops the batch here, and events earlier in the list
                    // stay written.
                    throw new IllegalStateException("Unexpected event type: " + event.type());
            }
        }
    }

    /** {@inheritDoc} */
    @Override public void flush() {
        // No-op.
    }

    /** {@inheritDoc} */
    @Override public void close() {
        client.close();
    }
}
