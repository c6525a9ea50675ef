// Stand-in for the host platform's operation message interface (kd.bos); only the members this module calls.
package kd.bos.entity.operate.result;

public interface IOperateInfo {
    String getMessage();
}
