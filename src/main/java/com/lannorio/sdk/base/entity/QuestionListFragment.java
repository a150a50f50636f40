/*
 * Shows one page of up to 50 customer-service questions, choosing which set by the "loading_type"
 * argument, and reloads it every 30 seconds. Control runs through RefreshHandler: message 0 calls
 * loadQuestionList, whose callback fills questionList, posts message 1 to redraw through
 * updateViews and schedules the next message 0. The loading flag keeps a second request from
 * starting while one is in flight, and errorState chooses between the empty notice and the retry
 * prompt. onAttach must run first because it stores the host activity that onCreate and every
 * later step use, and onPause and onDestroy drop queued messages.
 */
package com.lannorio.sdk.base.entity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lannorio.sdk.activity.OasisSdkCustomerServiceListFixActivity;
import com.lannorio.sdk.activity.OasisSdkCustomerServiceQuestionLogActivity;
import com.lannorio.sdk.activity.R;
import com.lannorio.sdk.base.list.QuestionAdapter;
import com.lannorio.sdk.base.service.ServiceManager;
import com.lannorio.sdk.base.utils.CommonUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class QuestionListFragment extends Fragment {

    public static final String TAG = "QuestionListFragment";
    /**
     * Set by the cast in onAttach, so a host of any other type throws ClassCastException there.
     */
    private OasisSdkCustomerServiceListFixActivity activity;
    /**
     * 0 after a success or a server failure status, 1 after the request threw; updateViews reads
     * it only when the list is empty.
     */
    private int errorState = 0;
    RefreshHandler refreshHandler;
    ListView listView;
    LinearLayout headerView;
    LinearLayout emptyLayout;
    TextView emptyStatusText, retryButton;
    QuestionAdapter adapter;
    /**
     * Requests always ask for page 1 with this size.
     */
    final int pageSize = 50;
    /**
     * Delay after each callback before the next reload: 30000 ms is 30 seconds.
     */
    final int refreshIntervalMillis = 30000;
    /**
     * The adapter holds this same list object from setupAdapter, so the callback changes it with
     * clear and addAll rather than assigning a new list.
     */
    List<QuestionInfo> questionList = new ArrayList<QuestionInfo>();
    /**
     * Set before each request and cleared first in every callback method, so a reload message
     * arriving mid-request is dropped, not queued.
     */
    boolean loading = false;

    /**
     * loadingType is read back from the arguments for each request, log tag and item intent; 1 is
     * logged as "ing_question", any other value as "ed_question".
     */
    public static QuestionListFragment newInstance(int loadingType) {
        Bundle args = new Bundle();
        args.putInt("loading_type", loadingType);
        QuestionListFragment fragment = new QuestionListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shows the host's wait screen until the first updateViews hides it.
        activity.setWaitScreen(true);
    }

    @Override
    public void onResume() {
        // Clearing queued messages before sending an immediate reload keeps a leftover delayed
        // message 0 from starting a second polling cycle.
        if (refreshHandler == null)
            refreshHandler = new RefreshHandler(this);
        else
            refreshHandler.removeCallbacksAndMessages(null);

        // Handled on a later pass of the main looper, after this lifecycle call has returned.
        refreshHandler.sendEmptyMessage(0);
        super.onResume();
    }

    @Override
    public void onPause() {
        if (refreshHandler != null)
            refreshHandler.removeCallbacksAndMessages(null);

        super.onPause();
    }

    /**
     * Message 0 starts a reload and message 1 redraws; both are skipped once the host page reports
     * it is closing. The weak reference lets the fragment be collected while a 30 second message
     * is still queued.
     */
    static class RefreshHandler extends Handler {
        private WeakReference<QuestionListFragment> mOuter;

        /**
         * 这里构造函数需要传入外部类用于弱引用
         */
        public RefreshHandler(QuestionListFragment outer) {
            mOuter = new WeakReference<QuestionListFragment>(outer);
        }

        @Override
        public void handleMessage(Message msg) {
            // A reload scheduled by a request that ended after onPause waits for onResume.
            if (msg.what == 0 && mOuter.get() != null && !mOuter.get().activity.isPageClose()
                    && mOuter.get().isResumed()) {
                CommonUtils.logDebug("handleMessage", "loadQuestionList" + (mOuter.get().getArguments().getInt("loading_type") == 1 ? "ing_question" : "ed_question"));
                mOuter.get().loadQuestionList();
            }
            // Redraws are not gated on isResumed, so a result that arrives while paused still
            // updates the views.
            if (msg.what == 1 && mOuter.get() != null && !mOuter.get().activity.isPageClose()) {
                mOuter.get().updateViews();
            }
        }
    }


    private void loadQuestionList() {
        if (!loading) {
            loading = true;

            // The QuestionListCallback instance is the only path that clears loading again.
            ServiceManager.getInstance().requestQuestionList(getArguments().getInt("loading_type"), 1, pageSize, new QuestionListCallback());
        }
    }

    /**
     * Example: if a reload throws while questionList still holds earlier items, the list stays
     * non-empty and the old items remain on screen with no error panel.
     */
    private void updateViews() {
        activity.setWaitScreen(false);
        if (questionList != null && questionList.size() != 0) {
            emptyLayout.setVisibility(View.GONE);
            emptyStatusText.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            emptyStatusText.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            if (errorState == 0) {
                retryButton.setVisibility(View.GONE);
                emptyStatusText.setText(R.string.oasisgames_sdk_customer_notice5);
            } else {
                emptyStatusText.setText(R.string.oasisgames_sdk_login_notice_autologin_exception);
                retryButton.setVisibility(View.VISIBLE);
                // This listener replaces the one set in onViewCreated: it hides the empty panel
                // and reloads the same way.
                retryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        emptyLayout.setVisibility(View.GONE);
                        refreshHandler.removeCallbacksAndMessages(null);
                        refreshHandler.sendEmptyMessage(0);
                    }
                });
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (OasisSdkCustomerServiceListFixActivity) context;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.oasisgames_sdk_customer_service_list_meterial_pager, container, false);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listView = (ListView) view.findViewById(R.id.oasisgames_sdk_customer_service_list_question);
        emptyLayout = (LinearLayout) view.findViewById(R.id.oasisgames_sdk_customer_service_list_empty);
        emptyStatusText = (TextView) view.findViewById(R.id.oasisgames_sdk_customer_service_list_empty_status);
        retryButton = (TextView) view.findViewById(R.id.oasisgames_sdk_customer_service_list_retry);

        // Retry clears pending messages and asks for an immediate reload.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (refreshHandler != null)
                    refreshHandler.removeCallbacksAndMessages(null);
                refreshHandler.sendEmptyMessage(0);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Opens the log screen for the tapped row's qid, marked "old" and carrying the
                // loading type as its status.
                startActivity(new Intent(
                        activity.getApplicationContext(),
                        OasisSdkCustomerServiceQuestionLogActivity.class)
                        .putExtra("qid", ((QuestionInfo) adapter.getItem(i)).qid)
                        .putExtra("questiontype", "old")
                        .putExtra("questionstatus", getArguments().getInt("loading_type")));
            }
        });
        setupAdapter();
    }

    private void setupAdapter() {
        // A fresh list each time the view is created, so a recreated view starts empty until the
        // next load.
        questionList = new ArrayList<QuestionInfo>();
        adapter = new QuestionAdapter(activity, questionList, 1, headerView);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        if (refreshHandler != null)
            refreshHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Each of the three outcomes clears loading, posts a redraw and schedules the next reload 30
     * seconds later, so polling continues after errors.
     */
    private class QuestionListCallback implements com.android.a.a.a {
        @Override
        public void success(Object object, String status, String msg) {
            loading = false;
            // A null result only logs and keeps the list, but the views are redrawn and the next
            // reload is scheduled all the same.
            QuestionList result = (QuestionList) object;
            if (result == null) {
                CommonUtils.log(TAG, "加载数据失败 ");
            } else {
                questionList.clear();
                if (result.question_list != null)
                    questionList.addAll(result.question_list);
                // Integer.parseInt throws NumberFormatException if TotalPage is not a decimal
                // integer, which would skip the redraw and reschedule below.
                adapter.pages = Integer.parseInt(result.TotalPage);
                errorState = 0;
            }
            refreshHandler.sendEmptyMessage(1);
            refreshHandler.sendEmptyMessageDelayed(0, refreshIntervalMillis);//延时刷新
        }

        @Override
        public void exception(Exception e) {
            loading = false;
            e.printStackTrace();
            CommonUtils.showMessageByName(activity, "oasisgames_sdk_login_notice_autologin_exception");
            // Makes an empty list show the error text and retry button instead of the empty
            // notice.
            errorState = 1;
            refreshHandler.sendEmptyMessage(1);
            refreshHandler.sendEmptyMessageDelayed(0, refreshIntervalMillis);
        }

        @Override
        public void fail(String status, String msg) {
            loading = false;
            CommonUtils.showMessageByName(activity, "oasisgames_sdk_error_exception");
            CommonUtils.log("Fragment:" + (getArguments().getInt("loading_type") == 1 ? "ing_question" : "ed_question"), "statusCode:" + status + "msg" + ":" + msg);
            // A server failure status with an empty list shows the plain empty notice, without the
            // retry prompt.
            errorState = 0;
            refreshHandler.sendEmptyMessage(1);
            refreshHandler.sendEmptyMessageDelayed(0, refreshIntervalMillis);

        }
    }
}
