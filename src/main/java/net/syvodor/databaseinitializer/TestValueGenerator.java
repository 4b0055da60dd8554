package net.syvodor.databaseinitializer;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks static method for generating test values.
 *
 * Method receives a ContentValues parameter and should return String, String[] or Iterable<String>.
 * Values of returned aggregate IDs will be applied to the
 * specified table using content values, filled by the method into its parameter.
 *
 * Example test class:
 * <pre>
 *     {@code
 *
 *      public class DatabaseTestData {
 *
 *          // ...
 *
 *          @TestValueGenerator(NODE_CHILDREN)
 *          public static Iterable<String> generateNewNodes(ContentValues setVerified) {
 *              setVerified.put(NODE_IS_VERIFIED_FOR_CLOUD, "1");
 *              return Arrays.asList("id1", "id2", "id3", ...);
 *          }
 *
 *      }
 *     }
 * </pre>
 * In this example, all nodes with IDs id1, id2 and id3, will have field `NODE_IS_VERIFIED_FOR_CLOUD` set to 1,
 * despite of default value or a value of the same field in some `TestValue` annotation
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface TestValueGenerator {
    /**
     * Target table for the returned ids. Values from the method's parameter are applied after all
     * TestValue fields, so they win on the same column, and they are laid over DefaultValues of
     * this table.
     */
    String value();
}
