// Stand-in for the host platform's form show types (kd.bos); only the members this module calls.
package kd.bos.form;

public enum ShowType {
    MainNewTabPage,
    Modal
}
