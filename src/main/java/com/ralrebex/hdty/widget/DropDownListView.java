/*
 * Header state moves DEFAULT to PULL to RELEASE as onTouchEvent stretches the header's top
 * padding, and a release or tap moves it to LOADING until the caller resets it. The footer keeps
 * its own loading flag, set and cleared by onBottomBegin and onBottomComplete. The view listens to
 * its own scroll events to track scrolled and to trigger auto-load, then forwards every event to
 * the caller's scroll listener.
 */
package com.ralrebex.hdty.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralrebex.hdty.R;

/**
 * A ListView with two optional loaders. Drop-down style: a header row (row 0) that loads older
 * items when pulled down past its height and released, or tapped; the listener's onDropDown runs
 * and the caller ends it with onDropDownComplete, setHeaderStatusNoMoreInfo or
 * setHeaderStatusLoadingFailed. On-bottom style: a footer button that loads the next page (also
 * by itself on reaching the end when auto-load is on); the caller ends it with onBottomComplete.
 */
public class DropDownListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnDropDownListener {
		void onDropDown();
	}

	/**
	 * DEFAULT is idle, PULL is dragged less than the header's height, RELEASE is dragged past it,
	 * LOADING lasts while a load runs; touch handling of the header is skipped while LOADING.
	 */
	private static final int HEADER_DEFAULT = 0;
	private static final int HEADER_PULL = 1;
	private static final int HEADER_RELEASE = 2;
	private static final int HEADER_LOADING = 3;

	/** True once the user has scrolled away from the last row; false again back at the bottom. */
	public boolean scrolled = false;

	private boolean isDropDownStyle = true;
	private boolean isOnBottomStyle = false;
	private boolean isAutoLoadOnBottom = false;
	private boolean hasMore = true;

	private View headerLayout;
	private ImageView headerImage;
	private ProgressBar headerProgressBar;
	private TextView headerText;
	private TextView headerSecondText;
	private int headerStatus = HEADER_DEFAULT;
	/**
	 * Y of the touch-down when the first row was on screen, or -1 when this gesture cannot start a
	 * pull.
	 */
	private float downY = -1;

	private View footerLayout;
	private Button footerButton;
	private ProgressBar footerProgressBar;
	/**
	 * Keeps auto-load in onScroll from firing again while a page is loading.
	 */
	private boolean isOnBottomLoading = false;

	private OnDropDownListener onDropDownListener;
	private OnScrollListener onScrollListener;
	/**
	 * Set on touch-down, move or a touch-driven scroll and cleared on release; onScroll updates
	 * scrolled only while it is true.
	 */
	private boolean touching = false;

	public DropDownListView(Context context) {
		this(context, null);
	}

	public DropDownListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public DropDownListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Attributes are read only when inflated with an AttributeSet; otherwise the field
		// defaults apply: header on, footer off, no auto-load.
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.drop_down_list_attr);
			isDropDownStyle = a.getBoolean(R.styleable.drop_down_list_attr_isDropDownStyle, isDropDownStyle);
			isOnBottomStyle = a.getBoolean(R.styleable.drop_down_list_attr_isOnBottomStyle, isOnBottomStyle);
			isAutoLoadOnBottom = a.getBoolean(R.styleable.drop_down_list_attr_isAutoLoadOnBottom, isAutoLoadOnBottom);
			a.recycle();
		}
		LayoutInflater inflater = LayoutInflater.from(context);
		headerLayout = inflater.inflate(R.layout.drop_down_list_header, this, false);
		headerImage = (ImageView) headerLayout.findViewById(R.id.drop_down_list_header_image);
		headerProgressBar = (ProgressBar) headerLayout.findViewById(R.id.drop_down_list_header_progress_bar);
		headerText = (TextView) headerLayout.findViewById(R.id.drop_down_list_header_default_text);
		headerSecondText = (TextView) headerLayout.findViewById(R.id.drop_down_list_header_second_text);
		// A tap on the header also starts a load, unless one is already running.
		headerLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (headerStatus != HEADER_LOADING) {
					onDropDown();
				}
			}
		});
		footerLayout = inflater.inflate(R.layout.drop_down_list_footer, this, false);
		footerButton = (Button) footerLayout.findViewById(R.id.drop_down_list_footer_button);
		footerProgressBar = (ProgressBar) footerLayout.findViewById(R.id.drop_down_list_footer_progress_bar);
		// Header and footer are inflated in every case, so setDropDownStyle and setOnBottomStyle
		// can add or remove them later; both go in as non-selectable rows.
		if (isDropDownStyle) {
			addHeaderView(headerLayout, null, false);
		}
		if (isOnBottomStyle) {
			addFooterView(footerLayout, null, false);
		}
		// The view is its own scroll listener; the override below stores a caller's listener
		// instead of replacing this one.
		super.setOnScrollListener(this);
	}

	public void setOnDropDownListener(OnDropDownListener listener) {
		onDropDownListener = listener;
	}

	/**
	 * The footer button's click is the bottom loader; auto-load reaches it through performClick,
	 * so this listener runs for taps and automatic loads alike.
	 */
	public void setOnBottomListener(OnClickListener listener) {
		footerButton.setOnClickListener(listener);
	}

	@Override
	public void setOnScrollListener(OnScrollListener listener) {
		onScrollListener = listener;
	}

	public boolean isDropDownStyle() {
		return isDropDownStyle;
	}

	public void setDropDownStyle(boolean dropDownStyle) {
		// Returning when nothing changes keeps the header or footer from being added or removed
		// twice.
		if (isDropDownStyle == dropDownStyle) {
			return;
		}
		isDropDownStyle = dropDownStyle;
		if (dropDownStyle) {
			addHeaderView(headerLayout, null, false);
		} else {
			removeHeaderView(headerLayout);
		}
	}

	public boolean isOnBottomStyle() {
		return isOnBottomStyle;
	}

	public void setOnBottomStyle(boolean onBottomStyle) {
		if (isOnBottomStyle == onBottomStyle) {
			return;
		}
		isOnBottomStyle = onBottomStyle;
		if (onBottomStyle) {
			addFooterView(footerLayout, null, false);
		} else {
			removeFooterView(footerLayout);
		}
	}

	public void setAutoLoadOnBottom(boolean autoLoadOnBottom) {
		isAutoLoadOnBottom = autoLoadOnBottom;
	}

	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}

	/** Starts a drop-down load: the header shows loading and the listener runs. */
	public void onDropDown() {
		// Does nothing unless drop-down style is on and a listener is set.
		if (isDropDownStyle && onDropDownListener != null) {
			setHeaderStatus(HEADER_LOADING);
			onDropDownListener.onDropDown();
		}
	}

	public void onDropDownComplete() {
		setHeaderStatus(HEADER_DEFAULT);
	}

	/**
	 * setHeaderStatus resets the text to the default, so the message is set after it.
	 */
	public void setHeaderStatusLoadingFailed() {
		setHeaderStatus(HEADER_DEFAULT);
		headerText.setText(R.string.drop_down_list_header_loading_failed);
	}

	public void setHeaderStatusNoMoreInfo() {
		setHeaderStatus(HEADER_DEFAULT);
		headerText.setText(R.string.drop_down_list_header_no_more_text);
	}

	/** Starts an on-bottom load, as a tap on the footer does. */
	public void onBottomBegin() {
		isOnBottomLoading = true;
		footerProgressBar.setVisibility(View.VISIBLE);
		footerButton.setText(R.string.drop_down_list_header_loading_text);
		footerButton.setEnabled(false);
	}

	public void onBottomComplete() {
		isOnBottomLoading = false;
		footerProgressBar.setVisibility(View.GONE);
		// The button stays enabled only if setHasMore last said there is more; otherwise it shows
		// the no-more text and ignores taps.
		footerButton.setEnabled(hasMore);
		footerButton.setText(hasMore ? R.string.drop_down_list_header_default_text : R.string.drop_down_list_header_no_more_text);
	}

	private void setHeaderStatus(int status) {
		headerStatus = status;
		headerProgressBar.setVisibility(status == HEADER_LOADING ? View.VISIBLE : View.GONE);
		headerImage.setVisibility(status == HEADER_PULL || status == HEADER_RELEASE ? View.VISIBLE : View.GONE);
		headerSecondText.setVisibility(View.GONE);
		switch (status) {
		case HEADER_PULL:
			headerText.setText(R.string.drop_down_list_header_pull_text);
			break;
		case HEADER_RELEASE:
			headerText.setText(R.string.drop_down_list_header_release_text);
			break;
		case HEADER_LOADING:
			headerText.setText(R.string.drop_down_list_header_loading_text);
			break;
		default:
			headerText.setText(R.string.drop_down_list_header_default_text);
			// Only the default state removes the pull padding, collapsing the stretched header
			// back to its normal height.
			headerLayout.setPadding(0, 0, 0, 0);
			break;
		}
	}

	/** Pulling the header down stretches it; past its own height a release starts the load. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (isDropDownStyle && headerStatus != HEADER_LOADING) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touching = true;
				// A pull can start only from a touch made while row 0, the header, is on screen.
				downY = getFirstVisiblePosition() == 0 ? event.getY() : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				touching = true;
				if (downY >= 0 && getFirstVisiblePosition() == 0) {
					// Half the finger's travel: a 300-pixel drag gives 150 pixels of top padding.
					int pulled = (int) ((event.getY() - downY) / 2);
					if (pulled > 0) {
						// getHeight includes padding set by earlier moves, so it is subtracted:
						// height 180 with padding 100 gives 80, and a pull of 150 then means
						// RELEASE.
						int headerHeight = headerLayout.getHeight() - headerLayout.getPaddingTop();
						headerLayout.setPadding(0, pulled, 0, 0);
						int status = pulled > headerHeight ? HEADER_RELEASE : HEADER_PULL;
						// The status is set only when it changes, so texts are not reset on every
						// move.
						if (status != headerStatus) {
							setHeaderStatus(status);
						}
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				touching = false;
				// Released past the threshold, the header collapses and loading starts; a shorter
				// pull just returns to default.
				if (headerStatus == HEADER_RELEASE) {
					headerLayout.setPadding(0, 0, 0, 0);
					onDropDown();
				} else if (headerStatus == HEADER_PULL) {
					setHeaderStatus(HEADER_DEFAULT);
				}
				downY = -1;
				break;
			}
		}
		// The event is always passed on so the list still scrolls and handles taps.
		return super.onTouchEvent(event);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Marks a touch-driven scroll so the next onScroll updates scrolled.
		if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
			touching = true;
		}
		if (onScrollListener != null) {
			onScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// With 20 rows, first visible 15 and 5 visible, 15 + 5 = 20, so the list is at the bottom.
		boolean atBottom = firstVisibleItem + visibleItemCount >= totalItemCount;
		if (touching) {
			scrolled = !atBottom;
		}
		// Auto-load also needs more rows than fit on screen, so a short list does not load by
		// itself, plus more pages and no load already running.
		if (atBottom && isOnBottomStyle && isAutoLoadOnBottom && hasMore && !isOnBottomLoading
				&& totalItemCount > visibleItemCount) {
			footerButton.performClick();
		}
		if (onScrollListener != null) {
			onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
