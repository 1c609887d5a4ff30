package cn.norrozo.rrt.interfaces;

/**
 * 开始时的监听事件;
 * 
 */
public interface OnUltimateBeginListener
{
	/**
	 * 方法:开始后的监听; 功能:
	 */
	public void onUltimateBegin();

}
