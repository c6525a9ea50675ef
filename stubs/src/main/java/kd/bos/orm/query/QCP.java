// Stand-in for the host platform's filter operators (kd.bos); only the constants this module uses.
package kd.bos.orm.query;

public class QCP {

    public static final String equals = "=";
    public static final String in = "in";
    public static final String less_equals = "<=";
    public static final String less_than = "<";
    public static final String greater_equals = ">=";
    public static final String large_equals = ">=";
}
