// Stand-in for the host platform's transaction handle (kd.bos): does nothing but record a rollback.
package kd.bos.db.tx;

public class TXHandle implements AutoCloseable {

    private boolean rollback;

    TXHandle() {
    }

    public void markRollback() {
        rollback = true;
    }

    /** Stand-in extra: whether markRollback was called. */
    public boolean isRollback() {
        return rollback;
    }

    @Override
    public void close() {
    }
}
