// Stand-in for the host platform's operation message (kd.bos); only the members this module calls.
package kd.bos.entity.operate.result;

public class OperateInfo implements IOperateInfo {
    private String message;
    private Object pkValue;

    public OperateInfo() {
    }

    public OperateInfo(Object pkValue, String message) {
        this.pkValue = pkValue;
        this.message = message;
    }

    @Override
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public Object getPkValue() {
        return pkValue;
    }

    public void setPkValue(Object pkValue) {
        this.pkValue = pkValue;
    }
}
