package cn.norrozo.rrt.interfaces;

/**
 * 阅读完成后的监听事件;
 * 
 */
public interface OnReadCompletionListener
{
	/**
	 * 方法:执行完成后的监听; 功能: 参数:
	 */
	public void onReadCompletion();

}
