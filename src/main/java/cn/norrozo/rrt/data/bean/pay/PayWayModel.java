/*
 * Names one payment method by id, and PayWayResult pages them with a count and a total count.
 */
package cn.norrozo.rrt.data.bean.pay;

import java.io.Serializable;
import java.util.List;

public class PayWayModel implements Serializable {

	private static final long serialVersionUID = 1L;

	public long MethodId;
	public String MethodName;

	public class PayWayResult {
		public List<PayWayModel> List;
		public long Count;
		public long TotalCount;
	}
}
