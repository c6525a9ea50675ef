// Stand-in for the host platform's log (kd.bos); only the members this module calls.
package kd.bos.logging;

public interface Log {
    void info(String msg);

    /** Each "{}" in the format takes the next argument. */
    void info(String format, Object... args);

    void error(String msg);
}
