// Stand-in for the host platform's operation message (kd.bos); only the members this module calls.
package kd.bos.entity.operate.result;

public class OperateInfo implements IOperateInfo {
    private String message;

    @Override
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
