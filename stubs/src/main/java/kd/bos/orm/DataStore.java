// Stand-in for the host platform's data storage (kd.bos): the in-memory store behind the service helpers.
package kd.bos.orm;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DBServiceHelper;

/**
 * Records by entity and id. A record keeps scalars as given, a reference as (entity, id) and an
 * entry as its own rows; everything goes in and out as deep copies, and a reference comes out as a
 * copy of the current record (an id-only object when it is gone). An entity with a table in
 * t_meta_mainentityinfo is also written to that table, and its column values are read back before
 * every read, so SQL run on the table is seen. Entities on one table are views of one record set.
 */
public class DataStore {

    private static final int REF_DEPTH = 3;
    private static final DBRoute ROUTE = new DBRoute("datastore");
    /** Records by record set: the table of the entities on it, else the entity name. */
    private static final Map<String, Map<Object, Map<String, Object>>> DATA = new LinkedHashMap<>();
    /** The entity names saved in each record set. */
    private static final Map<String, Set<String>> NAMES = new LinkedHashMap<>();
    /** Tables already read back during the current call. */
    private static final Set<String> SYNCED = new HashSet<>();
    /** Each entity's table ("" for none), looked up once during the current call. */
    private static final Map<String, String> TABLE_OF = new HashMap<>();
    /** Tables and "table.column"s known to exist. */
    private static final Set<String> KNOWN = new HashSet<>();
    private static final Set<String> TABLES = new HashSet<>();

    private static final class Ref {
        final String entity;
        final Object id;

        Ref(String entity, Object id) {
            this.entity = entity;
            this.id = id;
        }
    }

    private static final class Rows {
        final String type;
        final List<Map<String, Object>> list = new ArrayList<>();

        Rows(String type) {
            this.type = type;
        }
    }

    /** A record, or one entry row of it when a query selects that entry's fields. */
    private static final class Hit {
        final Map<String, Object> rec;
        final String entry;
        final Map<String, Object> row;

        Hit(Map<String, Object> rec, String entry, Map<String, Object> row) {
            this.rec = rec;
            this.entry = entry;
            this.row = row;
        }
    }

    /**
     * Gives ids to objects and entry rows that have none, and a createtime to records that have none (also
     * on the passed objects), then stores copies;
     * a record whose table refuses the row is left as it was.
     */
    public static synchronized Object[] save(DynamicObject[] objs) {
        // Records are kept in static in-memory maps that every caller in the JVM shares and that
        // are gone when it stops, unlike the platform, which saves data to its database; a row is
        // also written to a table only for an entity whose alias is one plain word.
        startCall();
        Object[] pks = new Object[objs.length];
        for (int i = 0; i < objs.length; i++) {
            assignIds(objs[i]);
            if (objs[i].get("createtime") == null) {
                objs[i].set("createtime", new Date());
            }
            String entity = objs[i].getDataEntityType().getName();
            Object id = key(objs[i].getPkValue());
            Map<String, Object> rec = copyIn(objs[i]);
            String table = table(entity);
            if (table != null) {
                writeRow(table, id, rec);
            }
            DATA.computeIfAbsent(table == null ? entity : table, k -> new LinkedHashMap<>()).put(id, rec);
            NAMES.computeIfAbsent(table == null ? entity : table, k -> new LinkedHashSet<>()).add(entity);
            pks[i] = objs[i].getPkValue();
        }
        return pks;
    }

    public static synchronized DynamicObject[] load(String entity, QFilter[] filters, String orderBy, int top) {
        startCall();
        List<Hit> hits = select(entity, filters, orderBy, top, null);
        DynamicObject[] out = new DynamicObject[hits.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = copyOut(entity, hits.get(i).rec, 0);
        }
        return out;
    }

    public static synchronized DynamicObject loadSingle(Object pk, String entity) {
        startCall();
        Map<String, Object> rec = records(entity).get(key(pk));
        return rec == null ? null : copyOut(entity, rec, 0);
    }

    public static synchronized boolean delete(String entity, Object pk) {
        startCall();
        String table = table(entity);
        Map<Object, Map<String, Object>> recs = DATA.get(table == null ? entity : table);
        boolean removed = recs != null && recs.remove(key(pk)) != null;
        if (removed && table != null) {
            exec("DELETE FROM \"" + table + "\" WHERE FID = ?", key(pk));
        }
        return removed;
    }

    /**
     * Flat rows keyed by the fields as selected; a reference gives its id. When the fields name an
     * entry's fields, each entry row is a result row (and filters on that entry test that row).
     */
    public static synchronized DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters,
                                                             String orderBy, int top) {
        startCall();
        List<String> fields = new ArrayList<>();
        for (String f : selectFields.split(",")) {
            if (!f.trim().isEmpty()) {
                fields.add(f.trim());
            }
        }
        DynamicObjectCollection result = new DynamicObjectCollection(new DynamicObjectType(entity));
        for (Hit h : select(entity, filters, orderBy, top, fields)) {
            DynamicObject row = result.addNew();
            for (String f : fields) {
                Object v = first(values(h, f));
                row.set(f, v instanceof Date ? ((Date) v).clone() : v);
            }
        }
        return result;
    }

    public static synchronized Collection<String> entityNames() {
        List<String> names = new ArrayList<>();
        DATA.forEach((set, recs) -> {
            if (!recs.isEmpty()) {
                names.addAll(NAMES.get(set));
            }
        });
        return names;
    }

    public static List<DynamicObject> loadAll(String entity) {
        return new ArrayList<>(Arrays.asList(load(entity, null, null, -1)));
    }

    /** Drops every record and the rows of the tables written so far. */
    public static synchronized void clear() {
        DATA.clear();
        NAMES.clear();
        startCall();
        for (String table : TABLES) {
            exec("DELETE FROM \"" + table + "\"");
        }
    }

    /**
     * Filters, ordering and top are applied here in Java to the in-memory records, whereas the
     * platform turns them into a database query.
     */
    private static List<Hit> select(String entity, QFilter[] filters, String orderBy, int top, List<String> fields) {
        List<Hit> hits = new ArrayList<>();
        for (Map<String, Object> rec : records(entity).values()) {
            String entry = null;
            for (int i = 0; fields != null && i < fields.size() && entry == null; i++) {
                String head = fields.get(i).split("\\.")[0];
                entry = rec.get(head) instanceof Rows ? head : null;
            }
            if (entry == null) {
                hits.add(new Hit(rec, null, null));
            } else if (((Rows) rec.get(entry)).list.isEmpty()) {
                hits.add(new Hit(rec, entry, new LinkedHashMap<>()));
            } else {
                for (Map<String, Object> row : ((Rows) rec.get(entry)).list) {
                    hits.add(new Hit(rec, entry, row));
                }
            }
        }
        hits.removeIf(h -> {
            for (QFilter f : filters == null ? new QFilter[0] : filters) {
                if (f != null && !f.test(p -> values(h, p))) {
                    return true;
                }
            }
            return false;
        });
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            Comparator<Hit> order = null;
            for (String part : orderBy.split(",")) {
                String[] words = part.trim().split("\\s+");
                Comparator<Hit> c = (a, b) -> QFilter.compare(first(values(a, words[0])), first(values(b, words[0])));
                c = words.length > 1 && "desc".equalsIgnoreCase(words[1]) ? c.reversed() : c;
                order = order == null ? c : order.thenComparing(c);
            }
            hits.sort(order);
        }
        return top > 0 && hits.size() > top ? hits.subList(0, top) : hits;
    }

    private static List<Object> values(Hit h, String path) {
        List<Object> out = new ArrayList<>();
        walk(h.rec, path.trim().split("\\."), 0, h, out);
        return out;
    }

    /** Adds the values of path[i..] from v: through references and every row of an entry. */
    @SuppressWarnings("unchecked")
    private static void walk(Object v, String[] path, int i, Hit h, List<Object> out) {
        if (v instanceof Ref) {
            Ref ref = (Ref) v;
            if (i == path.length || (i == path.length - 1 && "id".equals(path[i]))) {
                out.add(ref.id);
                return;
            }
            v = records(ref.entity).get(ref.id);
        }
        if (v instanceof Rows) {
            for (Map<String, Object> row : ((Rows) v).list) {
                walk(row, path, i, h, out);
            }
        } else if (i == path.length) {
            out.add(v instanceof Map ? ((Map<String, Object>) v).get("id") : v);
        } else if (v instanceof Map) {
            Map<String, Object> m = (Map<String, Object>) v;
            String seg = path[i];
            if (i == 0 && seg.equals(h.entry)) {
                walk(h.row, path, 1, h, out);
            } else if (!m.containsKey(seg) && seg.endsWith("_id")) {
                String[] longer = new String[path.length + 1];
                System.arraycopy(path, 0, longer, 0, i);
                longer[i] = seg.substring(0, seg.length() - 3);
                longer[i + 1] = "id";
                System.arraycopy(path, i + 1, longer, i + 2, path.length - i - 1);
                walk(m, longer, i, h, out);
            } else {
                walk(m.get(seg), path, i + 1, h, out);
            }
        } else {
            // a reference set as a bare id still answers "x.id"
            out.add(v != null && i == path.length - 1 && "id".equals(path[i]) ? v : null);
        }
    }

    private static Object first(List<Object> values) {
        return values.isEmpty() ? null : values.get(0);
    }

    private static Map<Object, Map<String, Object>> records(String entity) {
        String table = table(entity);
        Map<Object, Map<String, Object>> recs = DATA.getOrDefault(table == null ? entity : table, Collections.emptyMap());
        if (!recs.isEmpty() && table != null && SYNCED.add(table)) {
            readRows(table, recs);
        }
        return recs;
    }

    private static void assignIds(DynamicObject o) {
        Object id = o.get("id");
        if (id == null || (id instanceof Number && ((Number) id).longValue() == 0) || "".equals(id) || "0".equals(id)) {
            o.set("id", DBServiceHelper.genGlobalLongId());
        }
        for (String p : new ArrayList<>(o.getDynamicObjectType().getProperties().keySet())) {
            Object v = p.indexOf('.') < 0 ? o.get(p) : null;
            if (v instanceof DynamicObjectCollection) {
                for (DynamicObject row : (DynamicObjectCollection) v) {
                    assignIds(row);
                }
            }
        }
    }

    private static Object key(Object pk) {
        return pk instanceof Number && !(pk instanceof BigDecimal && ((BigDecimal) pk).scale() > 0)
                ? Long.valueOf(((Number) pk).longValue()) : pk;
    }

    private static Map<String, Object> copyIn(DynamicObject o) {
        Map<String, Object> rec = new LinkedHashMap<>();
        for (String p : new ArrayList<>(o.getDynamicObjectType().getProperties().keySet())) {
            Object v = p.indexOf('.') < 0 ? o.get(p) : null;
            if (v instanceof DynamicObjectCollection) {
                DynamicObjectCollection c = (DynamicObjectCollection) v;
                Rows rows = new Rows(c.isEmpty() ? o.getDynamicObjectType().getName() + "." + p
                        : c.get(0).getDynamicObjectType().getName());
                for (DynamicObject row : c) {
                    rows.list.add(copyIn(row));
                }
                v = rows;
            } else if (v instanceof DynamicObject) {
                DynamicObject ref = (DynamicObject) v;
                v = new Ref(ref.getDynamicObjectType().getName(), key(ref.getPkValue()));
            } else if (v instanceof Date) {
                v = ((Date) v).clone();
            }
            if (v != null) {
                rec.put(p, v);
            }
        }
        return rec;
    }

    private static DynamicObject copyOut(String type, Map<String, Object> rec, int depth) {
        DynamicObject o = new DynamicObject(EntityMetadataCache.getDataEntityType(type));
        for (Map.Entry<String, Object> e : rec.entrySet()) {
            Object v = e.getValue();
            if (v instanceof Rows) {
                Rows rows = (Rows) v;
                DynamicObjectCollection c = new DynamicObjectCollection(EntityMetadataCache.getDataEntityType(rows.type));
                for (Map<String, Object> row : rows.list) {
                    c.add(copyOut(rows.type, row, depth));
                }
                v = c;
            } else if (v instanceof Ref) {
                Ref ref = (Ref) v;
                Map<String, Object> target = depth < REF_DEPTH ? records(ref.entity).get(ref.id) : null;
                if (target != null) {
                    v = copyOut(ref.entity, target, depth + 1);
                } else {
                    DynamicObject idOnly = new DynamicObject(EntityMetadataCache.getDataEntityType(ref.entity));
                    idOnly.set("id", ref.id);
                    v = idOnly;
                }
            } else if (v instanceof Date) {
                v = ((Date) v).clone();
            }
            o.set(e.getKey(), v);
        }
        return o;
    }

    /** The upper-cased table of a mirrored entity, null when the entity has none. */
    private static String table(String entity) {
        String table = TABLE_OF.computeIfAbsent(entity, e -> {
            String alias = ((BasedataEntityType) EntityMetadataCache.getDataEntityType(e)).getAlias();
            return alias == null || !alias.trim().matches("\\w+") ? "" : alias.trim().toUpperCase();
        });
        return table.isEmpty() ? null : table;
    }

    /** Each public call reads tables back and looks up metadata afresh, as SQL or metadata may have changed. */
    private static void startCall() {
        SYNCED.clear();
        TABLE_OF.clear();
    }

    private static void writeRow(String table, Object id, Map<String, Object> rec) {
        ensure(table, null, null);
        TABLES.add(table);
        List<String> cols = new ArrayList<>(Collections.singletonList("FID"));
        List<Object> vals = new ArrayList<>(Collections.singletonList(id));
        for (Map.Entry<String, Object> e : rec.entrySet()) {
            Object v = e.getValue() instanceof Ref ? ((Ref) e.getValue()).id : e.getValue();
            if ("id".equals(e.getKey()) || v instanceof Rows || !e.getKey().matches("\\w+")) {
                continue;
            }
            String type = v instanceof Boolean ? "BOOLEAN" : v instanceof Date ? "TIMESTAMP"
                    : v instanceof Long || v instanceof Integer || v instanceof Short || v instanceof BigInteger ? "BIGINT"
                    : v instanceof Number ? "DECIMAL(38,10)" : "VARCHAR";
            String col = "F" + e.getKey().toUpperCase();
            ensure(table, col, type);
            cols.add(col);
            vals.add("VARCHAR".equals(type) ? v.toString() : v);
        }
        exec("DELETE FROM \"" + table + "\" WHERE FID = ?", id);
        exec("INSERT INTO \"" + table + "\" (\"" + String.join("\", \"", cols) + "\") VALUES ("
                + String.join(", ", Collections.nCopies(cols.size(), "?")) + ")", vals.toArray());
    }

    /** Puts the table's column values over the scalar properties of the records, as the type they held. */
    private static void readRows(String table, Map<Object, Map<String, Object>> recs) {
        ensure(table, null, null);
        DB.query(ROUTE, "SELECT * FROM \"" + table + "\"", null, rs -> {
            ResultSetMetaData md = rs.getMetaData();
            while (rs.next()) {
                Map<String, Object> rec = recs.get(key(rs.getObject("FID")));
                for (int c = 1; rec != null && c <= md.getColumnCount(); c++) {
                    String col = md.getColumnLabel(c).toUpperCase();
                    if (!col.startsWith("F") || "FID".equals(col) || col.length() < 2) {
                        continue;
                    }
                    String name = col.substring(1).toLowerCase();
                    for (String k : rec.keySet()) {
                        name = ("F" + k.toUpperCase()).equals(col) ? k : name;
                    }
                    Object old = rec.get(name);
                    Object v = rs.getObject(c);
                    if (!(old instanceof Ref || old instanceof Rows) && (v != null || old != null)) {
                        rec.put(name, convert(v instanceof Date ? new Date(((Date) v).getTime()) : v, old));
                    }
                }
            }
            return null;
        });
    }

    private static Object convert(Object v, Object old) {
        if (v == null || (old != null && QFilter.compare(v, old) == 0)) {
            return v == null ? null : old;
        }
        if (v instanceof BigDecimal && (old == null || old instanceof BigDecimal)) {
            BigDecimal b = ((BigDecimal) v).stripTrailingZeros();
            b = b.scale() < 0 ? b.setScale(0) : b;
            return old != null && b.scale() < ((BigDecimal) old).scale() ? b.setScale(((BigDecimal) old).scale()) : b;
        }
        if (old instanceof BigDecimal && v instanceof Number) {
            return new BigDecimal(v.toString());
        }
        if (old instanceof Long && v instanceof Number) {
            return ((Number) v).longValue();
        }
        if (old instanceof Integer && v instanceof Number) {
            return ((Number) v).intValue();
        }
        if (old instanceof String || old instanceof LocaleString) {
            return old instanceof String ? v.toString() : new LocaleString(v.toString());
        }
        return v;
    }

    private static void ensure(String table, String col, String type) {
        if (col == null && KNOWN.add(table)) {
            exec("CREATE TABLE IF NOT EXISTS \"" + table + "\" (FID BIGINT PRIMARY KEY)");
        } else if (col != null && KNOWN.add(table + "." + col)) {
            exec("ALTER TABLE \"" + table + "\" ADD COLUMN IF NOT EXISTS \"" + col + "\" " + type);
        }
    }

    private static void exec(String sql, Object... params) {
        DB.executeBatch(ROUTE, sql, Collections.singletonList(params));
    }
}
