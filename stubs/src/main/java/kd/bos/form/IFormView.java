// Stand-in for the host platform's form view (kd.bos); only the members this module calls.
package kd.bos.form;

import kd.bos.form.control.Control;

public interface IFormView {
    FormShowParameter getFormShowParameter();

    void showTipNotification(String message);

    void showForm(FormShowParameter param);

    void setVisible(Boolean visible, String... keys);

    void updateView(String key);

    /** The control with the key, or null. */
    Control getControl(String key);
}
