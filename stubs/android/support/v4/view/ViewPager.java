// Stand-in for the Android support library's ViewPager: a plain pager that shows the selected page
// of its adapter inside itself; setCurrentItem switches pages, and so does the pager's own gesture:
// a horizontal drag past the touch slop, released, moves one page left or right (no animation).
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class ViewPager extends FrameLayout {

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    private final List<OnPageChangeListener> listeners = new ArrayList<>();
    private PagerAdapter adapter;
    private int currentItem;
    private Object page;
    private int pagePosition;
    private float downX;
    private boolean dragging;

    public ViewPager(Context context) {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(PagerAdapter adapter) {
        if (this.adapter != null) {
            removePage();
            this.adapter.viewPager = null;
        }
        this.adapter = adapter;
        currentItem = 0;
        if (adapter != null) {
            adapter.viewPager = this;
            showPage();
        }
    }

    public PagerAdapter getAdapter() {
        return adapter;
    }

    /** Only the selected page is ever kept, so the limit changes nothing here. */
    public void setOffscreenPageLimit(int limit) {
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        listeners.add(listener);
    }

    public void setCurrentItem(int item) {
        if (adapter == null || adapter.getCount() == 0)
            return;
        item = Math.max(0, Math.min(item, adapter.getCount() - 1));
        if (item == currentItem && page != null)
            return;
        currentItem = item;
        showPage();
        for (OnPageChangeListener listener : new ArrayList<>(listeners))
            listener.onPageSelected(item);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Takes the touch from the page once it is dragged sideways past the touch slop. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return trackDrag(event);
    }

    /** A drag to the left, released, shows the next page; a drag to the right the one before. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        trackDrag(event);
        if (event.getActionMasked() == MotionEvent.ACTION_UP && dragging) {
            dragging = false;
            setCurrentItem(currentItem + (event.getX() < downX ? 1 : -1));
        }
        return true;
    }

    private boolean trackDrag(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getX() - downX) > ViewConfiguration.get(getContext()).getScaledTouchSlop())
                    dragging = true;
                break;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        return dragging;
    }

    /** Replaces the shown page with the adapter's page for the current item. */
    void showPage() {
        removePage();
        int count = adapter.getCount();
        if (count == 0)
            return;
        currentItem = Math.min(currentItem, count - 1);
        pagePosition = currentItem;
        page = adapter.instantiateItem(this, currentItem);
    }

    private void removePage() {
        if (page != null)
            adapter.destroyItem(this, pagePosition, page);
        page = null;
    }
}
