package cn.norrozo.rrt.utils.cache;

import java.io.Serializable;

/**
 * Subclasses define how they persist themselves through save.
 */
public abstract class CacheModel implements Serializable {
	
	public abstract <T> void save();
	
	/**
	 * 加载对象
	 * @param cls 对象类
	 * @return 对象实例
	 */
	public static <T> T load(Class<T> cls) {
		return null;
	}
	
}
