package net.syvodor.databaseinitializer;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Mark static field as a default table for graph
 *
 * Usage:
 * <pre>
 *     {@code
 *
 *      @DefaultGraph
 *      public final static String GRAPH_TABLE = "NODE_RIGHTS";
 *     }
 * </pre>
 *
 * Name of field does not matter, annotated field should be the only one.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface DefaultGraph {
}
