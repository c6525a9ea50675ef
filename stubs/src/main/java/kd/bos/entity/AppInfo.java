// Stand-in for the host platform's app metadata (kd.bos); only the members this module calls.
package kd.bos.entity;

public class AppInfo {
    private final String id;

    public AppInfo(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
