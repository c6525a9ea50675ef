// Stand-in for the host platform's join builder (kd.bos): join(...).on(...).select(...).finish().
package kd.bos.algo;

public interface JoinDataSet {

    JoinDataSet on(String leftField, String rightField);

    /** A field is taken from the left row when it has it, otherwise from the right row. */
    JoinDataSet select(String[] fields);

    DataSet finish();
}
