// Stand-in for the host platform's form metadata cache (kd.bos); only the members this module calls.
package kd.bos.form;

public class FormMetadataCache {
    /** A fresh configuration per call: no plug-ins, no default list options, no show type. */
    public static FormConfig getFormConfig(String formId) {
        return new FormConfig();
    }
}
