// Stand-in for the host platform's data set (kd.bos): an in-memory list of rows.
package kd.bos.algo;

import java.util.List;
import java.util.Map;

public interface DataSet extends Iterable<Row>, AutoCloseable {

    /** Stand-in extra: a data set over rows of field name to value. */
    static DataSet of(List<Map<String, Object>> rows) {
        return new RowList(rows);
    }

    JoinDataSet join(DataSet other, JoinType type);

    /** Each field is "name" or "name asc" / "name desc". */
    DataSet orderBy(String[] fields);

    DataSet top(int n);

    @Override
    void close();
}
