/*
 * Shows a bottom-anchored single-choice list built at runtime from a string array. loadingDialog
 * adds a white vertical block with one tappable row per string and 1 px dividers between them.
 * Below that block it adds a separate red cancel row. Tapping an item reports its index to
 * onItemClickListener and closes the dialog; tapping cancel closes it and notifies
 * onCancelListener.
 */
package cn.norrozo.rrt.ui.widget.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.norrozo.rrt.utils.DensityUtil;
import cn.norrozo.v1.ui.R;

/**
 * <br>类名称：ChoiceDialog
 * <br>功能简述：单选dialog
 */
public class ChoiceDialog extends BaseDialog
{
	protected AdapterView.OnItemClickListener onItemClickListener;
	protected int padding, margin;

	private String[] arrays;

	public String[] getArrays()
	{
		return arrays;
	}

	public void setArrays(String[] arrays)
	{
		this.arrays = arrays;
	}

	public ChoiceDialog(Context context)
	{
		super(context);
	}

	/**
	 * Called from the BaseDialog constructor before arrays is assigned, so it uses only the
	 * context.
	 */
	@Override
	protected void initLayout()
	{
		layoutResource = R.layout.choice_dialog;
		padding = DensityUtil.dip2px(context, 15.0F);
		margin = DensityUtil.dip2px(context, 10.0F);
		gravity = Gravity.BOTTOM;
	}

	public ChoiceDialog(Context context, String[] arrays)
	{
		this(context);
		this.arrays = arrays;
	}

	/**
	 * Uses the explicit width and height instead of the 80% default width.
	 */
	public ChoiceDialog(Context context, String[] arrays, int width, int height)
	{
		super(context, width, height);
		this.arrays = arrays;
	}

	@Override
	protected void loadingDialog(View view)
	{
		LinearLayout contentLinearLayout = view.findViewById(R.id.content_linear);

		// With a null array nothing is added, not even the cancel row.
		if (null != this.arrays)
		{
			LinearLayout layout = new LinearLayout(context);
			LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setLayoutParams(layoutParam);
			layout.setBackgroundResource(R.drawable.shape_white);

			createItemView(layout);
			contentLinearLayout.addView(layout);

			createCancelView(contentLinearLayout);
		}
	}

	/**
	 * 函数名称：createItemView
	 * 功能简述：创建可选择的Item
	 */
	protected void createItemView(LinearLayout _view)
	{
		// An empty array yields an empty white block followed by the cancel row.
		int itemSize = this.arrays.length;
		LinearLayout layout;
		LinearLayout.LayoutParams layoutParam;

		for (int i = 0; i < itemSize; i++)
		{
			layout = new LinearLayout(context);
			layout.setPadding(padding, padding, padding, padding);
			layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layout.setLayoutParams(layoutParam);
			layout.setGravity(Gravity.CENTER);

			// Backgrounds depend on position: a lone row uses the plain selector; with 3 rows they
			// get the top, middle and bottom variants in order.
			if (itemSize == 1)
			{
				layout.setBackgroundResource(R.drawable.selector_color_white_plain);
			}
			else if (i == 0)
			{
				layout.setBackgroundResource(R.drawable.selector_color_white_plain_top);
			}
			else if (i == itemSize - 1)
			{
				layout.setBackgroundResource(R.drawable.selector_color_white_plain_bottom);
			}
			else
			{
				layout.setBackgroundResource(R.drawable.selector_color_white);
			}

			TextView title = new TextView(context);
			LinearLayout.LayoutParams titleParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			title.setLayoutParams(titleParam);
			title.setText(this.arrays[i]);
			title.setTextColor(Color.BLACK);
			title.setTextSize(14);

			// A per-iteration copy that the click lambda can capture.
			final int position = i;

			layout.addView(title);

			final View view = layout;

			layout.setOnClickListener(v ->
			{
				// Without a listener a tap does nothing and the dialog stays open.
				if (onItemClickListener != null)
				{
					// The parent argument is null, and the id equals the position.
					onItemClickListener.onItemClick(null, view, position, position);
					dismissDialog();
				}
			});

			_view.addView(layout);

			// 线
			if (i != itemSize - 1)
			{
				View line = new View(context);
				LinearLayout.LayoutParams lineParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
				line.setLayoutParams(lineParam);
				line.setBackgroundResource(R.color.line_gray);

				_view.addView(line);
			}
		}
	}

	/**
	 * 函数名称：createCancelView
	 * 功能简述：创建取消
	 */
	protected void createCancelView(LinearLayout _view)
	{
		LinearLayout layout = new LinearLayout(context);
		layout.setPadding(padding, padding, padding, padding);
		LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// The same top and bottom margin separates the cancel row from the item block.
		layoutParam.bottomMargin = layoutParam.topMargin = margin;
		layout.setLayoutParams(layoutParam);
		layout.setGravity(Gravity.CENTER);

		layout.setBackgroundResource(R.drawable.selector_color_white_plain);

		TextView title = new TextView(context);
		LinearLayout.LayoutParams titleParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		title.setLayoutParams(titleParam);
		title.setText("取消");
		title.setTextColor(Color.RED);
		title.setTextSize(14);

		layout.addView(title);

		layout.setOnClickListener(v ->
		{
			// The listener is then called directly with null as the dialog argument.
			dismissDialog();
			if (null != onCancelListener)
			{
				onCancelListener.onCancel(null);
			}
		});

		_view.addView(layout);
	}

	public AdapterView.OnItemClickListener getOnItemClickListener()
	{
		return onItemClickListener;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener)
	{
		this.onItemClickListener = onItemClickListener;
	}

	/**
	 * No extra window setup beyond what BaseDialog applies.
	 */
	@Override
	protected void dialogWindow(Window window)
	{
	}
}
