/*
 * A ListView with a TextView header whose height follows pull-to-refresh drags, plus an optional
 * clickable TextView footer for load-more. onTouchEvent grows the header while the list is at the
 * top. On release it either pins the header at mThreshold and calls onRefresh, or collapses it.
 * The listener must be set before a release past the threshold or a footer click. The owner calls
 * stopRefresh and stopLoadMore when loading ends, since only those reset the header and footer.
 */
package zz.cn.appimbkm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

// 下拉刷新、点击加载更多的ListView。头部占第0行且不可点击，数据从第1行开始
public class XListView extends ListView {

    private TextView mHeader;
    private TextView mFooter;
    private IXListViewListener mListener;
    private boolean mEnablePullRefresh = true;
    private boolean mPullRefreshing = false;
    private String mTime = "";
    private float mLastY;
    // 下拉超过该高度松开后刷新
    private int mThreshold;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 60dp in pixels, e.g. 120 px at density 2.0.
        mThreshold = (int) (60 * getResources().getDisplayMetrics().density);
        mHeader = new TextView(context);
        // Zero height keeps the header hidden until it is pulled.
        mHeader.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
        addHeaderView(mHeader, null, false);
        mFooter = new TextView(context);
        mFooter.setText("加载更多");
        mFooter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mFooter.setText("正在加载...");
                // Calls mListener with no null check, so setXListViewListener must come before the
                // footer can be tapped.
                mListener.onLoadMore();
            }
        });
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        // Removing the footer first keeps repeated enable calls from adding it twice.
        removeFooterView(mFooter);
        if (enable) {
            addFooterView(mFooter);
        }
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    public void setRefreshTime(String time) {
        // The leading newline puts the time on a second header line; reapplying the current height
        // redraws the text.
        mTime = "\n最后更新：" + time;
        setHeaderHeight(mHeader.getLayoutParams().height);
    }

    public void stopRefresh() {
        mPullRefreshing = false;
        setHeaderHeight(0);
    }

    public void stopLoadMore() {
        mFooter.setText("加载更多");
    }

    private void setHeaderHeight(int height) {
        // Negative heights, from upward drags on an open header, are clamped to 0.
        mHeader.getLayoutParams().height = Math.max(height, 0);
        mHeader.requestLayout();
        // Shows the refreshing text, or the release hint once past mThreshold, or else the pull
        // hint, always followed by the update time.
        mHeader.setText((mPullRefreshing ? "正在刷新..." : height > mThreshold ? "松开刷新数据" : "下拉刷新") + mTime);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int height = mHeader.getLayoutParams().height;
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mLastY = ev.getRawY();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            // Each move is measured from the previous event, not from the down position.
            float deltaY = ev.getRawY() - mLastY;
            mLastY = ev.getRawY();
            // Acts only at the top of the list, and only when the header is already open or the
            // drag goes downward, so an upward drag can shrink an open header.
            if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0 && (height > 0 || deltaY > 0)) {
                // Damps the drag by 1.8, e.g. a 180 px drag grows the header by 100 px.
                setHeaderHeight(height + (int) (deltaY / 1.8f));
                // Consuming the move keeps the list from scrolling while the header is pulled.
                return true;
            }
        } else if (!mPullRefreshing) {
            // 松开：超过阈值则刷新，否则收起
            mPullRefreshing = mEnablePullRefresh && height > mThreshold;
            // While refreshing, the header stays exactly mThreshold high until stopRefresh sets it
            // back to 0.
            setHeaderHeight(mPullRefreshing ? mThreshold : 0);
            if (mPullRefreshing) {
                mListener.onRefresh();
            }
        }
        // Events not consumed above still reach ListView for scrolling and item clicks.
        return super.onTouchEvent(ev);
    }

    /**
     * Owner callbacks: onRefresh after a release past the threshold, onLoadMore on a footer tap.
     */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
