/*
 * Stand-in for the ActionBar-PullToRefresh library (not served by any reachable repository): a
 * FrameLayout that, once set up, starts a refresh when its content is pulled down from the top by a
 * third of the layout's height. While refreshing, an indeterminate progress bar shows at the top
 * until setRefreshComplete() is called.
 */
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * A drag is intercepted only after setup() with allChildrenArePullable true and while no refresh
 * runs; it becomes a pull once it passes touch slop on a visible child that cannot scroll up.
 * Unlike the library, which shows its header over the Activity's action bar, this stub adds its
 * progress bar inside the layout.
 */
public class PullToRefreshLayout extends FrameLayout {

    private final int touchSlop;

    private ProgressBar progressBar;

    private boolean pullable;

    private OnRefreshListener listener;

    private boolean refreshing;

    private boolean pulling;

    private float downY;

    private View pulledView;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    void setup(Activity activity, boolean allChildrenArePullable, OnRefreshListener listener) {
        this.pullable = allChildrenArePullable;
        this.listener = listener;
        if (progressBar == null) {
            progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
            progressBar.setIndeterminate(true);
            progressBar.setVisibility(GONE);
            addView(progressBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        }
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void setRefreshComplete() {
        refreshing = false;
        if (progressBar != null) {
            progressBar.setVisibility(GONE);
        }
    }

    /**
     * The visible child under the touch that cannot scroll further up, or null.
     */
    private View findPullableChild(float x, float y) {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child != progressBar && child.getVisibility() == VISIBLE && x >= child.getLeft() && x < child.getRight()
                    && y >= child.getTop() && y < child.getBottom()) {
                return child.canScrollVertically(-1) ? null : child;
            }
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!pullable || refreshing) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                pulledView = findPullableChild(event.getX(), event.getY());
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                pulling = pulledView != null && event.getY() - downY > touchSlop;
                break;
            default:
                pulling = false;
                break;
        }
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!pulling) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            pulling = false;
            if (event.getY() - downY >= getHeight() / 3f) {
                refreshing = true;
                progressBar.setVisibility(VISIBLE);
                if (listener != null) {
                    listener.onRefreshStarted(pulledView);
                }
            }
        } else if (event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            pulling = false;
        }
        return true;
    }
}
