package cn.norrozo.rrt.interfaces;

import cn.norrozo.rrt.data.bean.BaseImageText;

/**
 * Callback for each item whose position changed after a drag swap.
 */
public interface DragItemMoveChangeListener

{
	/**
	 * 方法描述：当交换完之后位置发生变化的item，会在此发生回调
	 * @return void
	 * @param changePosition 发生变化位置的位置
	 * @param changedItem 发生位置后的对象(按照实际项目中item所对应的项目对象)
	 */
	void onItemMoveChanged(int changePosition, BaseImageText changedItem);

}
