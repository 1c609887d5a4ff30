/*
 * Fields shared by subclasses such as ChatMessage.Wrap; isSuccess returns the result flag alone
 * and ignores errorCode.
 */
package cn.norrozo.rrt.data.bean;

import java.io.Serializable;

/**
 * 返回值的基类
 *
 */

public class OKResponse implements Serializable {

    /**
     * 结果
     */
    public boolean result;

    /**
     * 错误码
     */
    public int errorCode;

    /**
     * 错误信息
     */
    public String errorMessage;


    public boolean isSuccess() {
        return result;
    }

}
