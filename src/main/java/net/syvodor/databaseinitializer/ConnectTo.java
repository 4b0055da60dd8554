package net.syvodor.databaseinitializer;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Connect aggregate to certain graph
 *
 * Usage:
 * <pre>
 *     {@code
 *
 *      public class DatabaseTestData {
 *
 *          &#64;ConnectTo(value = "connected object id", graph = DatabaseDefaultValues.GraphsWithDefaults.Tables.NODES)
 *          public static final String TEST_DOCUMENT = "d1";
 *
 *          ...
 *      }
 *     }
 * </pre>
 * In this example, document `d1` will be connected to connected object `connected object id`,
 * in a graph NODES.
 * If `graph` is not provided, then the default values class should have a field annotated with
 * `DefaultGraph` which holds the graph table.
 *
 * The annotated field may hold a String, a String[] or an Iterable<String> of aggregate IDs.
 *
 * In order to connect aggregate to a graph, a static method annotated with `AggregatesConnector`
 * for that graph should be implemented in the default values class.
 * Example for the default graph:
 * <pre>
 *     {@code
 *      public class DatabaseDefaultValues {
 *
 *          @DefaultGraph
 *          public final static String GRAPH_TABLE = KNOWN_GRAPH_TABLE;
 *
 *          @AggregatesConnector
 *          public static ContentValues connectAggregates(String aggregateId, Object connectedId) {
 *              ContentValues values = new ContentValues();
 *              values.put(aggregate_id, aggregateId);
 *              ...
 *              return values
 *          }
 *     }
 * </pre>
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ConnectTo {
    /**
     * Passed unchanged as the second argument of the connector method. It is never looked up or
     * inserted as an aggregate itself.
     */
    String value();
    /**
     * When empty, rows go to the table held by the DefaultGraph field, and the connector whose
     * value is also empty is used.
     */
    String graph() default "";
}
