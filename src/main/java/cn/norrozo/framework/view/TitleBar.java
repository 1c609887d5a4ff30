/*
 * Builds a title bar on RelativeLayout: a back icon on the left, an optional action image on the
 * right, and a centred title. The two-argument constructor reads the text, size, colour and image
 * from the TitleBar styleable attributes, and the other constructors delegate to it. Clicks on the
 * back and action views are forwarded to one optional TitleBarClickListener.
 */
package cn.norrozo.framework.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.norrozo.v1.ui.R;

public class TitleBar extends RelativeLayout {

	private Drawable actionImage;
	private String titleText;
	private float titleTextSize;
	private int titleTextColor;

	private ImageView back;
	private ImageView action;
	private TextView title;

	private RelativeLayout.LayoutParams mLeftParams;
	private RelativeLayout.LayoutParams mRightParams;
	private RelativeLayout.LayoutParams mTitlepParams;

	private TitleBarClickListener titleBarClickListener;

	public TitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(0xff78cc41);
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TitleBar);

		titleText = ta.getString(R.styleable.TitleBar_barTitle);

		// The default size is 10sp converted to pixels, so titleTextSize is always in px. It is
		// later applied with COMPLEX_UNIT_PX so that it is not scaled a second time.
		titleTextSize = ta.getDimensionPixelSize(R.styleable.TitleBar_barTitleSize, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, context.getResources().getDisplayMetrics()));
		titleTextColor = ta.getColor(R.styleable.TitleBar_barTitleTextColor, 0xffffffff);

		actionImage = ta.getDrawable(R.styleable.TitleBar_barActionImage);

		// Called only after every attribute has been read, because the TypedArray must not be used
		// once recycled.
		ta.recycle();

		back = new ImageView(context);
		title = new TextView(context);
		action = new ImageView(context);

		back.setImageResource(R.drawable.back);
		back.setPadding(20, 5, 10, 5);
		back.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// With no barTitle attribute, the TextView keeps empty text.
		if (titleText != null) {
			title.setText(titleText);
		}
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
		title.setTextColor(titleTextColor);
		if (actionImage != null) {
			action.setImageDrawable(actionImage);
		}
		action.setPadding(10, 5, 10, 5);
		action.setScaleType(ImageView.ScaleType.FIT_CENTER);

		mLeftParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		mLeftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		this.addView(back, mLeftParams);
		mRightParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		mRightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		this.addView(action, mRightParams);
		mTitlepParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		mTitlepParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		this.addView(title, mTitlepParams);
		// The listener field is read at click time, so a listener set after construction still
		// takes effect; with no listener set, clicks do nothing.
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (titleBarClickListener != null) {
					titleBarClickListener.onBackClick();
				}
			}
		});
		action.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (titleBarClickListener != null) {
					titleBarClickListener.onActionClick();
				}
			}
		});
	}

	public TitleBar(Context context, AttributeSet attrs, int defStyle) {
		// defStyle is ignored; only attrs are applied.
		this(context, attrs);
	}

	public TitleBar(Context context) {
		// With null attrs, the styled attributes yield their defaults: no title, no action image,
		// 10sp white text.
		this(context, null);
	}

	/**
	 * Takes the View visibility constants, such as GONE, which also removes the icon's space from
	 * the layout.
	 */
	public void setActionVisibility(int visibility) {
		action.setVisibility(visibility);

	}

	public void setBackVisibility(int visibility) {
		back.setVisibility(visibility);
	}

	public void setOnTitleBarClickListener(TitleBarClickListener titleBarClickListener) {
		this.titleBarClickListener = titleBarClickListener;
	}

	public interface TitleBarClickListener {
		public void onBackClick();

		public void onActionClick();
	}
}
