/*
 * Builds and shows an Android Dialog lazily from a layout that a subclass chooses. Each
 * constructor stores the context and size, then calls initLayout so the subclass can set
 * layoutResource, gravity or padding. On the first showDialog the view is inflated, filled by
 * loadingDialog, wrapped in a Dialog with the chosen style, and sized and placed before the
 * dialogWindow hook runs. The Dialog is cached in mDialog and reused until dismissDialog cancels
 * it and clears the field, so the next show rebuilds everything. The context is cast to Activity,
 * so it must be one.
 */
package cn.norrozo.rrt.ui.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import cn.norrozo.v1.ui.R;

public abstract class BaseDialog
{
	protected Context      context;

	protected Dialog mDialog;

	protected DialogInterface.OnDismissListener onDismissListener;

	protected DialogInterface.OnCancelListener onCancelListener;

	protected DisplayMetrics dm;

	protected int gravity = Gravity.CENTER;
	protected int width;
	protected int height;
	/**
	 * -1 means no window animation is applied.
	 */
	protected int animas  = -1;
	protected int style   = R.style.choice_progress_dialog_style;

	protected View footerView;
	protected boolean isOnTouchOutside = false;

	/**
	 * -1 means no layout resource, so footerView is used as the content instead.
	 */
	protected int layoutResource = -1;

	public BaseDialog(Context context)
	{
		this.context = context;

		// 取得设备分辨率
		dm = context.getResources().getDisplayMetrics();

		// Default width is 80% of the screen, e.g. 1080 px gives 864; height stays 0 so the window
		// keeps its own height.
		width = (int) (dm.widthPixels * 0.8);

		// Runs before the subclass constructor body, so initLayout sees only fields set here.
		initLayout();
	}

	/**
	 * dm stays null on this path; a width or height of 0 leaves the window's own value.
	 */
	public BaseDialog(Context context, int width, int height)
	{
		this.context = context;
		this.width = width;
		this.height = height;

		initLayout();
	}

	public int getAnimas()
	{
		return animas;
	}

	public boolean isShowing()
	{
		return null == mDialog ? false : mDialog.isShowing();
	}

	public void setAnimas(int animas)
	{
		this.animas = animas;
	}

	public int getGravity()
	{
		return gravity;
	}

	public void setGravity(int gravity)
	{
		this.gravity = gravity;
	}

	public int getWidth()
	{
		return width;
	}

	public void setWidth(int width)
	{
		this.width = width;
	}

	public int getHeight()
	{
		return height;
	}

	public void setHeight(int height)
	{
		this.height = height;
	}

	public void setStyle(int style)
	{
		this.style = style;
	}

	public void setOnTouchOutside(boolean isOnTouchOutside)
	{
		this.isOnTouchOutside = isOnTouchOutside;
	}

	protected abstract void initLayout();

	protected abstract void loadingDialog(View view);

	protected abstract void dialogWindow(Window window);

	public void showDialog()
	{
		// Returns before building anything while the activity is finishing.
		if (((Activity) context).isFinishing())
		{
			return;
		}

		if (null == mDialog)
		{
			// 填充对话框的布局
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// Neither source is set, so there is no view to show.
			if (layoutResource == -1 && footerView == null)
			{
				throw new NullPointerException("dialog中缺少布局资源文件!");
			}

			View view;
			if (layoutResource != -1)
			{
				view = inflater.inflate(layoutResource, null);
			}
			else
			{
				view = footerView;
			}

			// The view is filled before it becomes the dialog content.
			this.loadingDialog(view);
			mDialog = new Dialog(context, style);

			// 设置布局
			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			mDialog.setContentView(view, layoutParams);
			mDialog.setCancelable(true);
			mDialog.setCanceledOnTouchOutside(isOnTouchOutside);

			// 设置窗口的相关属性
			Window dialogWindow = mDialog.getWindow();
			dialogWindow.setGravity(gravity);
			if (animas != -1)
			{
				dialogWindow.setWindowAnimations(animas); // 添加动画
			}

			WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值

			// Zero means keep the window's existing dimension.
			if (width != 0)
			{
				lp.width = width;
			}

			if (height != 0)
			{
				lp.height = height;
			}

			dialogWindow.setAttributes(lp);

			dialogWindow.setBackgroundDrawableResource(R.drawable.transparent_white);

			dialogWindow(dialogWindow);

			// The dismiss listener is attached only when the dialog is built, so setting it later
			// takes effect only after a rebuild.
			if (null != onDismissListener)
			{
				mDialog.setOnDismissListener(onDismissListener);
			}
		}

		// Unlike the dismiss listener, this is reapplied on every show.
		if (null != onCancelListener)
		{
			mDialog.setOnCancelListener(onCancelListener);
		}

		// 显示对话框
		if (null != context && false == ((Activity) context).isFinishing())
		{
			if (null != mDialog && false == this.mDialog.isShowing())
			{
				mDialog.show();
			}

		}
	}

	/**
	 * <br> 函数名称：dismissDialog
	 * <br> 功能简述：关闭
	 */
	public void dismissDialog()
	{
		// Acts only while the dialog is showing; cancel() also dismisses it. Clearing mDialog
		// makes the next showDialog inflate again and call loadingDialog again.
		if (null != context && false == ((Activity) context).isDestroyed())
		{
			if (null != mDialog && true == this.mDialog.isShowing())
			{
				mDialog.cancel();
				this.mDialog = null;
			}
		}
	}

	public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener)
	{
		this.onDismissListener = onDismissListener;
	}

	public void setOnCancelListener(DialogInterface.OnCancelListener onCancelListener)
	{
		this.onCancelListener = onCancelListener;
	}
}
