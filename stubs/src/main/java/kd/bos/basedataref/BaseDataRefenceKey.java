// Stand-in for the host platform's reference key (kd.bos); only the members this module calls.
package kd.bos.basedataref;

public class BaseDataRefenceKey {
    private final String refEntityKey;

    public BaseDataRefenceKey(String refEntityKey) {
        this.refEntityKey = refEntityKey;
    }

    /** The entity whose record refers to the checked record. */
    public String getRefEntityKey() {
        return refEntityKey;
    }
}
