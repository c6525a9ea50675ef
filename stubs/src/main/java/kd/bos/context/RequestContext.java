// Stand-in for the host platform's request context (kd.bos); only the members this module calls.
package kd.bos.context;

public class RequestContext {
    private static final RequestContext CURRENT = new RequestContext();

    private volatile long currUserId = 1L;

    public static RequestContext get() {
        return CURRENT;
    }

    public String getUserId() {
        return String.valueOf(currUserId);
    }

    public long getCurrUserId() {
        return currUserId;
    }

    /** Stand-in extra: changes the current user (1 by default). */
    public void setCurrUserId(long currUserId) {
        this.currUserId = currUserId;
    }
}
