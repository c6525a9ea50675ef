// Stand-in for the host platform's database route (kd.bos); every route reaches the same database.
package kd.bos.db;

public class DBRoute {

    public static final DBRoute meta = new DBRoute("meta");

    /** The key is not kept: every route reaches the one in-memory database. */
    public DBRoute(String routeKey) {
    }
}
