/*
 * Supplies, for each position and item, a layout id and a view type, plus the total number of view
 * types.
 */
package cn.norrozo.framework.view.adapter;

public interface MultiItemTypeSupport<T> {
	public int getLayoutId(int position, T t);

	public int getViewTypeCount();
	
	public int getItemViewType(int position ,T t);
}
