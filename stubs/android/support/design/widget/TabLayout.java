// Stand-in for the Android design library's TabLayout: a row with one tab per ViewPager page,
// titled by the adapter; clicking a tab selects its page, the selected tab's view is selected.
package android.support.design.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class TabLayout extends LinearLayout {

    private final List<Tab> tabs = new ArrayList<>();
    private ViewPager viewPager;

    public TabLayout(Context context) {
        super(context);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Tabs are built once from the adapter's titles; autoRefresh is not needed for that. */
    public void setupWithViewPager(ViewPager viewPager, boolean autoRefresh) {
        this.viewPager = viewPager;
        removeAllViews();
        tabs.clear();
        PagerAdapter adapter = viewPager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            TextView title = new TextView(getContext());
            title.setGravity(Gravity.CENTER);
            title.setText(adapter.getPageTitle(i));
            Tab tab = new Tab(i);
            tabs.add(tab);
            tab.setCustomView(title);
        }
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                markSelected();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        markSelected();
    }

    public Tab getTabAt(int index) {
        return index >= 0 && index < tabs.size() ? tabs.get(index) : null;
    }

    private void markSelected() {
        for (Tab tab : tabs)
            tab.view.setSelected(tab.position == viewPager.getCurrentItem());
    }

    public final class Tab {
        private final int position;
        private View view;

        Tab(int position) {
            this.position = position;
        }

        public Tab setCustomView(View customView) {
            if (view != null)
                removeView(view);
            view = customView;
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            view.setSelected(position == viewPager.getCurrentItem());
            addView(view, position, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            return this;
        }
    }
}
