package net.syvodor.databaseinitializer;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Default values constructor of aggregate
 *
 * Usage:
 * <pre>
 *     {@code
 *      @DefaultValues(Tables.NODE_CONTEXT)
 *      public static ContentValues defaultContext(String contextId) {
 *          ContentValues values = new ContentValues();
 *          values.put(ROOT_NODE_ID, ROOT_NODE_ID);
 *          ...
 *          return values;
 *      }
 *     }
 * </pre>
 *
 * Returned ContentValues are merged with the test values of the aggregate before insertion,
 * so test values are able to override some of them.
 *
 * Annotated method must be static and accept one parameter: aggregateId.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface DefaultValues {
    /**
     * Name of the table whose aggregates these defaults apply to.
     */
    String value();
}
