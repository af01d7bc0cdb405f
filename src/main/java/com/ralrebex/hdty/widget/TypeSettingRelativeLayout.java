package com.ralrebex.hdty.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrebex.hdty.R;
import com.ralrebex.hdty.model.Content_Channel;
import com.ralrebex.hdty.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays out the body of an article (Content_Channel.body) one part under the other: text
 * paragraphs and pictures sized to the width. Pictures are loaded only when they come near the
 * visible window of the enclosing scroll view, whose position the host passes with setScrollY
 * (this layout does not scroll itself), and not while loading is paused.
 */
public class TypeSettingRelativeLayout extends RelativeLayout {

	private int topOffset;
	private int windowY;
	private boolean pausePicLoad;
	private final List<Picture> pictures = new ArrayList<Picture>();

	private static class Picture {
		ImageView view;
		String url;
		int width;
		int height;
		boolean loaded;
	}

	public TypeSettingRelativeLayout(Context context) {
		super(context);
	}

	/** Height of what stands above this layout inside the scroll view. */
	public void setTopOffset(int offset) {
		topOffset = offset;
	}

	/** Scroll position of the enclosing scroll view; only recorded, it does not scroll this view. */
	@Override
	public void setScrollY(int y) {
		windowY = y;
	}

	public void setPausePicLoad(boolean pause) {
		pausePicLoad = pause;
		if (!pause) {
			refreshView();
		}
	}

	public void setContent(Content_Channel content) {
		removeAllViews();
		pictures.clear();
		int padding = getResources().getDimensionPixelSize(R.dimen.tag_label_margin);
		int width = getResources().getDisplayMetrics().widthPixels - 2 * padding;
		int previousId = 0;
		for (Content_Channel.Part part : content.body) {
			View view;
			LayoutParams params;
			if (part.isPicture()) {
				Picture picture = new Picture();
				picture.view = new ImageView(getContext());
				picture.view.setScaleType(ImageView.ScaleType.FIT_XY);
				picture.view.setImageResource(R.drawable.bg_default_picture);
				picture.url = part.value;
				picture.width = width;
				picture.height = part.width > 0 ? width * part.height / part.width : width * 3 / 4;
				pictures.add(picture);
				view = picture.view;
				params = new LayoutParams(picture.width, picture.height);
			} else {
				TextView text = new TextView(getContext());
				text.setText(part.value);
				text.setTextColor(Color.DKGRAY);
				text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				text.setLineSpacing(0, 1.3f);
				view = text;
				params = new LayoutParams(width, LayoutParams.WRAP_CONTENT);
			}
			params.leftMargin = padding;
			params.topMargin = padding;
			if (previousId != 0) {
				params.addRule(RelativeLayout.BELOW, previousId);
			}
			view.setId(View.generateViewId());
			addView(view, params);
			previousId = view.getId();
		}
		post(new Runnable() {
			@Override
			public void run() {
				refreshView();
			}
		});
	}

	/** Loads the pictures that lie within a screen's height of the visible window. */
	public void refreshView() {
		if (pausePicLoad) {
			return;
		}
		int screen = getResources().getDisplayMetrics().heightPixels;
		int from = windowY - topOffset - screen;
		int to = windowY - topOffset + 2 * screen;
		for (Picture picture : pictures) {
			int top = picture.view.getTop();
			if (!picture.loaded && top + picture.height >= from && top <= to) {
				picture.loaded = true;
				ImageUtil.getInstance().setImage((Activity) getContext(), null, picture.view, picture.url,
						picture.width, picture.height);
			}
		}
	}
}
