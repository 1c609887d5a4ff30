/*
 * Builds a serializable user record from a JSON string, copying only the keys that are present and
 * leaving every other field at its default.
 */
package cn.norrozo.rrt.data.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class User implements Serializable {
	private static final long serialVersionUID = 1L;
	public int Integral;
	public String ThirdAccount;
	public long UserId;
	public String UserFace;
	public String UserName;
	public String rrtUserId;

	/**
	 * Returns null for a null argument, for text that is not valid JSON, or when a present key has
	 * the wrong type. The JSON key UserId fills rrtUserId, while QKXBUserId fills UserId.
	 */
	public static User getUserForJson(String userJson) {
		if (userJson == null)
			return null;
		User user = new User();
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(userJson);
			if (jsonObject.has("Integral"))
				user.Integral = jsonObject.getInt("Integral");
			if (jsonObject.has("QKXBUserId"))
				user.UserId = jsonObject.getLong("QKXBUserId");
			if (jsonObject.has("UserFace"))
				user.UserFace = jsonObject.getString("UserFace");
			if (jsonObject.has("UserName"))
				user.UserName = jsonObject.getString("UserName");
			if (jsonObject.has("UserId"))
				user.rrtUserId = jsonObject.getString("UserId");
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return user;
	}
}
