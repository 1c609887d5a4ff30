/*
 * Identifies one user covered by a payment, together with that user's school, class and role.
 */
package cn.norrozo.rrt.data.bean.pay;

import java.io.Serializable;

public class PayUserModel implements Serializable {
	private static final long serialVersionUID = 1L;

	public long SchoolId;
	public long ClassId;
	public long UserId;
	public String UserName;
	public String SchoolName;
	public String ClassAlias;
	public int UserRole;

}
