// Stand-in for the host platform's list show parameter (kd.bos); only the members this module calls.
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.list.option.ListUserOption;
import kd.bos.form.FormShowParameter;

public class ListShowParameter extends FormShowParameter {
    private String billFormId;
    private boolean isolationOrg = true;
    private boolean hasRight;
    private ListUserOption listUserOption;
    private final ListFilterParameter listFilterParameter = new ListFilterParameter();
    private final List<String> custPlugins = new ArrayList<>();

    public String getBillFormId() {
        return billFormId;
    }

    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }

    public boolean isIsolationOrg() {
        return isolationOrg;
    }

    public void setIsolationOrg(boolean isolationOrg) {
        this.isolationOrg = isolationOrg;
    }

    public boolean isHasRight() {
        return hasRight;
    }

    public void setHasRight(boolean hasRight) {
        this.hasRight = hasRight;
    }

    public ListUserOption getListUserOption() {
        return listUserOption;
    }

    public void setListUserOption(ListUserOption listUserOption) {
        this.listUserOption = listUserOption;
    }

    public ListFilterParameter getListFilterParameter() {
        return listFilterParameter;
    }

    public void addCustPlugin(String className) {
        custPlugins.add(className);
    }

    /** Class names of the plug-ins added by addCustPlugin, in order. */
    public List<String> getCustPlugins() {
        return custPlugins;
    }
}
