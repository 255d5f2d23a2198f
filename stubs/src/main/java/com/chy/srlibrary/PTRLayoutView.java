// Stand-in for the srlibrary widgets (com.chy.srlibrary), which can't be had: a pull-to-refresh
// container around one scrolling view. Dragging down while the content is at its top, past a
// threshold, calls onRefresh; dragging up while it is at its bottom calls onLoadMore. The owner
// ends each with refreshFinish/loadmoreFinish (0 = succeeded, otherwise failed).
package com.chy.srlibrary;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

public class PTRLayoutView extends FrameLayout {

    public interface OnRefreshListener {
        void onRefresh(PTRLayoutView view);

        void onLoadMore(PTRLayoutView view);
    }

    private static final int IDLE = 0, PULLING = 1, REFRESHING = 2, LOADING = 3, DONE = 4;
    private static final int SUCCEED = 0;
    private static final long DONE_DELAY_MS = 500;

    private final int threshold;
    private final int touchSlop;
    private TextView header;
    private TextView footer;
    private View content;
    private OnRefreshListener listener;
    private int state = IDLE;
    private float downY;
    private float offset;

    private final Runnable hide = new Runnable() {
        @Override
        public void run() {
            state = IDLE;
            moveTo(0);
        }
    };

    public PTRLayoutView(Context context) {
        this(context, null);
    }

    public PTRLayoutView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PTRLayoutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        threshold = (int) (60 * context.getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void refreshFinish(int result) {
        finish(result == SUCCEED ? "刷新成功" : "刷新失败");
    }

    public void loadmoreFinish(int result) {
        finish(result == SUCCEED ? "加载成功" : "加载失败");
    }

    private void finish(String text) {
        removeCallbacks(hide);
        if (offset == 0) {
            state = IDLE;
            return;
        }
        state = DONE;
        (offset > 0 ? header : footer).setText(text);
        postDelayed(hide, DONE_DELAY_MS);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ensureParts();
    }

    private void ensureParts() {
        if (header != null) return;
        content = getChildCount() > 0 ? getChildAt(0) : null;
        header = label(Gravity.TOP);
        footer = label(Gravity.BOTTOM);
        moveTo(0);
    }

    private TextView label(int gravity) {
        TextView label = new TextView(getContext());
        label.setGravity(Gravity.CENTER);
        label.setTextColor(Color.DKGRAY);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, threshold, gravity));
        return label;
    }

    private boolean atTop() {
        return content == null || !content.canScrollVertically(-1);
    }

    private boolean atBottom() {
        return content == null || !content.canScrollVertically(1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        ensureParts();
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && state == IDLE && listener != null) {
            float dy = ev.getY() - downY;
            if ((dy > touchSlop && atTop()) || (dy < -touchSlop && atBottom())) {
                state = PULLING;
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        ensureParts();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (state == IDLE && listener != null && Math.abs(ev.getY() - downY) > touchSlop) {
                    state = PULLING;
                }
                if (state == PULLING) {
                    float dy = (ev.getY() - downY) / 2;
                    if ((dy > 0 && atTop()) || (dy < 0 && atBottom())) {
                        moveTo(dy);
                    } else {
                        moveTo(0);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (state == PULLING) {
                    release(ev.getActionMasked() == MotionEvent.ACTION_UP);
                }
                return true;
            default:
                return true;
        }
    }

    private void release(boolean up) {
        if (up && offset >= threshold) {
            state = REFRESHING;
            moveTo(threshold);
            header.setText("正在刷新...");
            listener.onRefresh(this);
        } else if (up && offset <= -threshold) {
            state = LOADING;
            moveTo(-threshold);
            footer.setText("正在加载...");
            listener.onLoadMore(this);
        } else {
            state = IDLE;
            moveTo(0);
        }
    }

    private void moveTo(float y) {
        offset = y;
        if (content != null) content.setTranslationY(y);
        header.setTranslationY(y - threshold);
        footer.setTranslationY(threshold + y);
        header.setVisibility(y > 0 ? VISIBLE : INVISIBLE);
        footer.setVisibility(y < 0 ? VISIBLE : INVISIBLE);
        if (state == PULLING) {
            header.setText(y >= threshold ? "释放立即刷新" : "下拉刷新");
            footer.setText(y <= -threshold ? "释放立即加载" : "上拉加载更多");
        }
    }
}
