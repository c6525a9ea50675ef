// Stand-in for the host platform's reference check result (kd.bos); only the members this module calls.
package kd.bos.basedataref;

public class BaseDataCheckRefrenceResult {
    private BaseDataRefenceKey refenceKey;

    /** A record is referenced when a referring entity was found. */
    public BaseDataCheckRefrenceResult(BaseDataRefenceKey refenceKey) {
        this.refenceKey = refenceKey;
    }

    public boolean isRefence() {
        return refenceKey != null;
    }

    public BaseDataRefenceKey getRefenceKey() {
        return refenceKey;
    }
}
