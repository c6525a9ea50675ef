// Stand-in for the host platform's data set implementation (kd.bos): rows in a list, joined in memory.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;

final class RowList implements DataSet, JoinDataSet {

    private final List<Map<String, Object>> rows;
    private RowList right;
    private final List<String[]> on = new ArrayList<>();
    private String[] fields;

    RowList(List<Map<String, Object>> rows) {
        this.rows = rows;
    }

    @Override
    public JoinDataSet join(DataSet other, JoinType type) {
        RowList join = new RowList(rows);
        join.right = (RowList) other;
        return join;
    }

    @Override
    public JoinDataSet on(String leftField, String rightField) {
        on.add(new String[]{leftField, rightField});
        return this;
    }

    @Override
    public JoinDataSet select(String[] fields) {
        this.fields = fields;
        return this;
    }

    @Override
    public DataSet finish() {
        List<Map<String, Object>> joined = new ArrayList<>();
        for (Map<String, Object> l : rows) {
            for (Map<String, Object> r : right.rows) {
                boolean match = true;
                for (String[] pair : on) {
                    Object a = l.get(pair[0]);
                    Object b = r.get(pair[1]);
                    match &= a != null && b != null && QFilter.compare(a, b) == 0;
                }
                if (match) {
                    Map<String, Object> row = new LinkedHashMap<>();
                    for (String f : fields) {
                        row.put(f, l.containsKey(f) ? l.get(f) : r.get(f));
                    }
                    joined.add(row);
                }
            }
        }
        return new RowList(joined);
    }

    @Override
    public DataSet orderBy(String[] orderFields) {
        Comparator<Map<String, Object>> order = (a, b) -> 0;
        for (String part : orderFields) {
            String[] words = part.trim().split("\\s+");
            Comparator<Map<String, Object>> c = (a, b) -> QFilter.compare(a.get(words[0]), b.get(words[0]));
            order = order.thenComparing(words.length > 1 && "desc".equalsIgnoreCase(words[1]) ? c.reversed() : c);
        }
        List<Map<String, Object>> sorted = new ArrayList<>(rows);
        sorted.sort(order);
        return new RowList(sorted);
    }

    @Override
    public DataSet top(int n) {
        return new RowList(new ArrayList<>(rows.subList(0, Math.min(n, rows.size()))));
    }

    @Override
    public Iterator<Row> iterator() {
        Iterator<Map<String, Object>> it = rows.iterator();
        return new Iterator<Row>() {
            public boolean hasNext() {
                return it.hasNext();
            }

            public Row next() {
                Map<String, Object> row = it.next();
                return field -> {
                    Object v = row.get(field);
                    return v == null ? null : v instanceof Number ? ((Number) v).longValue() : Long.valueOf(v.toString().trim());
                };
            }
        };
    }

    /**
     * close does nothing in this stub, whereas the platform's data set releases the resources
     * behind it when closed.
     */
    @Override
    public void close() {
    }
}
