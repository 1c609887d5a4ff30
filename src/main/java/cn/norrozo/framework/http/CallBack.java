/*
 * Receives a request's outcome: a parsed reply, a transport or HTTP-status failure, or an error
 * reported in the reply body.
 */
package cn.norrozo.framework.http;

public interface CallBack
{
    void onSuccess(ApiResult result);

    void onFailure(int errorCode, String message);
    
    void onError(int errorCode, String message);
}
