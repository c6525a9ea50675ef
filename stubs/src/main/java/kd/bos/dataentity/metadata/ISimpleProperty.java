// Stand-in for the host platform's simple (column) property (kd.bos); only the members this module calls.
package kd.bos.dataentity.metadata;

public interface ISimpleProperty extends IDataEntityProperty {

    /** The column name. */
    String getAlias();
}
