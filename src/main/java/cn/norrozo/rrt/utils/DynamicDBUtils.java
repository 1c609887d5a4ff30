/*
 * Persists cached request records and other entities through an xUtils DbUtils database and reads
 * them back. Each DbException is printed and then swallowed. saveBindingId builds a DynamicCache
 * from a request URL, its RequestParams serialised by Gson, and the logged-in user; getParams
 * turns a query string back into RequestParams.
 */
package cn.norrozo.rrt.utils;

import android.content.Context;

import cn.norrozo.rrt.data.bean.DynamicCache;
import cn.norrozo.rrt.data.bean.UserModel;

import com.google.gson.Gson;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.RequestParams;

import java.util.Date;
import java.util.List;

public class DynamicDBUtils {
	
	private DbUtils dbUtils;
	
	public DynamicDBUtils(Context context) {
		if(dbUtils==null){
			dbUtils = DbUtils.create(context);
		}
	}
	
	/**
	 * 保存动态
	 * @param dynamicCache
	 */
	public void save(Object dynamicCache) {
		// A null argument is ignored, and a failed saveOrUpdate only prints a stack trace, so the
		// caller cannot tell that it failed.
		if (dynamicCache != null) {
			try {
				dbUtils.saveOrUpdate(dynamicCache);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 保存动态，返回自增长ID
	 * @param dynamicCache
	 */
	public void saveBindingId(Object dynamicCache){
		if (dynamicCache != null) {
			try {
				dbUtils.saveBindingId(dynamicCache);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 保存动态
	 * @param url 请求http地址
	 * @param params 请求参数
	 * @param user 登陆用户信息
	 * @param type 动态类型
	 * @return
	 */
	public DynamicCache saveBindingId(String url,RequestParams params,UserModel user,int type){
		// Returns the saved entity only when url is non-empty and saveBindingId reports success;
		// an empty url, a false result or a DbException all yield null. user must be non-null on
		// this path.
		if(!android.text.TextUtils.isEmpty(url)){
			  DynamicCache dynamicCache = new DynamicCache();
			  dynamicCache.setUrl(url);
			  dynamicCache.setType(type);
			  dynamicCache.setState(1);
			  dynamicCache.setUserId(user.getId());
			  dynamicCache.setUserName(user.getUsername());
			  dynamicCache.setDateTime(DateUtil.formatDateToString(new Date(),"yyyy-MM-dd HH:mm:ss"));
			  Gson gson=new Gson();
			  String paramsStr=gson.toJson(params);
			  dynamicCache.setParams(paramsStr);
			  try {
				boolean isSave=dbUtils.saveBindingId(dynamicCache);
				if(isSave){
					return dynamicCache;
				}
			  } catch (DbException e) {
					e.printStackTrace();
			  }
		 }
		 return null;
	}

	/**
	 * 查询出所有动态
	 * @param clazz
	 * @return
	 */
	public <T> List<T> findAll(Class<T> clazz) {
		List<T> lst = null;
		try {
			// A DbException leaves lst as null, so callers must tell null (error) apart from an
			// empty list.
			lst = dbUtils.findAll(Selector.from(clazz));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return lst;
	}

	/**
	 * 查询出所有动态
	 * @param clazz
	 * @return
	 */
	public <T> List<T> findAll(String whereName, String relation,
			String value, Class<T> clazz) {
		List<T> lst = null;
		try {
			// Selector.where takes a column, an operator and a value, for example ("type", "=",
			// "2").
			lst = dbUtils.findAll(Selector.from(clazz).where(whereName,
					relation, value));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return lst;
	}

	public <T> void deleteById(Class<T> clazz, long id) {
		try {
			dbUtils.deleteById(clazz, id);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public static RequestParams getParams(String url) {
		RequestParams rp = new RequestParams();
		// Everything after the first '?' is kept; without a '?', indexOf gives -1 and substring(0)
		// keeps the whole string. For "path?a=1&b=x=y&c" the loop adds a="1", b="x=y" (the split
		// limit of 2 keeps later '=' signs in the value) and c="".
		int indx = url.indexOf("?");
		url = url.substring(indx + 1);
		String[] pl = url.split("&");
		int lenght = pl.length;
		for (int i = 0; i < lenght; i++) {
			String[] p = pl[i].split("=", 2);
			rp.addBodyParameter(p[0], p.length > 1 ? p[1] : "");
		}
		return rp;
	}
}
