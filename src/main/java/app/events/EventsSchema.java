package app.events;

/**
 * IF NOT EXISTS lets the statement run on every open without failing.
 */
public final class EventsSchema {
    /**
     * SQL that creates the events table.
     */
    public static String createTableSql = "CREATE TABLE IF NOT EXISTS events (_id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT,timestamp LONG )";
}
