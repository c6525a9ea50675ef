// Stand-in for the host platform's query filter (kd.bos); only the members this module calls.
package kd.bos.orm.query;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.function.Function;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * property cp value, with and/or parts applied left to right (a nested filter counts as one group).
 * and/or change the receiver and return it.
 */
public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> parts = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property.trim();
        this.cp = cp.trim().toLowerCase().replaceAll("\\s+", " ");
        this.value = value;
    }

    public QFilter and(QFilter f) {
        parts.add(new Object[]{Boolean.TRUE, f});
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter f) {
        parts.add(new Object[]{Boolean.FALSE, f});
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    /**
     * Stand-in extra: evaluates the filter; values gives the values a property path has on the
     * candidate (several for a path through an entry: it matches if any value matches).
     */
    public boolean test(Function<String, Collection<?>> values) {
        boolean result = false;
        for (Object v : values.apply(property)) {
            if (matches(v)) {
                result = true;
                break;
            }
        }
        for (Object[] part : parts) {
            result = (Boolean) part[0] ? result && ((QFilter) part[1]).test(values)
                    : result || ((QFilter) part[1]).test(values);
        }
        return result;
    }

    private boolean matches(Object v) {
        switch (cp) {
            case "=":
                return same(v, value);
            case "!=":
            case "<>":
                return !same(v, value);
            case "in":
                return in(v);
            case "not in":
                return !in(v);
            case "<":
                return v != null && value != null && compare(v, value) < 0;
            case "<=":
                return v != null && value != null && compare(v, value) <= 0;
            case ">":
                return v != null && value != null && compare(v, value) > 0;
            case ">=":
                return v != null && value != null && compare(v, value) >= 0;
            default:
                throw new IllegalArgumentException("unsupported filter operator: " + cp);
        }
    }

    /** As in SQL, a null value on either side matches nothing. */
    private boolean in(Object v) {
        if (plain(v) == null) {
            return false;
        }
        if (value instanceof Collection) {
            for (Object o : (Collection<?>) value) {
                if (plain(o) != null && same(v, o)) {
                    return true;
                }
            }
            return false;
        }
        if (value != null && value.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(value); i++) {
                if (plain(Array.get(value, i)) != null && same(v, Array.get(value, i))) {
                    return true;
                }
            }
            return false;
        }
        return plain(value) != null && same(v, value);
    }

    /** Equal by compare; an unset value equals zero, false and the empty string. */
    private static boolean same(Object a, Object b) {
        a = plain(a);
        b = plain(b);
        if (a == null || b == null) {
            Object o = a == null ? b : a;
            return o == null || Boolean.FALSE.equals(o) || "".equals(o)
                    || (o instanceof Number && toNumber(o).signum() == 0);
        }
        return compare(a, b) == 0;
    }

    /**
     * Stand-in extra: orders two values. Numbers by value whatever their class (a numeric String
     * too, against a number), dates by time, a DynamicObject by its id, booleans also as "1"/"0" and
     * "true"/"false"; null first; anything else by its text.
     */
    public static int compare(Object a, Object b) {
        a = plain(a);
        b = plain(b);
        if (a == null || b == null) {
            return a == b ? 0 : a == null ? -1 : 1;
        }
        if (a instanceof Boolean || b instanceof Boolean) {
            return Boolean.compare(toBoolean(a), toBoolean(b));
        }
        if (a instanceof Date && b instanceof Date) {
            return Long.compare(((Date) a).getTime(), ((Date) b).getTime());
        }
        if (a instanceof Number || b instanceof Number) {
            BigDecimal x = toNumber(a);
            BigDecimal y = toNumber(b);
            if (x != null && y != null) {
                return x.compareTo(y);
            }
        }
        return a.toString().compareTo(b.toString());
    }

    private static Object plain(Object o) {
        return o instanceof DynamicObject ? ((DynamicObject) o).getPkValue() : o;
    }

    private static boolean toBoolean(Object o) {
        if (o instanceof Number) {
            return toNumber(o).signum() != 0;
        }
        String s = o.toString().trim();
        return "1".equals(s) || "true".equalsIgnoreCase(s);
    }

    private static BigDecimal toNumber(Object o) {
        if (o instanceof BigDecimal) {
            return (BigDecimal) o;
        }
        if (o instanceof Long || o instanceof Integer || o instanceof Short || o instanceof Byte) {
            return BigDecimal.valueOf(((Number) o).longValue());
        }
        try {
            return new BigDecimal(o.toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
