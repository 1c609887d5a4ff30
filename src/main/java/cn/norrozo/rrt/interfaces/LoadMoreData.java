/*
 * A single callback that the implementer provides to fetch the next batch of data.
 */
package cn.norrozo.rrt.interfaces;

public interface LoadMoreData {
	public void loadMore();
}
