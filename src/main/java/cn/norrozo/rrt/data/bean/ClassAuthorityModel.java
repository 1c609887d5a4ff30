/*
 * Permission record identified by authId, which alone drives equals and hashCode; the one-argument
 * constructor builds an instance holding just that id, enough to match by equals.
 */
package cn.norrozo.rrt.data.bean;

import java.io.Serializable;
import java.util.List;

public class ClassAuthorityModel extends LogItem {
	private static final long serialVersionUID = 1L;
	public long authId;
	public String authName;
	public String authDes;
	public boolean isOwn;

	/**
	 * An inner, non-static class, so creating one needs an enclosing ClassAuthorityModel instance;
	 * it holds a result code and a permission list.
	 */
	public class ClassAuthorityResult implements Serializable {
		public int result;
		public List<ClassAuthorityModel> items;

	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		ClassAuthorityModel that = (ClassAuthorityModel) o;

		return authId == that.authId;
	}

	@Override
	public int hashCode() {
		return (int) (authId ^ (authId >>> 32));
	}

	public ClassAuthorityModel(){}

	public ClassAuthorityModel(long authId){
		this.authId = authId;
	}
}
