/*
 * Shows six guide images in a swipeable pager with a circle indicator, in one of two modes chosen
 * by the INTENT_PARAMS_CLASS extra. With a target class, back is swallowed and a close button
 * appears only on the last page; tapping it stores the current version code and starts that class
 * with the passed "bundle". Without a target, a tap that does not move finishes the screen with
 * RESULT_OK, so a caller started for a result learns the guide was seen.
 */
package cn.norrozo.rrt.ui.auth;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import cn.norrozo.rrt.ui.widget.CircleFlowIndicator;
import cn.norrozo.rrt.ui.widget.IndicatorViewPager;
import cn.norrozo.rrt.utils.Tools;
import cn.norrozo.rrt.utils.sharedpreferences.ShareValueUtils;
import cn.norrozo.v1.ui.R;

public class GuidingActivity extends FragmentActivity {

	/**
	 * Extra key holding the Class to start when the guide is closed; its absence selects the
	 * tap-to-finish mode.
	 */
	public static final String INTENT_PARAMS_CLASS = "intent_class";

	MyAdapter mAdapter;
	IndicatorViewPager viewpager;
	CircleFlowIndicator indic;
	ImageButton closeButton;
	/**
	 * Set on any ACTION_MOVE and cleared at the end of each gesture, so it tells a tap from a
	 * swipe.
	 */
	private boolean isMove;
	/**
	 * Passed on unchanged under "bundle" to the activity started by goToMainScreen.
	 */
	private Bundle bundle; //传递Intent时不要忘记传递
	private Class<?> intentClass; //传递Intent时不要忘记传递至所要跳转的Activity

	/**
	 * Page order follows this array; its length sets the page count, the indicator's dot count and
	 * the last-page index (5).
	 */
	private static final int[] images = new int[] { R.drawable.navigation1,
			R.drawable.navigation2, R.drawable.navigation4_2,
			R.drawable.navigation3, R.drawable.navigation4,
			R.drawable.navigation5 };

	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.navigation_screen);
		init();
		initView();
	}
	
	public void init(){
		Intent intent = getIntent();
		intentClass = (Class<?>) intent.getSerializableExtra(INTENT_PARAMS_CLASS);
		if (intent != null && intent.hasExtra("bundle"))
			bundle = intent.getBundleExtra("bundle");
			
	}

	public void initView() {
		closeButton = (ImageButton) findViewById(R.id.close_button);
		closeButton.setVisibility(View.GONE);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Records the running version code through ShareValueUtils before leaving the
				// guide.
				ShareValueUtils.putShowNavigationCode(GuidingActivity.this,
						Tools.getPackageInfo(GuidingActivity.this).versionCode);
				goToMainScreen();
			}
		});

		mAdapter = new MyAdapter(getSupportFragmentManager());
		viewpager = (IndicatorViewPager) findViewById(R.id.viewpager);
		viewpager.setAdapter(mAdapter);
		viewpager.setCurrentItem(0);

		indic = (CircleFlowIndicator) findViewById(R.id.view_flow_indic);
		viewpager.setFlowIndicator(indic);
		indic.setCount(images.length);
		viewpager.setOnPageChangeListener(new PageChangeListener());
		
		// The tap listener is added only in the no-target mode; in target mode leaving is through
		// the close button.
		if(intentClass == null){
			viewpager.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_MOVE){
						isMove = true;
					} else if(event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP){
						// An UP or CANCEL with no MOVE since the last reset counts as a tap, so
						// even a cancelled touch finishes the screen.
						if(!isMove){
							setResult(RESULT_OK);
							GuidingActivity.this.finish();
						}
						isMove = false;
					}
					// Returning false leaves the event to the pager, so swipes still turn pages.
					return false;
				}
			});		
		}
		
	}
	
	private void goToMainScreen(){
		Intent intent = new Intent();
		intent.setClass(this, intentClass);
		intent.putExtra("bundle", bundle);
		startActivity(intent);
        // Called after startActivity so the fade/hold animation applies to the switch to the
        // target.
        finish();
        overridePendingTransition(R.anim.fade, R.anim.hold);		
	}
	
	@Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
		// In target mode the back key is consumed, so the guide can only be left through the close
		// button.
		if (keyCode == KeyEvent.KEYCODE_BACK && intentClass != null) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	 }	

	class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// The close button shows only on the last page and only in target mode; any other page
			// hides it again.
			if (position == images.length - 1) {
				if(intentClass != null){
					closeButton.setVisibility(View.VISIBLE);
				}
			} else {
				closeButton.setVisibility(View.GONE);
			}
		}

	}

	public static class MyAdapter extends FragmentPagerAdapter {
		public MyAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return images.length;
		}

		@Override
		public Fragment getItem(int position) {
			return ImageFragment.newInstance(position);
		}
	}

	public static class ImageFragment extends Fragment {
		int mNum;

		static ImageFragment newInstance(int num) {
			ImageFragment f = new ImageFragment();
			Bundle args = new Bundle();
			args.putInt("num", num);
			f.setArguments(args);
			return f;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Falls back to page 1 when the fragment has no arguments.
			mNum = getArguments() != null ? getArguments().getInt("num") : 1;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
								 Bundle savedInstanceState) {
			View v = inflater.inflate(R.layout.fragment_pager_image, container, false);
			View tv = v.findViewById(R.id.image);
			((ImageView) tv).setImageResource(images[mNum]);
			return v;
		}
	}

}
