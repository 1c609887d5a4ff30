/*
 * ViewPager that turns pages on its own using a timer. MyTimer drives a Handler whose messages
 * each move forward one page, wrapping to the first page, but only while the stored scroll state
 * is idle. setAdapter records the page count and starts the timer when there are pages; start,
 * stop and onDestroy hand off to the timer. Scroll-state changes are passed to an optional
 * IOnPageSelected.
 */
package cn.norrozo.rrt.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;

public class CircleIndicatorViewPager extends IndicatorViewPager {

	private MyTimer myTimer;

	private IOnPageSelected pageSelected;
	private int count;
	private int mCurrentState = ViewPager.SCROLL_STATE_IDLE;
	/**
	 * The interval defaults to 5000 ms; setTime affects only later start or setAdapter calls.
	 */
	private long time = 5 * 1000;

	public CircleIndicatorViewPager(Context context) {
		super(context);
		initCompent();
	}

	public CircleIndicatorViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		initCompent();
	}
	
	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	private void initCompent() {
		myTimer = new MyTimer(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// With count 3 and page 2 shown, the index becomes 3, reaches count and wraps to
				// 0.
				if(getCurrentState() == ViewPager.SCROLL_STATE_IDLE){
					int currentIndex = getCurrentItem();
					currentIndex++;
					if(currentIndex >= count){
						currentIndex = 0;
					}
					// false jumps straight to the page without the smooth scroll animation.
					setCurrentItem(currentIndex,false);
				}
			}
		});
		setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				if(pageSelected != null){
					pageSelected.pageSelected(state);
				}
			}
		});
	}

	public void start() {
		myTimer.startTimer(time);
	}

	public void stop() {
		myTimer.stopTimer();
	}
	
	@Override
	public void setAdapter(PagerAdapter adapter) {
		super.setAdapter(adapter);
		// The count is read once here and used for wraparound until setAdapter is called again.
		count = adapter.getCount();
		if(count > 0)
			myTimer.startTimer(time);
	}
	
	public void onDestroy(){
		myTimer.onDestory();
	}
	
	public void setPageSelected(IOnPageSelected pageSelected){
		this.pageSelected = pageSelected;
	}
	
	public IOnPageSelected getPageSelected(){
		return pageSelected;
	}
	public interface IOnPageSelected{
		public void pageSelected(int currentState);
	}
	
	/**
	 * The handler reads this state. Only setCurrentState changes it in this class, and its default
	 * of idle lets the pages advance.
	 */
	public int getCurrentState(){
		return mCurrentState;
	}
	
	public void setCurrentState(int currentState){
		this.mCurrentState = currentState;
	}
}
