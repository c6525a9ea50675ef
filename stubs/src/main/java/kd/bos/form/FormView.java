// Stand-in for the host platform's form view (kd.bos): records what the module asks the view to do.
package kd.bos.form;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.control.Control;

public class FormView implements IFormView {
    private final FormShowParameter formShowParameter;
    private final List<FormShowParameter> shownForms = new ArrayList<>();
    private final List<String> tipNotifications = new ArrayList<>();
    private final Map<String, Boolean> visibility = new HashMap<>();
    private final List<String> updatedKeys = new ArrayList<>();
    private final Map<String, Control> controls = new HashMap<>();

    public FormView(FormShowParameter formShowParameter) {
        this.formShowParameter = formShowParameter;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    @Override
    public void showTipNotification(String message) {
        tipNotifications.add(message);
    }

    @Override
    public void showForm(FormShowParameter param) {
        shownForms.add(param);
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            visibility.put(key, visible);
        }
    }

    @Override
    public void updateView(String key) {
        updatedKeys.add(key);
    }

    @Override
    public Control getControl(String key) {
        return controls.get(key);
    }

    /** Puts a control on the view under its key. */
    public void addControl(Control control) {
        controls.put(control.getKey(), control);
    }

    public List<FormShowParameter> getShownForms() {
        return shownForms;
    }

    public List<String> getTipNotifications() {
        return tipNotifications;
    }

    /** Key to the last visibility set for it. */
    public Map<String, Boolean> getVisibility() {
        return visibility;
    }

    /** Keys refreshed by updateView, in order. */
    public List<String> getUpdatedKeys() {
        return updatedKeys;
    }
}
