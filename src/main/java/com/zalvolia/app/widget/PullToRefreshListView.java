/*
 * A ListView whose header row at position 0 is hidden by a negative top padding equal to its own
 * height and is pulled into view by dragging down at the top of the list. onScroll tracks the
 * first visible position. onTouchEvent records where a drag starts and turns finger movement into
 * header padding and a state, which changeHeaderViewByState applies as text, padding and progress
 * bar. Releasing past the header height switches to refreshing and calls the listener. The owner
 * must then call onRefreshComplete, as nothing else leaves that state.
 */
package com.zalvolia.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvolia.volunteermobile.R;

/**
 * 下拉刷新控件：位置0是刷新头，下拉过头部后松开即刷新
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * States of the header; DONE is the idle state with the header hidden.
	 */
	private final static int RELEASE_TO_REFRESH = 0;
	private final static int PULL_TO_REFRESH = 1;
	private final static int REFRESHING = 2;
	private final static int DONE = 3;

	/** 实际的padding的距离与界面上偏移距离的比例 */
	private final static int RATIO = 3;

	private View headView;
	private TextView tipsTextview;
	private TextView lastUpdatedTextView;
	private ProgressBar progressBar;
	private int headContentHeight;

	private int firstItemIndex;
	private int startY;
	/**
	 * Set once a drag has a start point at the top of the list; cleared on up or cancel.
	 */
	private boolean isRecored;
	private int state = DONE;
	private OnRefreshListener refreshListener;

	public interface OnRefreshListener {
		public void onRefresh();
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headView = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_head, null);
		tipsTextview = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);
		progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		// Measured with no limits, so its natural height is known before it is laid out.
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		// At least 1, so the pull threshold below is always positive.
		headContentHeight = Math.max(headView.getMeasuredHeight(), 1);
		headView.setPadding(0, -headContentHeight, 0, 0);
		// Not selectable and placed at position 0, so the caller's items start at position 1.
		addHeaderView(headView, null, false);
		setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisiblieItem, int visibleItemCount, int totalItemCount) {
		firstItemIndex = firstVisiblieItem;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int y = (int) event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (firstItemIndex == 0 && !isRecored) {
				startY = y;
				isRecored = true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// A drag that began further down starts counting once the list has scrolled to the
			// top.
			if (firstItemIndex == 0 && !isRecored) {
				startY = y;
				isRecored = true;
			}
			if (isRecored && state != REFRESHING) {
				// Finger travel is divided by RATIO. With a header 60 px high, a 240 px drag gives
				// 80, which is at least 60, so RELEASE_TO_REFRESH and a top padding of 20. A 90 px
				// drag gives 30, so PULL_TO_REFRESH and a padding of -30.
				int pull = (y - startY) / RATIO;
				if (pull > 0) {
					changeHeaderViewByState(pull >= headContentHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
					headView.setPadding(0, pull - headContentHeight, 0, 0);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Releasing before the threshold hides the header again; releasing while REFRESHING or
			// DONE leaves the state as it is.
			if (state == RELEASE_TO_REFRESH) {
				changeHeaderViewByState(REFRESHING);
				if (refreshListener != null)
					refreshListener.onRefresh();
			} else if (state == PULL_TO_REFRESH) {
				changeHeaderViewByState(DONE);
			}
			isRecored = false;
			break;
		}
		// Always passed on, so the list still scrolls and handles clicks during a pull.
		return super.onTouchEvent(event);
	}

	private void changeHeaderViewByState(int newState) {
		state = newState;
		switch (state) {
		case RELEASE_TO_REFRESH:
			tipsTextview.setText(R.string.pull_to_refresh_release_label);
			break;
		case PULL_TO_REFRESH:
			tipsTextview.setText(R.string.pull_to_refresh_pull_label);
			break;
		case REFRESHING:
			// Zero padding shows the whole header while refreshing.
			headView.setPadding(0, 0, 0, 0);
			progressBar.setVisibility(View.VISIBLE);
			tipsTextview.setText(R.string.pull_to_refresh_refreshing_label);
			break;
		case DONE:
			headView.setPadding(0, -headContentHeight, 0, 0);
			progressBar.setVisibility(View.GONE);
			tipsTextview.setText(R.string.pull_to_refresh_pull_label);
			break;
		}
	}

	/**
	 * 刷新完成，显示最近更新时间
	 */
	public void onRefreshComplete(String update) {
		lastUpdatedTextView.setText(update);
		onRefreshComplete();
	}

	public void onRefreshComplete() {
		changeHeaderViewByState(DONE);
	}
}
