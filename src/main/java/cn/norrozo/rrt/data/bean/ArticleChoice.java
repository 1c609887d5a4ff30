/*
 * Pairs a list of article categories with a list of privacy options.
 */
package cn.norrozo.rrt.data.bean;

import java.util.List;

public class ArticleChoice extends LogItem {
	public List<ArticleColumn> archiveCategories;
	public List<ArticlePrivacyVM> articlePrivacys;
}
