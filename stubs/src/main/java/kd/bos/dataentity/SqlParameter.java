// Stand-in for the host platform's SQL parameter (kd.bos); only the members this module calls.
package kd.bos.dataentity;

/** A value bound by position; the name and type are labels only. */
public class SqlParameter {

    private final Object value;

    public SqlParameter(String name, int dbType, Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
