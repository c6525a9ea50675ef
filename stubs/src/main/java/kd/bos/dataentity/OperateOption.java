// Stand-in for the host platform's operation options (kd.bos); only the members this module calls.
package kd.bos.dataentity;

import java.util.HashMap;
import java.util.Map;

public class OperateOption {

    private final Map<String, String> variables = new HashMap<>();

    public static OperateOption create() {
        return new OperateOption();
    }

    public void setVariableValue(String name, String value) {
        variables.put(name, value);
    }

    /** Stand-in extra: reads back a value set with setVariableValue, null when absent. */
    public String getVariableValue(String name) {
        return variables.get(name);
    }
}
