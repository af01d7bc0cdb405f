package com.ralrebex.hdty.adapter;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrebex.hdty.R;
import com.ralrebex.hdty.model.Comment;
import com.ralrebex.hdty.model.Comments;
import com.ralrebex.hdty.util.ImageUtil;

/** Rows of comments (or weibo posts): head, text, date and source, and the post replied to. */
public class CommentAdapter extends BaseAdapter {
	private Activity activity;
	private Handler handler;
	private Comments comments;

	public CommentAdapter(Activity activity, Handler handler, Comments comments) {
		this.activity = activity;
		this.handler = handler;
		this.comments = comments;
	}

	public void clear() {
		comments.commentList.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return comments.commentList.size();
	}

	@Override
	public Object getItem(int position) {
		return comments.commentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.comment_item, null);
		}
		Comment comment = comments.commentList.get(position);
		ImageView head = (ImageView) convertView.findViewById(R.id.imageview_comment_item_head);
		TextView content = (TextView) convertView.findViewById(R.id.textview_comment_item_content);
		TextView dateAndSource = (TextView) convertView.findViewById(R.id.textview_comment_item_date_and_source);
		View reply = convertView.findViewById(R.id.linearlayout_comment_item_reply);
		TextView replyContent = (TextView) convertView.findViewById(R.id.textview_comment_item_reply_content);
		if (comment.content == null) {
			// the placeholder row of a page with no tags
			convertView.setVisibility(View.INVISIBLE);
			return convertView;
		}
		convertView.setVisibility(View.VISIBLE);
		content.setText(comment.content);
		dateAndSource.setText(comment.date + "  " + comment.source);
		// The default picture shows until this comment's head loads; an empty headImg keeps it, and
		// a load still running for the row's previous comment no longer lands here.
		ImageUtil.getInstance().setImage(R.drawable.bg_default_picture, activity, handler, head, comment.headImg);
		if (comment.replyContent != null && comment.replyContent.length() > 0) {
			reply.setVisibility(View.VISIBLE);
			replyContent.setText(comment.replyContent);
		} else {
			reply.setVisibility(View.GONE);
		}
		return convertView;
	}
}
