package cn.norrozo.rrt.data.bean;

/**
 * Common reply of the older endpoints: st is the status (1 ok), msg the payload or text,
 * result the operation result (1 done), message the error text, objectId the new object's id.
 */
public class ResultModel extends LogItem {
    public int st;
    public String msg;
    public int result;
    public String message;
    public long objectId;

    public int getSt() {
        return st;
    }

    public String getMsg() {
        return msg;
    }

    public String getMessage() {
        return message;
    }

    public boolean isResult() {
        return result == 1;
    }

    public long getObjectId() {
        return objectId;
    }
}
