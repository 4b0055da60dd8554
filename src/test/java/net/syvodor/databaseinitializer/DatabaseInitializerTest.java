/*
 * Tests DatabaseInitializer against an in-memory SQLite database under Robolectric, passing it
 * annotated holder classes: one supplies defaults, the default graph and connectors, and the
 * others supply ids. Each test starts with empty nodes, docs, links and rights tables, runs
 * initDatabase, then reads the rows back sorted by id as "id|name|state" strings. The expected
 * rows fix the precedence: annotation values override per-table defaults, generator values
 * override both, and ConnectTo ids become rows built by the connector for their graph. The failure
 * cases check the exceptions for null holders and for a missing table, default graph or connector.
 */
package net.syvodor.databaseinitializer;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class DatabaseInitializerTest {

    public static class Defaults {
        /**
         * ConnectTo entries without a graph are expected to land in this table, as a1 does in
         * links.
         */
        @DefaultGraph
        public static final String GRAPH = "links";

        @DefaultValues("nodes")
        public static ContentValues defaultNode(String id) {
            ContentValues values = new ContentValues();
            values.put("id", id);
            values.put("name", "default");
            values.put("state", "new");
            return values;
        }

        @DefaultValues("docs")
        public static ContentValues defaultDoc(String id) {
            // Docs reuse the node defaults and change only state, so a doc row starts as
            // default/draft.
            ContentValues values = defaultNode(id);
            values.put("state", "draft");
            return values;
        }

        /**
         * The connector without a name serves the default graph; it sets no state, so its rows
         * read back with a null state.
         */
        @AggregatesConnector
        public static ContentValues connect(String aggregateId, Object connectedId) {
            ContentValues values = new ContentValues();
            values.put("id", aggregateId);
            values.put("name", "default:" + connectedId);
            return values;
        }

        @AggregatesConnector("rights")
        public static ContentValues connectRights(String aggregateId, Object connectedId) {
            ContentValues values = new ContentValues();
            values.put("id", aggregateId);
            values.put("name", "rights:" + connectedId);
            return values;
        }
    }

    static class TestValues {
        /**
         * ONE_STATE below reuses n1 in the same table, and the expected single row n1|one|done
         * shows that both annotations merge into one row.
         */
        @TestValue(table = "nodes", field = "name", value = "one")
        static final String ONE = "n1";

        @TestValue(table = "nodes", field = "name", value = "many")
        static final String[] ARRAY = {"n2", "n3"};

        @TestValue(table = "nodes", field = "name", value = "iterated")
        static final Iterable<String> ITERABLE = Arrays.asList("n4", "n5");

        /**
         * With no field given, this id gets pure defaults: n6|default|new.
         */
        @TestValue(table = "nodes")
        static final String ONLY_DEFAULTS = "n6";

        @TestValue(table = "nodes", field = "state", value = "done")
        static final String ONE_STATE = "n1";

        /**
         * The same id in another table is a separate row, built from the docs defaults.
         */
        @TestValue(table = "docs", field = "name", value = "same id")
        static final String ONE_AS_DOC = "n1";
    }

    static class GeneratedValues {
        @TestValue(table = "nodes", field = "name", value = "field")
        static final String[] FIELD = {"g1", "g3"};

        /**
         * The generator fills the shared values and returns its ids; g1 is also a field id, and
         * its expected row g1|generated|new shows that the generator value wins.
         */
        @TestValueGenerator("nodes")
        static Iterable<String> generate(ContentValues values) {
            values.put("name", "generated");
            return Arrays.asList("g1", "g2");
        }
    }

    static class Connections {
        @ConnectTo("c0")
        static final String DEFAULT_GRAPH = "a1";

        @ConnectTo(value = "c1", graph = "rights")
        static final String[] RIGHTS = {"a2", "a3"};

        @ConnectTo(value = "c2", graph = "rights")
        static final Iterable<String> RIGHTS_ITERABLE = Arrays.asList("a4");
    }

    /**
     * These holders each trigger one reported mistake: a table with no defaults, a ConnectTo with
     * no default graph, and a graph with no connector.
     */
    static class UnknownTable {
        @TestValue(table = "missing")
        static final String ID = "m1";
    }

    static class ConnectionToDefault {
        @ConnectTo("c")
        static final String ID = "a1";
    }

    static class ConnectionToUnknownGraph {
        @ConnectTo(value = "c", graph = "unknown")
        static final String ID = "a1";
    }

    static class NoDefaultGraph {
    }

    private SQLiteDatabase db;

    @Before
    public void createDatabase() {
        // With a null cursor factory this opens a fresh in-memory database, so no rows carry over
        // between tests.
        db = SQLiteDatabase.create(null);
        for (String table : new String[]{"nodes", "docs", "links", "rights"}) {
            // Every table has the same three columns, so one rows helper can read any of them.
            db.execSQL("CREATE TABLE " + table + " (id TEXT, name TEXT, state TEXT)");
        }
    }

    @After
    public void closeDatabase() {
        db.close();
    }

    private List<String> rows(String table) {
        List<String> rows = new ArrayList<>();
        // Sorting by id makes the list order deterministic for assertEquals, and the try block
        // closes the cursor.
        try (Cursor cursor = db.query(table, new String[]{"id", "name", "state"},
                null, null, null, null, "id")) {
            while (cursor.moveToNext()) {
                // A null column turns into the text "null" here.
                rows.add(cursor.getString(0) + "|" + cursor.getString(1) + "|" + cursor.getString(2));
            }
        }
        return rows;
    }

    @Test
    public void testValuesGiveRowsOverDefaults() {
        DatabaseInitializer initializer = new DatabaseInitializer();
        initializer.initDatabase(db, TestValues.class, Defaults.class);

        assertEquals(Arrays.asList("n1|one|done", "n2|many|new", "n3|many|new",
                "n4|iterated|new", "n5|iterated|new", "n6|default|new"), rows("nodes"));
        assertEquals(Arrays.asList("n1|same id|draft"), rows("docs"));

        // A second call on the same initializer writes only its own rows.
        initializer.initDatabase(db, Connections.class, Defaults.class);
        // Connections holds no docs ids, so the docs table must still hold only the row from the
        // first call.
        assertEquals(Arrays.asList("n1|same id|draft"), rows("docs"));
    }

    @Test
    public void generatorValuesWinOverDefaultsAndTestValues() {
        new DatabaseInitializer().initDatabase(db, GeneratedValues.class, Defaults.class);

        assertEquals(Arrays.asList("g1|generated|new", "g2|generated|new", "g3|field|new"),
                rows("nodes"));
    }

    @Test
    public void connectToWritesConnectorRowsToGraph() {
        new DatabaseInitializer().initDatabase(db, Connections.class, Defaults.class);

        // The state column is null because the connector sets only id and name.
        assertEquals(Arrays.asList("a1|default:c0|null"), rows("links"));
        assertEquals(Arrays.asList("a2|rights:c1|null", "a3|rights:c1|null", "a4|rights:c2|null"),
                rows("rights"));
    }

    @Test
    public void mistakesAreReported() {
        try {
            // Null holders are expected to surface as a bare NullPointerException with a fixed
            // message.
            new DatabaseInitializer().initDatabase(db, null, Defaults.class);
            fail();
        } catch (NullPointerException ex) {
            assertEquals("Test values are null", ex.getMessage());
        }
        try {
            new DatabaseInitializer().initDatabase(db, TestValues.class, null);
            fail();
        } catch (NullPointerException ex) {
            assertEquals("Default values are null", ex.getMessage());
        }
        assertFailure(UnknownTable.class, Defaults.class, "DefaultValues for missing were not found");
        assertFailure(ConnectionToDefault.class, NoDefaultGraph.class, "Default graph were not found");
        assertFailure(ConnectionToUnknownGraph.class, Defaults.class, "Aggregate connector were not found");
    }

    /**
     * Other mistakes are expected to arrive wrapped: a RuntimeException whose cause is an
     * IllegalStateException carrying the message.
     */
    private void assertFailure(Class<?> testValues, Class<?> defaultValues, String message) {
        try {
            new DatabaseInitializer().initDatabase(db, testValues, defaultValues);
            fail();
        } catch (RuntimeException ex) {
            assertTrue(ex.getCause() instanceof IllegalStateException);
            assertEquals(message, ex.getCause().getMessage());
        }
    }
}
