package net.syvodor.databaseinitializer;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Graph connector method in database default values class
 * Used for creating links between aggregates
 *
 * Value is the graph table handled by the method. A connector without value is used
 * for connections to the default graph.
 *
 * Connector method signature should look like this:
 * <pre>
 *     {@code
 *
 *      @AggregatesConnector("graph table")
 *      public static ContentValues connectAggregatesInGraph(String aggregateId, Object graphId) {
 *          ContentValues values = new ContentValues();
 *
 *          // insert to values ...
 *
 *          return values;
 *      }
 *     }
 * </pre>
 * Return value passed to insert method of database
 *
 * @see ConnectTo
 * @see DefaultValues
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface AggregatesConnector {
    /**
     * Matched by exact string equality against ConnectTo.graph(), not against the resolved default
     * graph table. The empty default therefore selects the connector for the default graph.
     */
    String value() default "";
}
