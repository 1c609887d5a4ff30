/*
 * Callback that receives an int reason code together with an untyped result object.
 */
package cn.norrozo.rrt.interfaces;

public interface RequestResultCallBack {
	void onResult(int resultReason,Object data);
}
