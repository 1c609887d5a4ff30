/*
 * Keeps the signed-in user in a static field backed by XmlCache, stored as a JSON string under a
 * key built from this class's name. The first read loads lazily from the cache. When nothing is
 * stored, an invalid placeholder user is returned instead of null.
 */
package cn.norrozo.rrt.ui;

import android.text.TextUtils;

import cn.norrozo.rrt.data.bean.UserModel;
import cn.norrozo.rrt.utils.JasonParsons;
import cn.norrozo.rrt.utils.cache.XmlCache;

public final class UserManager{
	private UserManager(){}

	private static UserModel signedInUser;

	public static UserModel getSignedInUser(){
		if(signedInUser==null){
			signedInUser=readUser();
		}
		return signedInUser;
	}

	public static void writeUser(UserModel user){
		// The field is set before persisting, so later getSignedInUser calls see the new user
		// without reading the cache.
		signedInUser=user;
		String key= UserManager.class.getName()+".key";
		String value= JasonParsons.parseToString(user);
		XmlCache.getInstance().putString(key,value);
	}

	public static void writeInvalidUser(){
		writeUser(UserModel.Companion.generateInvalidInstance());
	}

	public static UserModel readUser(){
		String key= UserManager.class.getName()+".key";
		String value=XmlCache.getInstance().getString(key);
		UserModel userModel= UserModel.Companion.generateInvalidInstance();
		// An empty or missing cache value keeps the invalid placeholder, so callers such as
		// isMyself get a model instead of null.
		if(!TextUtils.isEmpty(value)){
			userModel= JasonParsons.parseToObject(value, UserModel.class);
		}
		return userModel;
	}

	public static boolean isMyself(long userId){
		return userId==getSignedInUser().getId();
	}
}
