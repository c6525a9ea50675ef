// Stand-in for the host platform's database access (kd.bos): one in-memory H2 database for every route.
package kd.bos.db;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.SqlParameter;

/**
 * Runs SQL unchanged with prepared statements. On first use it runs stub-meta.sql and then every
 * metadata.sql on the class path; statements end with ';' at a line end.
 */
public class DB {

    private static Connection conn;

    public static <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
        synchronized (DB.class) {
            try (PreparedStatement ps = connection().prepareStatement(sql)) {
                bind(ps, params);
                try (ResultSet rs = ps.executeQuery()) {
                    return handler.handle(rs);
                }
            } catch (SQLException e) {
                throw new IllegalStateException(e.getMessage() + " [" + sql + "]", e);
            }
        }
    }

    public static int[] executeBatch(DBRoute route, String sql, List<Object[]> params) {
        synchronized (DB.class) {
            try (PreparedStatement ps = connection().prepareStatement(sql)) {
                for (Object[] row : params) {
                    bind(ps, row);
                    ps.addBatch();
                }
                return ps.executeBatch();
            } catch (SQLException e) {
                throw new IllegalStateException(e.getMessage() + " [" + sql + "]", e);
            }
        }
    }

    private static void bind(PreparedStatement ps, Object[] params) throws SQLException {
        for (int i = 0; params != null && i < params.length; i++) {
            Object v = params[i] instanceof SqlParameter ? ((SqlParameter) params[i]).getValue() : params[i];
            if (v instanceof java.util.Date && !(v instanceof Timestamp) && !(v instanceof java.sql.Date)) {
                v = new Timestamp(((java.util.Date) v).getTime());
            }
            ps.setObject(i + 1, v);
        }
    }

    private static Connection connection() throws SQLException {
        if (conn == null) {
            Connection c = DriverManager.getConnection("jdbc:h2:mem:kd;DB_CLOSE_DELAY=-1");
            try {
                ClassLoader cl = DB.class.getClassLoader();
                URL base = cl.getResource("stub-meta.sql");
                if (base != null) {
                    run(c, base);
                }
                for (URL url : Collections.list(cl.getResources("metadata.sql"))) {
                    run(c, url);
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            conn = c;
        }
        return conn;
    }

    private static void run(Connection c, URL script) throws IOException, SQLException {
        String text;
        try (InputStream in = script.openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            text = new String(out.toByteArray(), StandardCharsets.UTF_8).replaceAll("(?m)^[ \\t]*--.*$", "");
        }
        try (Statement st = c.createStatement()) {
            for (String sql : text.split(";[ \\t]*\\r?(\\n|$)")) {
                if (!sql.trim().isEmpty()) {
                    try {
                        st.execute(sql);
                    } catch (SQLException e) {
                        throw new SQLException(script + ": " + e.getMessage(), e);
                    }
                }
            }
        }
    }
}
