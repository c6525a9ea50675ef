// Stand-in for the host platform's form configuration (kd.bos); only the members this module calls.
package kd.bos.form;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.plugin.Plugin;

public class FormConfig {
    private final List<Plugin> plugins = new ArrayList<>();
    private String listUserOption;
    private ShowType showType;

    /** The live plug-in list of the form. */
    public List<Plugin> getPlugins() {
        return plugins;
    }

    /** The form's default list options as a JSON object text, or null. */
    public String getListUserOption() {
        return listUserOption;
    }

    public void setListUserOption(String listUserOption) {
        this.listUserOption = listUserOption;
    }

    public ShowType getShowType() {
        return showType;
    }

    public void setShowType(ShowType showType) {
        this.showType = showType;
    }
}
