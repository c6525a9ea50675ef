// Stand-in for the host platform's transactions (kd.bos); the handles do nothing but close.
package kd.bos.db.tx;

public class TX {

    public static TXHandle notSupported(String name) {
        return new TXHandle();
    }

    public static TXHandle requiresNew() {
        return new TXHandle();
    }

    public static TXHandle requiresNew(String name) {
        return new TXHandle();
    }
}
