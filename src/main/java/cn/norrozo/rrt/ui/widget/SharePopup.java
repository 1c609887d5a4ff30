/*
 * Builds a share sheet of four targets laid out in rows of three and sends taps to the social
 * share helper or the clipboard. The constructor creates the ShareTools helper and lays out the
 * grid; init or setShareUrl supplies the title, content, link and image the shares use, so init
 * must run before a target is tapped. Each target view takes its drawable resource id as its view
 * id, which is how onClick tells the targets apart. Every tap, cancel included, ends by dismissing
 * the popup.
 */
package cn.norrozo.rrt.ui.widget;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.norrozo.rrt.ui.BaseActivity;
import cn.norrozo.rrt.utils.DipAndPx;
import cn.norrozo.rrt.utils.ShareTools;
import cn.norrozo.rrt.utils.TextUtils;
import cn.norrozo.rrt.utils.ViewTool;
import cn.norrozo.v1.ui.R;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class SharePopup extends BasePopupPanel implements View.OnClickListener {

	private ShareTools shareTools;
	/**
	 * Parallel to stringRes: entry i gives both the icon and, as view id, the key onClick matches
	 * on.
	 */
	private int[] drawableRes = { R.drawable.share_wx_friend, R.drawable.share_zone,
			R.drawable.share_microblog, R.drawable.copy_link };
	private int[] stringRes = { R.string.share_friend, R.string.share_zone, R.string.share_microblog,
			R.string.copy_link };
	/**
	 * Targets per row; with four targets this gives a row of three and a second row holding the
	 * last one.
	 */
	private int columnNum = 3;
	private Context context;
	private String title;
	private String content;
	private String shareUrl;
	private int imageRes;

	public SharePopup(Context context, View popupPanel, int weight, int heigh,
			int animationStyle) {
		super(popupPanel, weight, heigh, animationStyle, true);
		this.context = context;
		if (shareTools == null) {
			// The context must be a BaseActivity, or this cast throws.
			shareTools = new ShareTools((BaseActivity) context);
		}
		initView();
	}

	public void init(String title, String content, String shareUrl, int drawableRes) {
		// Title and link that TextUtils reports empty are stored as ""; content is kept as given.
		this.title = TextUtils.isEmptyString(title) ? "" : title;
		this.content = content;
		this.shareUrl = TextUtils.isEmptyString(shareUrl) ? "" : shareUrl;
		// imageRes holds a drawable resource id, not a URL, and it is wrapped in UMImage when
		// sharing.
		this.imageRes = drawableRes;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	private void initView() {
		popupPanel.findViewById(R.id.cancel_add).setOnClickListener(this);
		LinearLayout shareLinear = (LinearLayout) popupPanel.findViewById(R.id.share_linear);
		initShareView(shareLinear);
	}

	private void initShareView(LinearLayout shareLinear) {
		int lenght = drawableRes.length;
		int defaultColor = context.getResources().getColor(R.color.text_black);

		int padding = DipAndPx.dip2px(context, 8f);
		int paddingLeft = DipAndPx.dip2px(context, 15f);
		int itemWidth = ViewTool.reckonItemWidth(context, 0, 3, paddingLeft, paddingLeft);
		LinearLayout linearLayout = null;
		for (int i = 0; i < lenght; i++) {
			// A new row opens every columnNum items: with three per row, i = 0 and i = 3 open
			// rows, so items 0 to 2 share the first row and item 3 sits alone in the second.
			if (i % columnNum == 0) {
				linearLayout = new LinearLayout(context);
				linearLayout.setPadding(padding, padding, padding, padding);
				linearLayout.setOrientation(LinearLayout.HORIZONTAL);
				linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
				shareLinear.addView(linearLayout);
			}
			TextView textView = new TextView(context);
			// Reusing the drawable id as the view id gives each target a distinct id that onClick
			// compares against the drawable constants.
			textView.setId(drawableRes[i]);
			textView.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
			textView.setPadding(padding, padding, padding, padding);
			textView.setCompoundDrawablesWithIntrinsicBounds(0, drawableRes[i], 0, 0);
			textView.setCompoundDrawablePadding(DipAndPx.dip2px(context, 10f));
			textView.setGravity(Gravity.CENTER_HORIZONTAL);
			textView.setText(context.getString(stringRes[i]));
			textView.setTextColor(defaultColor);
			textView.setTextSize(14f);
			textView.setOnClickListener(this);
			linearLayout.addView(textView);
		}
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id != R.id.cancel_add) {
			if (id == R.drawable.share_wx_friend) {
				shareTools.directShare(SHARE_MEDIA.WEIXIN_CIRCLE,title, content,
						shareUrl,
						new UMImage(context, imageRes));
			} else if (id == R.drawable.share_zone) {
				shareTools.directShare(SHARE_MEDIA.QZONE, title, content, shareUrl, new UMImage(context, imageRes));
			} else if (id == R.drawable.share_microblog) {
				String.format("title: %s, content: %s, url: %s", title, content, shareUrl);
				shareTools.directShare(SHARE_MEDIA.SINA, title, content, shareUrl,
						new UMImage(context, imageRes));
			}else if(id == R.drawable.copy_link){
				// Copies the link as plain text and confirms with a long toast.
				ClipboardManager c  = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
				c.setText(shareUrl);
				Toast.makeText(context,"已复制链接到剪切板",Toast.LENGTH_LONG).show();
			}
		}
		// Reached for cancel and for every target, so the popup closes after any tap.
		dismiss();
	}
}
