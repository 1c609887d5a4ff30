/*
 * Renders the comments under a feed post as single text rows of fixed height. A row reads
 * "author:body", or "author 回复 userName:body" when the comment's UserId differs from the userId
 * given to the constructor.
 */
package cn.norrozo.rrt.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import cn.norrozo.rrt.data.bean.CommentModel;
import cn.norrozo.rrt.utils.DipAndPx;
import cn.norrozo.v1.ui.R;

import java.util.List;

public class DynamicCommentAdapter extends BaseAdapter<CommentModel> {
	private long userId;
	private String userName;
	/**
	 * The row height in pixels for 60dp. It is applied to the text view once, when a row is
	 * inflated.
	 */
	private int width;

	public DynamicCommentAdapter(Context context, List<CommentModel> list, long userId, String userName) {
		super(context, list);
		this.userId = userId;
		this.userName = userName;
		width = DipAndPx.dip2px(context, 60);
	}

	@Override
	public View getViews(int position, View convertView, ViewGroup parent) {
		ViewHodler vHodler;
		if (convertView == null) {
			vHodler = new ViewHodler();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_dynaminc_comment, null);
			vHodler.content = (TextView) convertView.findViewById(R.id.item_dynamic_comment_content);
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, width);
			vHodler.content.setLayoutParams(params);
			convertView.setTag(vHodler);
		} else {
			vHodler = (ViewHodler) convertView.getTag();
		}

		vHodler.content.setText(getText(list.get(position)));
		return convertView;
	}

	/**
	 * Html.fromHtml turns the body's markup into styled text, but string concatenation keeps only
	 * its plain characters.
	 */
	private String getText(CommentModel commentModel) {
		if (commentModel.UserId == userId) {
			return commentModel.Author + ":" + Html.fromHtml(commentModel.Body);
		}
		return commentModel.Author + " 回复 " + userName + ":" + Html.fromHtml(commentModel.Body);
	}

	private class ViewHodler {
		private TextView content;
	}

}
