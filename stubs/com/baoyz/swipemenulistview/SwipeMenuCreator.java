// Stand-in for SwipeMenuListView's menu factory (com.baoyz.swipemenulistview, not served by any
// registry): fills the swipe menu of a row of the given view type.
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
