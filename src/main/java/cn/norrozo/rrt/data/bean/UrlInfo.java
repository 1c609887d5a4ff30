/*
 * Request description: target URI, a method flag, form pairs and optional headers.
 */
package cn.norrozo.rrt.data.bean;

import java.net.URI;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

/**
 * 提交数据对象
 */
public class UrlInfo {
	public static final int POST = 0;
	public static final int GET = 1;
	
	public URI mUrl = null;
	public int mHttpMethod;
	public List<NameValuePair> nameValuePairParams;
	public Map<String, String> headerParmasMap = null;
	
	/**
	 * The one-argument constructor means GET with no parameters, while passing a parameter list
	 * selects POST; headerParmasMap stays null until set.
	 */
	public UrlInfo(URI url){
		mUrl = url;
        mHttpMethod = GET;
	}
	
	public UrlInfo(URI url, List<NameValuePair> params){
		mUrl = url;
        mHttpMethod = POST;
        nameValuePairParams = params;
	}

}
