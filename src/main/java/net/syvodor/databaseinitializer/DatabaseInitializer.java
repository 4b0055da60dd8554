/*
 * Reads annotations on a test-data class by reflection and turns them into SQLite rows, using a
 * second class for default columns, graph connectors and the default graph table. Fields are
 * scanned before methods. TestValue fields and TestValueGenerator methods only collect pending
 * columns per aggregate (id plus table), merging repeats. ConnectTo fields insert their graph rows
 * straight away, during the scan. After the scan, each pending aggregate is laid over its table's
 * defaults and inserted, in first-seen order.
 */
package net.syvodor.databaseinitializer;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Database initializer. Uses for applying test values to database.
 */
public class DatabaseInitializer {

    /**
     * Identity of one pending row: the same id in two tables gives two rows, while the same id and
     * table from several annotations gives one merged row.
     */
    static class Aggregate {
        String id, table;

        Aggregate(String id, String table) {
            this.id = id;
            this.table = table;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof Aggregate)) return false;

            Aggregate aggregate = (Aggregate) o;

            if (!id.equals(aggregate.id)) return false;
            if (!table.equals(aggregate.table)) return false;

            return true;
        }

        @Override
        public int hashCode() {
            // Combines both keys, for example 31 * hash(id) + hash(table), so that it agrees with
            // equals; a null id or table throws here.
            int result = id.hashCode();
            result = 31 * result + table.hashCode();
            return result;
        }
    }

    private SQLiteDatabase database;
    /**
     * Pending columns per aggregate; the linked map keeps first-insertion order, which becomes the
     * order of the database inserts.
     */
    private Map<Aggregate, ContentValues> aggregateToValues;
    /**
     * The test-data and default-values classes are only read through static members, so they are
     * passed as the ignored receiver of reflective get and invoke calls.
     */
    private Class<?> testValues;
    private Class<?> defaultValues;


    public DatabaseInitializer() {
        aggregateToValues = new LinkedHashMap<Aggregate, ContentValues>();
    }

    /**
     * Inserts data into database according to testValues class annotations
     *
     * @param database database to init
     * @param testValues class which will be used for insert data to database
     * @param defaultValues class which provides default values, default graph and aggregate connectors
     */
    public void initDatabase(SQLiteDatabase database, Class<?> testValues, Class<?> defaultValues) {
        this.database = database;
        if (testValues == null) throw new NullPointerException("Test values are null");
        if (defaultValues == null) throw new NullPointerException("Default values are null");
        this.testValues = testValues;
        this.defaultValues = defaultValues;
        // Rows pending from an earlier call on this instance are not inserted again.
        aggregateToValues.clear();
        // Checked reflection errors and the unchecked ones thrown by the lookups below are all
        // rethrown wrapped in a RuntimeException.
        try {
            prepareAggregates();
            applyDefaultsAndInsert();
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    private void prepareAggregates() throws Exception {
        for (Field field : testValues.getDeclaredFields()) {
            processField(field);
        }
        // Methods run after every field, so for the same aggregate a generator's columns override
        // a TestValue field's columns.
        for (Method method : testValues.getDeclaredMethods()) {
            processMethod(method);
        }
    }

    private void processField(Field field) throws Exception {
        for (Annotation annotation : field.getDeclaredAnnotations()) {
            if (annotation instanceof TestValue) {
                processTestValue((TestValue) annotation, field);
            } else if (annotation instanceof ConnectTo) {
                processConnectTo((ConnectTo) annotation, field);
            }
        }
    }

    private void processMethod(Method method) throws Exception {
        for(Annotation annotation : method.getDeclaredAnnotations()) {
            if (annotation instanceof TestValueGenerator) {
                processTestValueGenerator((TestValueGenerator) annotation, method);
            }
        }
    }

    private void processTestValue(TestValue annotation, Field field) throws Exception {
        // Allows private fields; get with the class as receiver only works because the field is
        // static.
        field.setAccessible(true);
        Object fieldValue = field.get(testValues);
        ContentValues values = extractValues(annotation);
        String table = annotation.table();
        insert(fieldValue, table, values);
    }

    private void processTestValueGenerator(TestValueGenerator annotation, Method method) throws Exception {
        // The generator fills this fresh map, and its return value names the aggregates that
        // receive those columns.
        ContentValues values = new ContentValues();
        method.setAccessible(true);
        Object data = method.invoke(testValues, values);
        insert(data, annotation.value(), values);
    }

    private void insert(Object data, String table, ContentValues values) {
        if (data instanceof Iterable) {
            insertIterable((Iterable) data, table, values);
        } else if (data instanceof String[]) {
            insertArray((String[]) data, table, values);
        } else {
            insertAggregate((String) data, table, values);
        }
    }

    private void insertIterable(Iterable<String> aggregateIds, String table, ContentValues values) {
        for (String id : aggregateIds) {
            // Each id gets its own copy, because insertAggregate may store the map it receives and
            // later merge into it; a shared map would leak one id's columns into another's.
            ContentValues copy = new ContentValues();
            copy.putAll(values);
            insertAggregate(id, table, copy);
        }
    }

    private void insertArray(String[] aggregateIds, String table, ContentValues values) {
        for (String id : aggregateIds) {
            ContentValues copy = new ContentValues();
            copy.putAll(values);
            insertAggregate(id, table, copy);
        }
    }

    private void insertAggregate(String id, String table, ContentValues values) {
        Aggregate aggregate = new Aggregate(id, table);
        // Later values win: if TestValue set A=1 and a generator later sets A=2 for the same
        // aggregate, the stored map holds A=2.
        if (aggregateToValues.containsKey(aggregate)) {
            ContentValues total = aggregateToValues.get(aggregate);
            total.putAll(values);
            values = total;
        }
        aggregateToValues.put(aggregate, values);
    }

    private ContentValues extractValues(TestValue annotation) {
        ContentValues values = new ContentValues();
        // With no field named, the map stays empty and only the table's defaults are inserted; a
        // named field with no value gets an empty string.
        if (!TextUtils.isEmpty(annotation.field())) {
            values.put(annotation.field(), annotation.value());
        }
        return values;
    }

    private void applyDefaultsAndInsert() {
        for (Aggregate aggregate : aggregateToValues.keySet()) {
            String id = aggregate.id;
            String table = aggregate.table;
            ContentValues defaults = getDefaultValuesForAggregate(id, table);
            ContentValues values = aggregateToValues.get(aggregate);

            // Test values are laid over the defaults, so a column present in both keeps the test
            // value.
            defaults.putAll(values);

            insertToDatabase(table, defaults);
        }
    }

    private void processConnectTo(ConnectTo annotation, Field field) throws Exception {
        field.setAccessible(true);

        Object fieldValue = field.get(testValues);
        // Accepts the same three shapes as insert, and likewise casts anything else to String.
        if (fieldValue instanceof Iterable) {
            connectIterable(annotation, (Iterable<String>) fieldValue);
        } else if (fieldValue instanceof String[]) {
            connectArray(annotation, (String[]) fieldValue);
        } else {
            connectAggregate(annotation, (String) fieldValue);
        }
    }

    private void connectArray(ConnectTo annotation, String[] ids) throws Exception {
        for (String id : ids) {
            connectAggregate(annotation, id);
        }
    }

    private void connectIterable(ConnectTo annotation, Iterable<String> ids) throws Exception {
        for (String id : ids) {
            connectAggregate(annotation, id);
        }
    }

    private void connectAggregate(ConnectTo annotation, String id) throws Exception {
        // The table comes from the annotation or the DefaultGraph field, but the connector is
        // chosen by the raw graph attribute. For example, @ConnectTo("c1") on "d1" calls the
        // connector whose value is empty with ("d1", "c1") and inserts the result into the default
        // graph table.
        String graph = TextUtils.isEmpty(annotation.graph()) ? getDefaultGraphTable() : annotation.graph();
        Method connector = getAggregateConnectorForGraph(annotation.graph());
        ContentValues values = (ContentValues) connector.invoke(defaultValues, id, annotation.value());
        insertToDatabase(graph, values);
    }

    /**
     * Package-private, so a subclass in this package can intercept every write. A row that
     * SQLite refuses throws, so it fails the call.
     */
    void insertToDatabase(String table, ContentValues values) {
        database.insertOrThrow(table, null, values);
    }

    private ContentValues getDefaultValuesForAggregate(String id, String table){
        try {
            // The first matching method wins; a table used by any aggregate with no DefaultValues
            // method makes the whole call fail.
            for (Method method : defaultValues.getDeclaredMethods()) {
                DefaultValues annotation = method.getAnnotation(DefaultValues.class);
                if (annotation != null && annotation.value().equals(table)) {
                    method.setAccessible(true);
                    return (ContentValues) method.invoke(defaultValues, id);
                }
            }
        }catch (Exception ex) {
            throw new RuntimeException(ex);
        }
        throw new IllegalStateException("DefaultValues for " + table + " were not found");
    }

    private String getDefaultGraphTable() {
        try {
            // The first annotated field found is used, and its value must be a String.
            for (Field field : defaultValues.getDeclaredFields()) {
                DefaultGraph annotation = field.getAnnotation(DefaultGraph.class);
                if (annotation != null) {
                    field.setAccessible(true);
                    return (String) field.get(defaultValues);
                }
            }
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
        throw new IllegalStateException("Default graph were not found");
    }

    private Method getAggregateConnectorForGraph(String graph) {
       try {
           for (Method method : defaultValues.getDeclaredMethods()) {
               AggregatesConnector annotation = method.getAnnotation(AggregatesConnector.class);
               // An empty graph attribute matches only a connector declared without a value.
               if (annotation != null && annotation.value().equals(graph)) {
                   return method;
               }
           }
       } catch (Exception ex) {
           throw new RuntimeException(ex);
       }
       throw new IllegalStateException("Aggregate connector were not found");
    }

}
