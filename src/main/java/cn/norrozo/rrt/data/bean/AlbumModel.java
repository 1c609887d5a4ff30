/*
 * Carries one photo album and, in AlbumResult, a page of albums; a placeholder album is marked by
 * the id -1. Equality and hashing look only at AblumId, so albums with equal ids match in sets and
 * lists whatever their other fields hold.
 */
package cn.norrozo.rrt.data.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 相册实体
 *
 */
public class AlbumModel implements Serializable {

	private static final long serialVersionUID = 1L;
	public long AblumId;
	public String AblumName;
	public int PhotoCount;
	public String AblumLink;
	public long ClassId;
	public String DefaultPhotoUrl;
	public String Description;
	public boolean IsSystem;

	public String ClassName;
	public String SchoolClassName;
	public String SchoolName;
	public boolean isSelected;

	public class AlbumResult {
		public int result; //	0：相册列表为空；1：成功；-1：相册ID不正确；-2：非法请求；-100：系统错误
		public int count;
		public int TotalCount;
		public List<AlbumModel> items;
	}

	/** The "create album" cell shown after the albums (id -1). */
	public static AlbumModel iconInstance() {
		AlbumModel model = new AlbumModel();
		model.AblumId = -1;
		return model;
	}

	/**
	 * Any album whose id is -1 counts, not only ones built by iconInstance.
	 */
	public boolean isIconInstance() {
		return AblumId == -1;
	}

	/** Albums are the same when their ids are. */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		return AblumId == ((AlbumModel) o).AblumId;
	}

	@Override
	public int hashCode() {
		// XORs the high and low 32-bit halves of the id, as Long.hashCode does; for example, id 5
		// hashes to 5.
		return (int) (AblumId ^ (AblumId >>> 32));
	}
}
