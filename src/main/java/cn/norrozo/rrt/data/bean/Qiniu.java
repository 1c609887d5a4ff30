/*
 * Serializable response with a result flag, a message and an Item holding a file key and an upload
 * token.
 */
package cn.norrozo.rrt.data.bean;

import java.io.Serializable;

public class Qiniu implements Serializable{
	public boolean Result;
	public String Message;
	public Item Item;
	public static class Item implements Serializable{
		public String AeduFileKey;
		public String QiNiuPutToken;
	}
}
