/*
 * Holds a server reply's ErrorCode, Message and Result. Result is a JSON string that getObject and
 * getObjects parse with fastjson into one object or a list of the given class.
 */
package cn.norrozo.framework.http;

import com.alibaba.fastjson.JSON;

import java.util.List;

public final class ApiResult
{
    public int      ErrorCode;
    public String   Message;
    public String   Result;

    public boolean isSuccess()
    {
        return ErrorCode != 200;
    }

    public <T> T getObject(Class<T> clazz)
    {
        return JSON.parseObject(Result, clazz);
    }

    public <T> List<T> getObjects(Class<T> clazz)
    {
        return JSON.parseArray(Result, clazz);
    }
}
