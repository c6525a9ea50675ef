// Stand-in for the host platform's form plug-in base (kd.bos); only the members this module calls.
package kd.bos.form.plugin;

import kd.bos.form.IFormView;
import kd.bos.form.control.Control;

public class AbstractFormPlugin {
    private IFormView view;

    public IFormView getView() {
        return view;
    }

    public void setView(IFormView view) {
        this.view = view;
    }

    public Control getControl(String key) {
        return view.getControl(key);
    }
}
