// Stand-in for the host platform's transaction handle (kd.bos); it does nothing.
package kd.bos.db.tx;

public class TXHandle implements AutoCloseable {

    TXHandle() {
    }

    /** Nothing to roll back: the stand-in store writes at once. */
    public void markRollback() {
    }

    @Override
    public void close() {
    }
}
