/*
 * Starts a local Ignite 2 node with a PERSON cache, then drives a table sink through init,
 * writeBatch, flush and close. Reading the cache back in binary form shows that events were
 * applied in batch order and that values were converted. The sink's options name the target cache,
 * the key and value type names, and fields typed as Java class names, while the source schema
 * lists its columns in a different order. The event helper builds each row as a key tuple paired
 * with a value tuple.
 */
package com.renvano.cdc.gg9togg8;

import java.math.BigDecimal;
import java.time.*;
import java.util.*;
import org.apache.ignite.internal.schema.*;
import org.apache.ignite.table.*;
import org.apache.ignite2.*;
import org.apache.ignite2.binary.BinaryObject;
import org.apache.ignite2.configuration.*;
import org.apache.ignite2.spi.discovery.tcp.TcpDiscoverySpi;
import org.apache.ignite2.spi.discovery.tcp.ipfinder.vm.TcpDiscoveryVmIpFinder;
import org.junit.Test;
import org.renvano.internal.cdc.api.sink.SinkDefinition;

import static org.apache.ignite.internal.type.NativeTypes.*;
import static org.apache.ignite.table.TableRowEvent.Type.*;
import static org.junit.Assert.*;

/** Plays the CDC host against a RenvaNo 8 node on this machine, and prints what the cache then holds. */
public class RenvaNo8TableSinkTest {
    /** The "options" parameter of the sink. */
    private static final String OPTIONS = """
        options {
          clusterAddresses = ["127.0.0.1:10800"]
          cacheName = PERSON
          keyTypeName = PersonKey
          valueTypeName = PersonValue
          keyFields = [id]
          fields = [
            {name = id, type = java.lang.Integer}, {name = name, type = java.lang.String}
            {name = born, type = java.sql.Date}, {name = seen, type = java.sql.Timestamp}
            {name = salary, type = java.math.BigDecimal}
          ]
        }""";

    /** The example, and the test of the jobs: init, put (converted values; null stays null), remove, close. */
    @Test public void example() {
        // Try-with-resources stops the node when the test ends, and the static IP finder keeps
        // discovery on this machine.
        try (Ignite node = Ignition.start(new IgniteConfiguration().setLocalHost("127.0.0.1")
                .setDiscoverySpi(new TcpDiscoverySpi().setIpFinder(new TcpDiscoveryVmIpFinder()
                        .setAddresses(List.of("127.0.0.1:47500..47509"))))
                .setCacheConfiguration(new CacheConfiguration<>("PERSON")))) {
            RenvaNo8TableSink sink = new RenvaNo8TableSink();

            // The key column ID stands second.
            sink.init(QualifiedName.of("PUBLIC", "PERSON"), new SchemaDescriptor(1, List.of(
                    new Column("NAME", STRING, true), new Column("ID", INT32, false), new Column("BORN", DATE, true),
                    new Column("SEEN", timestamp(6), true), new Column("SALARY", decimalOf(9, 2), true)),
                    List.of("ID"), null).columns(), new SinkDefinition(new SinkDefinition.Parameters(Map.of("options", OPTIONS))));
            // Id 1 is created, then updated with a null name; ids 2 and 3 are created, then
            // removed or archived, so only id 1 should remain.
            sink.writeBatch(List.of(event(CREATED, 1, "Ann"), event(CREATED, 2, "Bob"), event(CREATED, 3, "Cid"),
                    event(UPDATED, 1, null), event(REMOVED, 2, "Bob"), event(ARCHIVED, 3, "Cid")));
            sink.flush();
            sink.close();
            // Once closed, the sink rejects further batches with this exact message.
            assertEquals("Channel is closed", assertThrows(RuntimeException.class,
                    () -> sink.writeBatch(List.of(event(CREATED, 4, "Dan")))).getMessage());

            // withKeepBinary returns entries as BinaryObject, so no PersonKey or PersonValue
            // classes are needed on the classpath.
            IgniteCache<BinaryObject, BinaryObject> cache = node.cache("PERSON").withKeepBinary();
            cache.forEach(e -> System.out.println(e.getKey() + " -> " + e.getValue()));
            assertEquals(1, cache.size());

            // The lookup only hits if the stored key has type PersonKey and an ID field equal to
            // 1.
            BinaryObject val = cache.get(node.binary().builder("PersonKey").setField("ID", 1).build());
            assertEquals("PersonValue", val.type().typeName());
            // The update carried a null NAME, and it is stored as null rather than skipped.
            assertNull(val.field("NAME"));
            assertEquals(java.sql.Date.valueOf("1990-01-01"), val.field("BORN"));
            // The row's 1_000_000_000 epoch seconds equal 1_000_000_000_000 milliseconds, the unit
            // of this Timestamp constructor.
            assertEquals(new java.sql.Timestamp(1_000_000_000_000L), val.field("SEEN"));
            assertEquals(new BigDecimal("1000.50"), val.field("SALARY"));
        }
    }

    /** Event on row {@code id}; removals carry it as the previous row only. */
    private static TableRowEvent<Map.Entry<Tuple, Tuple>> event(TableRowEvent.Type type, int id, String name) {
        // Only the day of BORN varies with id, so id must stay between 1 and 31 for LocalDate.of
        // to accept it.
        Map.Entry<Tuple, Tuple> row = Map.entry(Tuple.create().set("ID", id), Tuple.create().set("NAME", name)
                .set("BORN", LocalDate.of(1990, 1, id)).set("SEEN", Instant.ofEpochSecond(1_000_000_000))
                .set("SALARY", new BigDecimal("1000.50")));

        // Removed and archived events get a null new entry, so for them the key is only in the
        // previous row.
        return new TableRowEvent<>(type, type == REMOVED || type == ARCHIVED ? null : row, row);
    }
}
