// Stand-in for the host platform's user list options (kd.bos); only the members this module calls.
package kd.bos.entity.list.option;

import java.util.HashMap;
import java.util.Map;

public class ListUserOption {
    private final Map<String, Object> options;
    private boolean mergeRow;

    /** Keeps a copy of the options; a "mergeRow" option of true or "true" turns row merging on. */
    public ListUserOption(Map<String, Object> options) {
        this.options = options == null ? new HashMap<>() : new HashMap<>(options);
        this.mergeRow = "true".equals(String.valueOf(this.options.get("mergeRow")));
    }

    public Map<String, Object> getOptions() {
        return options;
    }

    public boolean isMergeRow() {
        return mergeRow;
    }

    public void setMergeRow(boolean mergeRow) {
        this.mergeRow = mergeRow;
        options.put("mergeRow", mergeRow);
    }
}
