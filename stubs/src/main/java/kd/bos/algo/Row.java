// Stand-in for the host platform's data set row (kd.bos); only the members this module calls.
package kd.bos.algo;

public interface Row {

    /** The value as a Long, null when unset. */
    Long getLong(String field);
}
