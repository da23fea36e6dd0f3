/*
 * Lays out an adapter's rows left to right and scrolls them sideways, attaching only the rows that
 * overlap the padded visible area. ensureItemWidths measures every row once per data change; the
 * observer and setAdapter clear mWidthsValid to trigger it. The widths fix mTotalWidth, which sets
 * the scroll range that clampOffset enforces. Each onLayout pass first returns all attached rows
 * to the per-view-type scrap in mRecycled, then takes back the rows whose span meets the visible
 * area at mOffsetX. Drags go through scrollByPixels and flings run on the OverScroller, which
 * computeScroll folds into mOffsetX; every offset change requests a new layout.
 */
package com.miviria.challenge.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A list that lays its adapter's rows out side by side and scrolls them horizontally (member
 * avatars, invited friends). Only the rows in view are attached; rows that scroll out are handed
 * back to the adapter as convert views of their view type. Taps go to the rows themselves (the
 * row views handle their own clicks); a horizontal drag or fling scrolls the list.
 */
public class MyHorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter mAdapter;
    /**
     * Both callbacks only mark the row widths stale and request a layout, so the next onLayout
     * measures every row again before placing any.
     */
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mWidthsValid = false;
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            mWidthsValid = false;
            requestLayout();
        }
    };

    /** Scroll offset from the start of the first row, in pixels. */
    private int mOffsetX = 0;
    /** Measured width of each row; measured once per data change. */
    private int[] mItemWidths = new int[0];
    /**
     * False makes ensureItemWidths measure all rows again. It is cleared on data changes and on
     * setAdapter, and set once a full measuring pass ends.
     */
    private boolean mWidthsValid = false;
    /**
     * Sum of mItemWidths. The largest scroll offset is this total minus the padded content width.
     */
    private int mTotalWidth = 0;

    /**
     * Scrap views indexed by adapter view type. Each inner list works as a stack, so the view
     * added last is handed out first as the convert view.
     */
    private final List<List<View>> mRecycled = new ArrayList<>();
    /**
     * Adapter position of each attached child, in child order. onLayout uses it to put each child
     * in the scrap of its own position's view type.
     */
    private final List<Integer> mAttachedPositions = new ArrayList<>();

    private final OverScroller mScroller;
    private VelocityTracker mVelocityTracker;
    private final int mTouchSlop;
    private final int mMinFlingVelocity;
    private final int mMaxFlingVelocity;
    private float mDownX;
    private float mLastX;
    private boolean mDragging;

    public MyHorizontalListView(Context context) {
        this(context, null);
    }

    public MyHorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration vc = ViewConfiguration.get(context);
        mTouchSlop = vc.getScaledTouchSlop();
        mMinFlingVelocity = vc.getScaledMinimumFlingVelocity();
        mMaxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        mScroller = new OverScroller(context);
        setWillNotDraw(false);
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        // Old rows and scrap are thrown away, not recycled, so no view built by the previous
        // adapter is handed to the new one as a convert view.
        removeAllViewsInLayout();
        mAttachedPositions.clear();
        mRecycled.clear();
        mOffsetX = 0;
        mWidthsValid = false;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
        // A null adapter or an out-of-range position leaves the offset unchanged.
        if (mAdapter == null || position < 0 || position >= mAdapter.getCount()) {
            return;
        }
        // getHeight() is 0 before the first layout, which makes childHeightSpec measure rows with
        // an unconstrained height.
        ensureItemWidths(getHeight());
        // The offset is the sum of the widths before position. For example, widths 50, 60 and 70
        // with position 2 give 110, which is then clamped so the last rows cannot be pulled past
        // the right edge.
        int x = 0;
        for (int i = 0; i < position && i < mItemWidths.length; i++) {
            x += mItemWidths[i];
        }
        mOffsetX = clampOffset(x);
        requestLayout();
    }

    /**
     * Height spec for rows without a fixed height: at most the content height, or unconstrained
     * when padding leaves no room (including a height of 0 before layout).
     */
    private int childHeightSpec(int height) {
        int content = height - getPaddingTop() - getPaddingBottom();
        if (content <= 0) {
            return MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        return MeasureSpec.makeMeasureSpec(content, MeasureSpec.AT_MOST);
    }

    /**
     * Takes the most recently scrapped view of the position's view type as the convert view. A
     * type outside the scrap list, including a negative one, gets null, and the adapter builds a
     * new view.
     */
    private View obtainView(int position) {
        int type = mAdapter.getItemViewType(position);
        View convert = null;
        if (type >= 0 && type < mRecycled.size() && !mRecycled.get(type).isEmpty()) {
            List<View> scrap = mRecycled.get(type);
            convert = scrap.remove(scrap.size() - 1);
        }
        return mAdapter.getView(position, convert, this);
    }

    /**
     * A view with a negative type is simply dropped. The scrap list grows on demand, so type 3
     * creates lists 0 to 3 if they are missing.
     */
    private void recycle(View view, int position) {
        int type = mAdapter.getItemViewType(position);
        if (type < 0) {
            return;
        }
        while (mRecycled.size() <= type) {
            mRecycled.add(new ArrayList<View>());
        }
        mRecycled.get(type).add(view);
    }

    /**
     * A positive layout width or height is applied exactly. WRAP_CONTENT, MATCH_PARENT (negative
     * constants) and 0 give an unconstrained width, and for height the padded content limit.
     */
    private void measureRow(View child, int height) {
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        int widthSpec = (lp != null && lp.width > 0)
                ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int heightSpec = (lp != null && lp.height > 0)
                ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                : childHeightSpec(height);
        child.measure(widthSpec, heightSpec);
    }

    /**
     * Every row is measured once after a data change so the scroll range is known.
     */
    private void ensureItemWidths(int height) {
        // Skipped while the widths are valid, so scrolling layouts never call getView for
        // off-screen rows. With no adapter, the previous widths and total are kept.
        if (mWidthsValid || mAdapter == null) {
            return;
        }
        int count = mAdapter.getCount();
        mItemWidths = new int[count];
        mTotalWidth = 0;
        // Each row is obtained, measured and put straight back in the scrap. When the adapter
        // reuses convert views, this pass needs only one view per type, and the next layout finds
        // those views waiting in the scrap.
        for (int i = 0; i < count; i++) {
            View v = obtainView(i);
            measureRow(v, height);
            mItemWidths[i] = v.getMeasuredWidth();
            mTotalWidth += mItemWidths[i];
            recycle(v, i);
        }
        mWidthsValid = true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An exact height ignores the rows. Otherwise the height is the first row's measured
        // height plus vertical padding, limited by resolveSize. For example, AT_MOST 200 with
        // padding 8+8 and a first row 64 tall gives 80.
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int maxChildHeight = 0;
        if (mAdapter != null && mAdapter.getCount() > 0 && heightMode != MeasureSpec.EXACTLY) {
            // Wrapped height: as tall as the first row.
            View first = obtainView(0);
            measureRow(first, heightMode == MeasureSpec.AT_MOST ? heightSize : 0);
            maxChildHeight = first.getMeasuredHeight();
            recycle(first, 0);
        }
        int height = (heightMode == MeasureSpec.EXACTLY) ? heightSize
                : resolveSize(maxChildHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        // The width follows the given size in every mode except UNSPECIFIED. In that mode it is
        // the padded total row width, which is only as current as the last ensureItemWidths call
        // (0 before any).
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            width = getPaddingLeft() + getPaddingRight() + mTotalWidth;
        }
        setMeasuredDimension(width, height);
    }

    /**
     * Keeps the offset between 0 and the overflow. For example, rows totalling 500 in a 300-wide
     * content area allow 0 to 200, and rows narrower than the area allow only 0.
     */
    private int clampOffset(int offset) {
        int visible = getWidth() - getPaddingLeft() - getPaddingRight();
        int max = Math.max(0, mTotalWidth - visible);
        return Math.max(0, Math.min(max, offset));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Attached rows go back to the scrap first; the rows in view are then taken again.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (mAdapter != null && i < mAttachedPositions.size()
                    && mAttachedPositions.get(i) < mAdapter.getCount()) {
                recycle(child, mAttachedPositions.get(i));
            }
        }
        removeAllViewsInLayout();
        mAttachedPositions.clear();

        if (mAdapter == null || mAdapter.getCount() == 0) {
            return;
        }
        // The full view height. childHeightSpec subtracts the padding when rows are measured.
        int height = bottom - top;
        ensureItemWidths(height);
        // Clamped again because the row widths or the view width may have changed since the offset
        // was set.
        mOffsetX = clampOffset(mOffsetX);

        int visibleLeft = getPaddingLeft();
        int visibleRight = (right - left) - getPaddingRight();
        // x is the left edge of row 0 shifted by the scroll offset, so it is negative once the
        // list has scrolled.
        int x = getPaddingLeft() - mOffsetX;
        int count = mAdapter.getCount();
        // Rows ending at or before the left edge are skipped, but their width still advances x,
        // and the loop stops at the first row starting at or past the right edge. For example,
        // with padding 0, width 300, offset 120 and rows 100 wide: row 0 spans -120 to -20 and is
        // skipped, rows 1 to 4 start at -20, 80, 180 and 280 and are attached, and row 5 at 380
        // stops the loop.
        for (int position = 0; position < count && x < visibleRight; position++) {
            int w = mItemWidths[position];
            if (x + w > visibleLeft) {
                View child = obtainView(position);
                ViewGroup.LayoutParams lp = child.getLayoutParams();
                if (lp == null) {
                    lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                // preventRequestLayout true attaches the row without scheduling another layout
                // pass from inside this one.
                addViewInLayout(child, -1, lp, true);
                // The row is measured again after attaching and laid out at its new measured
                // width, while x still advances by the width cached in mItemWidths.
                measureRow(child, height);
                int ct = getPaddingTop();
                child.layout(x, ct, x + child.getMeasuredWidth(), ct + child.getMeasuredHeight());
                // Appended in child order, which keeps mAttachedPositions aligned with getChildAt
                // indices.
                mAttachedPositions.add(position);
            }
            x += w;
        }
    }

    /**
     * A positive dx grows the offset and moves the content left. A clamped result equal to the
     * current offset causes no layout.
     */
    private void scrollByPixels(int dx) {
        int next = clampOffset(mOffsetX + dx);
        if (next != mOffsetX) {
            mOffsetX = next;
            requestLayout();
            invalidate();
        }
    }

    @Override
    public void computeScroll() {
        // While the fling runs, the scroller's x is clamped into the offset and another animation
        // frame is requested. Frames stop once computeScrollOffset returns false.
        if (mScroller.computeScrollOffset()) {
            int next = clampOffset(mScroller.getCurrX());
            if (next != mOffsetX) {
                mOffsetX = next;
                requestLayout();
            }
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mLastX = mDownX;
                // A down during a running fling stops the fling and is intercepted at once as a
                // drag, so the row under the finger gets no tap. A down on a resting list goes on
                // to the children.
                mDragging = !mScroller.isFinished();
                mScroller.forceFinished(true);
                trackVelocity(ev);
                return mDragging;
            case MotionEvent.ACTION_MOVE:
                trackVelocity(ev);
                // Horizontal travel from the down point beyond the touch slop turns the gesture
                // into a drag. mLastX is reset here, so the first scroll step does not include the
                // slop distance.
                if (Math.abs(ev.getX() - mDownX) > mTouchSlop) {
                    mDragging = true;
                    mLastX = ev.getX();
                    if (getParent() != null) {
                        // Keeps ancestors from taking the rest of the gesture once this list
                        // scrolls.
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    return true;
                }
                return false;
            default:
                // Up, cancel and other actions are taken from the children only while a drag is
                // active.
                return mDragging;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event reaching here feeds the tracker, including a down that no child consumed.
        trackVelocity(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mLastX = mDownX;
                mScroller.forceFinished(true);
                // Returning true on down keeps the rest of the gesture coming here even over empty
                // space.
                return true;
            case MotionEvent.ACTION_MOVE: {
                float x = event.getX();
                if (!mDragging && Math.abs(x - mDownX) > mTouchSlop) {
                    mDragging = true;
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (mDragging) {
                    // A finger moving left makes x smaller, which gives a positive dx and scrolls
                    // toward later rows.
                    scrollByPixels((int) (mLastX - x));
                    mLastX = x;
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
                if (mDragging && mVelocityTracker != null) {
                    // Velocity is in pixels per second, capped at the system maximum. The fling
                    // gets its negation because a finger moving right must shrink the offset, and
                    // its range of 0 to the overflow matches clampOffset.
                    mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                    int vx = (int) mVelocityTracker.getXVelocity();
                    if (Math.abs(vx) > mMinFlingVelocity) {
                        int visible = getWidth() - getPaddingLeft() - getPaddingRight();
                        mScroller.fling(mOffsetX, 0, -vx, 0, 0, Math.max(0, mTotalWidth - visible), 0, 0);
                        postInvalidateOnAnimation();
                    }
                }
                // endDrag releases the tracker, so each gesture starts with a fresh one.
                endDrag();
                return true;
            case MotionEvent.ACTION_CANCEL:
                endDrag();
                return true;
            default:
                return true;
        }
    }

    private void trackVelocity(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
    }

    private void endDrag() {
        mDragging = false;
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }
}
