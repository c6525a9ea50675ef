// Stand-in for the host platform's data entity base class (kd.bos); only the members this module calls.
package kd.bos.dataentity.entity;

public abstract class DataEntityBase {

    public abstract Object getPkValue();
}
