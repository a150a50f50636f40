// Stand-in for the Android support library's ViewPager: a plain pager (no swiping) that shows the
// selected page of its adapter inside itself; setCurrentItem switches pages.
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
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
