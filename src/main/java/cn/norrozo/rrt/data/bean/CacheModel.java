package cn.norrozo.rrt.data.bean;

import java.io.Serializable;

public class CacheModel implements Serializable{

    private static final long serialVersionUID = 1L;
    public long id;//	int	自增ID
    public String url; // 	string	请求时的url地址(以?之前的路径为Key)
    /**
     * The whole HTTP response body is kept as one string under its url key.
     */
    public String data; // 	string	HTTP结果数据

}
