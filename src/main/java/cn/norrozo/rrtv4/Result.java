/*
 * Holds a call's success flag, returned value and error message.
 */
package cn.norrozo.rrtv4;

public class Result {
    public boolean result;
    public Object data;
    public String errorMessage;
}
