/*
 * Serializable card or prop the user owns, with a count and an image; OwnCardResult carries a
 * status, the card list and a list of card groups.
 */
package cn.norrozo.rrt.data.bean;

import java.io.Serializable;
import java.util.List;

public class OwnCardModel implements Serializable{
	private static final long serialVersionUID = 1L;
	public int PropId;
	public String PropName;
	public int Total;
	public int Type;
	public String ImageUrl;
	
	public class OwnCardResult{
		public int status;
		public List<OwnCardModel> list;
		public List<CardGroupModel> group;
	}
}
