/*
 * Callback for web service requests, given an int reason and an untyped result object.
 */
package cn.norrozo.rrt.interfaces;

public interface RequestWebServiceCallBack {
	public void result(int reason, Object object);
}
