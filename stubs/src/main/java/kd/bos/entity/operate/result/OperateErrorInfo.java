// Stand-in for the host platform's operation error message (kd.bos); only the members this module calls.
package kd.bos.entity.operate.result;

public class OperateErrorInfo extends OperateInfo {
    public OperateErrorInfo(String message) {
        setMessage(message);
    }
}
