/*
 * Class article record with its attachments, praise list and nested comments. Equality and hash
 * use archiveId only and dereference it, so an instance without archiveId throws
 * NullPointerException in equals, hashCode or when added to a hash set.
 */
package cn.norrozo.rrt.data.bean;

import java.util.List;

public class ClassArchive extends LogItem {
	public String shareUrl;
	public String praiseType;
	public int praiseCount;
	public List<String> attachments;
	public List<ClassDynamicPraise> praise;
	public String archiveTitle;
	public String extObjectId;
	public String archiveId;
	public long userId;
	public String userName;
	public String praiseObjectId;
	public String pubTime;
	public String logId;
	public String archiveText_Deputy;
	public String archiveText;
	public boolean isPraise;
	public ClassDynamicCommentWrap comments;

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		ClassArchive that = (ClassArchive) o;

		return archiveId.equals(that.archiveId);
	}

	@Override
	public int hashCode() {
		return archiveId.hashCode();
	}
}
