// Stand-in for the JMessage SDK's BasicCallback: the result of an SDK call, code 0 on success.
package cn.jpush.im.api;

public abstract class BasicCallback {

    public abstract void gotResult(int responseCode, String responseMessage);
}
