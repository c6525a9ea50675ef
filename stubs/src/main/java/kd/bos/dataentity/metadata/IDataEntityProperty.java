// Stand-in for the host platform's entity property (kd.bos); only the members this module calls.
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {

    String getName();
}
