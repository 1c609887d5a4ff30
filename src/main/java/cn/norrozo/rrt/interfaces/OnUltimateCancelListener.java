package cn.norrozo.rrt.interfaces;

/**
 * 取消后的监听事件;
 * 
 */
public interface OnUltimateCancelListener
{
	/**
	 * 方法:取消后的监听; 功能:
	 */
	public void onUltimateCancel();

}
