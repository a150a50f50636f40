/*
 * Shows the user's payment history in a list. onCreate finds the list and its empty view, shows a
 * wait screen and asks ServiceManager for a page of history. The request's outcome posts a message
 * code to PayHistoryHandler. That handler was created on the main thread in onCreate, so it
 * updates the list there. Code 0 builds or extends the adapter from the fetched page and then
 * posts code 3. Code 3 hides the wait screen and, if no adapter exists yet, installs an empty one
 * so the empty view shows. The handler holds the activity only weakly and drops messages once it
 * is gone.
 */
package com.lannorio.sdk.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lannorio.sdk.base.entity.PayHistoryList;
import com.lannorio.sdk.base.list.PayHistoryAdapter;
import com.lannorio.sdk.base.service.ServiceManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class OasisSdkPayHistoryActivity extends OasisSdkBaseActivity {
    public static final String TAG = OasisSdkPayHistoryActivity.class.getName();
    PayHistoryHandler handler;
    private TextView noDataView;
    ListView listView;
    /**
     * Starts as a fresh PayHistoryList so the first request can read its page before any response
     * arrives. The success path then replaces the whole object with the server's result.
     */
    private PayHistoryList payHistory = new PayHistoryList();

    /**
     * Stays null until the handler first runs. After that, later pages are appended to its data
     * instead of a new adapter being built.
     */
    private PayHistoryAdapter adapter = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.oasisgames_sdk_pay_history);

        // Must exist before loadPayHistory, because every outcome of the request posts to this
        // handler.
        handler = new PayHistoryHandler(this);
        // 初始化工具条
        initializeToolbar(R.drawable.oasisgames_sdk_common_head_sysback, 0,
                null);

        // 设置标题
        setTitle(R.string.oasisgames_sdk_pcenter_notice_4);

        init();
        // Only handler code 3 hides this screen, and both the success and failure paths end there.
        setWaitScreen(true);
        loadPayHistory();
    }

    private void init() {
        noDataView = (TextView) findViewById(R.id.oasisgames_sdk_pay_history_nodata);
        listView = (ListView) findViewById(R.id.oasisgames_sdk_pay_history_list);
        // setOverScrollMode exists only from API level 9, so older devices skip the call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {// 2.3系统
            listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
    }

    public void loadPayHistory() {
        // Requests the page after payHistory.page. Success stores the result as the new payHistory
        // before posting 0, so the handler reads the fresh page; exception and fail both post 3.
        ServiceManager.getInstance().getPayHistory(payHistory.page + 1, 10,
                new com.android.a.a.a() {
                    @Override
                    public void success(Object obj, String resultCode,
                                        String msg) {
                        payHistory = (PayHistoryList) obj;
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void exception(Exception e) {
                        handler.sendEmptyMessage(3);
                    }

                    @Override
                    public void fail(String resultCode, String msg) {
                        handler.sendEmptyMessage(3);
                    }
                });

    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * Static, with a weak reference, so queued messages do not keep a finished activity alive.
     */
    public static class PayHistoryHandler extends Handler {
        private WeakReference<OasisSdkPayHistoryActivity> mOuter;

        public PayHistoryHandler(OasisSdkPayHistoryActivity activity) {
            mOuter = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            OasisSdkPayHistoryActivity mActivity = mOuter.get();
            if (mActivity == null) {
                return;
            }
            switch (msg.what) {
                case 0:
                    // Only a non-empty page changes the list; a null object, null msg or zero
                    // entries goes straight to the code 3 step.
                    if (mActivity.payHistory != null
                            && mActivity.payHistory.msg != null
                            && mActivity.payHistory.msg.size() > 0) {
                        // The first non-empty page creates the adapter with the page number it
                        // reported. Later pages are added to adapter.data and the list is
                        // refreshed.
                        if (mActivity.adapter == null) {
                            mActivity.adapter = new PayHistoryAdapter(mActivity,
                                    mActivity.payHistory.msg,
                                    mActivity.payHistory.page, null);
                            mActivity.listView.setAdapter(mActivity.adapter);
                            mActivity.listView.setEmptyView(mActivity.noDataView);
                        } else {
                            mActivity.adapter.data.addAll(mActivity.payHistory.msg);
                            mActivity.adapter.notifyDataSetChanged();
                        }
                    }
                    // Re-posts as code 3 so the wait screen is hidden after a successful load as
                    // well.
                    sendEmptyMessage(3);
                    break;
                case 3:
                    mActivity.setWaitScreen(false);
                    // No page ever loaded, so an adapter over an empty list with page 1 is
                    // installed, which lets setEmptyView show noDataView.
                    if (mActivity.adapter == null) {
                        mActivity.adapter = new PayHistoryAdapter(mActivity,
                                new ArrayList<>(), 1, null);
                        mActivity.listView.setAdapter(mActivity.adapter);
                        mActivity.listView.setEmptyView(mActivity.noDataView);
                        mActivity.adapter.notifyDataSetChanged();
                    }
                    break;
                // Closes the screen with RESULT_OK; nothing in this class posts code 1.
                case 1:
                    mActivity.setResult(RESULT_OK, null);
                    mActivity.finish();
                    break;

            }
        }
    }
}
