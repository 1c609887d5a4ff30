/*
 * Serializable response shape with a result flag, a message and an Item carrying lists of article
 * categories and privacy statuses, each an id and name pair; Wrap holds only a result flag.
 */
package cn.norrozo.rrt.data.bean;

import java.io.Serializable;
import java.util.List;

public class ArticleSetting implements Serializable{
	public boolean Result;
	public String Message;
	public Item Item;

	public static class Wrap{
		public boolean Result;
	}

	public static class Item{
		public List<ArticleCategories> ArticleCategories;
		public List<PrivacyStatus> PrivacyStatus;
	}

	public static class ArticleCategories{
		public long CategoryId;
		public String CategoryName;
	}

	public static class PrivacyStatus{
		public long Id;
		public String Name;
	}
}
