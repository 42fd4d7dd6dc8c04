/*
 * Wraps one ListView. Touch events are seen before the list gets them, to detect a pull that
 * starts at the top, and scroll-state changes detect reaching the end. Each trigger sets a busy
 * flag, changes the header or footer text and calls the listener. The flag stays set until the
 * caller reports completion through RefreshComplete or notifyDidMore.
 */
package belviRel.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的列表：列表的第0行是下拉提示的表头，最后一行是“更多”的表尾。
 * 下拉超过一定距离后松开调用onRefresh；滚动到末尾（自动加载打开时）或点击“更多”调用onMore。
 * 列表会从后台线程调用本类，所以界面的改动都投递到UI线程执行。
 */
public class PullDownView extends LinearLayout implements AbsListView.OnScrollListener {

	public interface OnPullDownListener {
		void onRefresh();

		void onMore();
	}

	/**
	 * The threshold is scaled by screen density: at density 2 the finger must travel more than 120
	 * px.
	 */
	private static final int PULL_DISTANCE_DP = 60;

	private final ListView mListView;
	private final TextView mHeader;
	private final TextView mFooter;
	private OnPullDownListener mListener;
	private boolean mEnableAutoFetchMore;
	private int mAutoFetchIndex;
	private boolean mIsFetchMoreing;
	private boolean mIsRefreshing;
	/**
	 * Y of a touch-down that started with the list at its top, or -1 when no pull is being
	 * tracked.
	 */
	private float mDownY = -1;

	public PullDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mListView = new ListView(context);
		mHeader = newRow(context, "下拉刷新");
		mListView.addHeaderView(mHeader, null, false);
		mFooter = newRow(context, "更多");
		mFooter.setVisibility(View.GONE);
		mFooter.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				fetchMore();
			}
		});
		// The footer goes in through a wrapper row, so hiding mFooter changes only the inner view
		// while the wrapper stays the list's footer.
		LinearLayout footerRow = new LinearLayout(context);
		footerRow.addView(mFooter, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mListView.addFooterView(footerRow, null, false);
		mListView.setOnScrollListener(this);
		addView(mListView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	private static TextView newRow(Context context, String text) {
		TextView row = new TextView(context);
		row.setText(text);
		row.setGravity(Gravity.CENTER);
		row.setPadding(0, 20, 0, 20);
		return row;
	}

	public void setOnPullDownListener(OnPullDownListener listener) {
		mListener = listener;
	}

	public ListView getListView() {
		return mListView;
	}

	/** index: how many of the last rows must be on screen when scrolling stops. */
	public void enableAutoFetchMore(boolean enable, int index) {
		mEnableAutoFetchMore = enable;
		mAutoFetchIndex = index;
	}

	/** The rows asked for by onMore are in: the next onMore may come. */
	public void notifyDidMore() {
		// Posted to the UI thread because callers may report completion from a worker thread.
		// Until it runs, fetchMore ignores further requests.
		post(new Runnable() {
			public void run() {
				mIsFetchMoreing = false;
				mFooter.setText("更多");
			}
		});
	}

	public void RefreshComplete() {
		post(new Runnable() {
			public void run() {
				mIsRefreshing = false;
				mHeader.setText("下拉刷新");
			}
		});
	}

	public void setShowFooter() {
		setFooterVisibility(View.VISIBLE);
	}

	public void setHideFooter() {
		setFooterVisibility(View.GONE);
	}

	private void setFooterVisibility(final int visibility) {
		post(new Runnable() {
			public void run() {
				mFooter.setVisibility(visibility);
			}
		});
	}

	private void fetchMore() {
		// Called only on the UI thread, from a footer click or a scroll stop, so the flag is set
		// directly. A second request before notifyDidMore is dropped.
		if (!mIsFetchMoreing && mListener != null) {
			mIsFetchMoreing = true;
			mFooter.setText("加载中...");
			mListener.onMore();
		}
	}

	private boolean isAtTop() {
		// An empty list also counts as being at the top.
		return mListView.getFirstVisiblePosition() == 0
				&& (mListView.getChildCount() == 0 || mListView.getChildAt(0).getTop() >= 0);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Computed from the previous down position before the switch, so pastDistance is false
		// whenever mDownY is -1.
		float pulled = ev.getY() - mDownY;
		boolean pastDistance = mDownY >= 0
				&& pulled > PULL_DISTANCE_DP * getResources().getDisplayMetrics().density;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = isAtTop() ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mIsRefreshing && mDownY >= 0) {
				mHeader.setText(pastDistance ? "松开刷新" : "下拉刷新");
			}
			break;
		case MotionEvent.ACTION_UP:
			// Example at density 2: down at y 100 and up at y 230 pulls 130 px, past 120 px, and
			// calls onRefresh once. Further pulls are ignored until RefreshComplete.
			if (!mIsRefreshing && pastDistance && mListener != null) {
				mIsRefreshing = true;
				mHeader.setText("正在刷新...");
				mListener.onRefresh();
			}
			mDownY = -1;
			break;
		case MotionEvent.ACTION_CANCEL:
			mDownY = -1;
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Example: one header, 20 data rows and the footer give a count of 22, so the last data
		// row is position 20. With index 2, a stop with position 19 or later visible fetches more,
		// and only once the header is off screen.
		int lastDataRow = view.getCount() - 1 - mListView.getFooterViewsCount();
		if (scrollState == SCROLL_STATE_IDLE && mEnableAutoFetchMore && view.getFirstVisiblePosition() > 0
				&& view.getLastVisiblePosition() > lastDataRow - mAutoFetchIndex) {
			fetchMore();
		}
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
