// Stand-in for the host platform's array utilities (kd.bos); only the members this module calls.
package kd.bos.dataentity.utils;

import java.util.Arrays;

public class ArrayUtils {

    /** A new array of a's runtime type holding a then b; either may be null. */
    public static <T> T[] addAll(T[] a, T[] b) {
        if (a == null) {
            return b == null ? null : b.clone();
        }
        if (b == null) {
            return a.clone();
        }
        T[] all = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }
}
