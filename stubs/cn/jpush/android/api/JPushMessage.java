// Stand-in for JPush's cn.jpush.android.api.JPushMessage (push SDK, not served by any registry):
// the outcome of an alias/tag operation handed to JPushMessageReceiver; callers read getErrorCode().
package cn.jpush.android.api;

public class JPushMessage {

    private final int sequence;
    private final int errorCode;

    public JPushMessage(int sequence, int errorCode) {
        this.sequence = sequence;
        this.errorCode = errorCode;
    }

    /** 0 when the operation succeeded. */
    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return "JPushMessage{sequence=" + sequence + ", errorCode=" + errorCode + "}";
    }
}
