package net.syvodor.databaseinitializer;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Mark field as a test value for an aggregate identifier
 *
 * Usage:
 * <pre>
 *     {@code
 *
 *      @TestValue(table = NODE_CHILDREN, field = NEW_NODE)
 *      public final static String AGGREGATE_ID = "aggregate_s1";
 *
 *      @TestValue(table = DESTINATION, field = DESTINATION_VALUE, value = "160519")
 *      public final static String SENT_TO_CLOUD = "s1";
 *     }
 * </pre>
 *
 * In the first example, `NEW_NODE` field for `aggregate_s1` in `NODE_CHILDREN` table will be filled.
 * `aggregate_s1` in this example is unique aggregate identifier. Constant name does not matter.
 * Constant value should be a `String`, a `String[]` or an `Iterable<String>` of aggregate IDs.
 *
 * In second example, `DESTINATION_VALUE` for s1 will be set to 160519.
 * If `field` is omitted, only the `DefaultValues` of the table are inserted for the aggregate.
 * Test values override appropriate fields in both `DefaultValues` and the same field,
 * which were set in previously processed `TestValue`.
 *
 * table name should be specified in order to conveniently insert values to database.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface TestValue {

    /**
     * Together with the aggregate id, this forms the merge key. The same id in different tables
     * gives separate rows.
     */
    String table();

    /**
     * Column to set. When empty, value() is ignored.
     */
    String field() default "";

    /**
     * Stored as a String even when the column is numeric. The empty default writes an empty string
     * whenever field is set.
     */
    String value() default "";

}
