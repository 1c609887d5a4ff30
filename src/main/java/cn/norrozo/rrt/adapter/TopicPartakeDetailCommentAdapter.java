/*
 * Lists CommentModel items as single EmojiconTextView rows. Each row is rendered as colored HTML,
 * "author : body" or, for replies, "author 回复 target : body", built the same way as the comment
 * lines of TopicDetailAdapter.
 */
package cn.norrozo.rrt.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.norrozo.rrt.data.bean.CommentModel;
import cn.norrozo.rrt.utils.DipAndPx;
import cn.norrozo.rrt.utils.TextUtils;
import cn.norrozo.v1.ui.R;

import com.emojicon.EmojiconTextView;

import java.util.List;

@SuppressLint("StringFormatMatches")
public class TopicPartakeDetailCommentAdapter extends BaseAdapter<CommentModel> {
	public TopicPartakeDetailCommentAdapter(Context context, List<CommentModel> list) {
		super(context, list);
	}
	@Override
	public View getViews(int position, View convertView, ViewGroup parent) {
		// The row view is the text view itself, created with a 15dp left padding, so no ViewHolder
		// is needed and a recycled view is cast straight back to TextView.
		if (convertView ==null) {
			EmojiconTextView et = new EmojiconTextView(context);
			et.setPadding(DipAndPx.dip2px(context, 15), 0, 0, 0);
			convertView = et;			
		}
		final CommentModel topicDetail = list.get(position);
		CreateCommentView(((TextView) convertView), topicDetail);
		return convertView;
	}
	private void CreateCommentView(TextView convertView, final CommentModel topicDetail) {
		TextView commentText = convertView;
		commentText.setTextColor(context.getResources().getColor(R.color.atcontentcolor)); // 设置文字的颜色
		String author = "<font color='#469aac'>" + topicDetail.Author + "</font>";// 设置发表人的字体颜色
		String content = topicDetail.Body;
		// A leading "@name" is dropped from the body. Later occurrences of it are kept.
		if (!TextUtils.isEmptyString(content)
				&& content.indexOf("@" + topicDetail.ToUserDisplayName) == 0) {
			content = content.substring(("@" + topicDetail.ToUserDisplayName).length());
		}
		String con = " : ";
		String tobeauthor = "<font color='#469aac'>" + topicDetail.ToUserDisplayName + "</font>";// 回复人的字体颜色
		String allResult = null;

		// A nonzero ParentId marks a reply. The result goes through the R.string.html format
		// string before Html.fromHtml parses the font tags.
		if (topicDetail.ParentId != 0) {
			allResult = author + " 回复 " + tobeauthor + con + content;
		} else {
			allResult = author + con + content;
		}
		commentText.setText(Html.fromHtml(String.format(context.getString(R.string.html),
				allResult)));
	}
	

}
