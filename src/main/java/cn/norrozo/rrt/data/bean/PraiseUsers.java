/*
 * Serializable user who praised a post: id, face, picture url and name.
 */
package cn.norrozo.rrt.data.bean;

import java.io.Serializable;

public class PraiseUsers implements Serializable{
	private static final long serialVersionUID = 1L;
	public long UserId;
	public String UserFace;
	public String PictureUrl;
	public String UserName;
}
