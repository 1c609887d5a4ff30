/*
 * Carries a server reply's success flag, error code and error message.
 */
package cn.norrozo.rrt.data.bean;

public class HttpResponse extends LogItem{

    public boolean result;
    public int errorCode;
    public String errorMessage;

    public boolean succeed() {
        return result;
    }
}
