// Stand-in for the host platform's app metadata cache (kd.bos); only the members this module calls.
package kd.bos.entity;

public class AppMetadataCache {
    /** App ids here are the app numbers themselves (e.g. "mon"). */
    public static AppInfo getAppInfo(String appNumber) {
        return new AppInfo(appNumber);
    }
}
