// Stand-in for xUtils 2's com.lidroid.xutils.exception.HttpException (not served by any registry):
// the checked failure of an HTTP call; carries the HTTP status code when the server answered.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    private int exceptionCode;

    public HttpException(String message) {
        super(message);
    }

    public HttpException(Throwable cause) {
        super(cause.getMessage(), cause);
    }

    public HttpException(int exceptionCode, String message) {
        super(message);
        this.exceptionCode = exceptionCode;
    }

    /** HTTP status code of the answer, 0 when no answer came (connection failure). */
    public int getExceptionCode() {
        return exceptionCode;
    }
}
