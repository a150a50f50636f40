/*
 * Shows a two-tab customer service question list and lets the user start a new question by picking
 * a question type. onCreate builds the tab titles and fragments, wires them into the pager and tab
 * strip, then gives each tab a custom view. The edit button fetches question types from
 * ServiceManager once and caches them in questionTypes, so later taps go straight to the type
 * dialog. Picking a type asks ServiceManager to create a question and, on success, opens the
 * question log activity with the returned id. Every callback path clears the wait screen that was
 * raised before its request.
 */
package com.lannorio.sdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannorio.sdk.base.entity.QuestionListFragment;
import com.lannorio.sdk.base.entity.QuestionType;
import com.lannorio.sdk.base.list.QuestionPagerAdapter;
import com.lannorio.sdk.base.list.QuestionTypeAdapter;
import com.lannorio.sdk.base.service.ServiceManager;
import com.lannorio.sdk.base.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Both tabs hold a QuestionListFragment, one built with type 1 and the other with type 2, and each
 * tab shows a text-only custom view.
 */
public class OasisSdkCustomerServiceListFixActivity extends OasisSdkBaseActivity {

    TabLayout tabLayout;
    ViewPager viewPager;

    // 编辑问题按钮
    FloatingActionButton editButton;

    // 子功能按钮所需信息
    List<String> tabTitles;
    QuestionPagerAdapter pagerAdapter;
    ArrayList<QuestionListFragment> fragments;

    // 问题分类-tab-item
    ImageView tabIcon;

    //弹窗
    AlertDialog typeDialog;

    /**
     * Cache filled by QuestionTypeCallback; while it is null or empty, each tap on the edit button
     * triggers a new fetch.
     */
    List<QuestionType> questionTypes;

    // 第一个标签页的类型
    final int firstTabType = 1;
    // 第二个标签页的类型
    final int secondTabType = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.oasisgames_sdk_customer_service_list);

        initData();
        initViews();
        // setAdapter needs pagerAdapter from initData, and setupWithViewPager then creates one tab
        // per adapter page, which setupTabViews relies on, so these calls must stay in this order.
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager,true);
        setupTabViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closes a type dialog that is still open when the activity comes back to the foreground.
        if(typeDialog != null && typeDialog.isShowing()){
            typeDialog.dismiss();
        }
    }

    private void initViews(){
        initializeToolbar(R.drawable.oasisgames_sdk_common_head_sysback, 0, null);
        setTitle(R.string.oasisgames_sdk_head_title_customer);
        // tab-label
        tabLayout = (TabLayout) findViewById(R.id.oasisgames_sdk_customer_service_list_func_tab);
        // viewpager主要内容
        viewPager = (ViewPager) findViewById(R.id.oasisgames_sdk_customer_service_list_pager);
        // 编辑问题按钮
        editButton = (FloatingActionButton) findViewById(R.id.oasisgames_sdk_customer_service_list_edit_fab);

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEditClicked();
            }
        });

        viewPager.setOffscreenPageLimit(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    // 初始化数据
    private void initData(){
        // 1.子功能tab-label
        tabTitles = new ArrayList<>();
        tabTitles.add(getString(R.string.oasisgames_sdk_customer_notice1));
        tabTitles.add(getString(R.string.oasisgames_sdk_customer_notice2));

        // 2.子功能viewpager-item
        fragments =new ArrayList<>();
        fragments.add(QuestionListFragment.newInstance(firstTabType));
        fragments.add(QuestionListFragment.newInstance(secondTabType));

        // 3.pager适配
        pagerAdapter = new QuestionPagerAdapter(getSupportFragmentManager(),tabTitles,fragments);
    }

    private void onEditClicked() {
        // Reuses the cached types when present; otherwise it shows the wait screen and fetches
        // them, and QuestionTypeCallback opens the dialog once they arrive.
        if (questionTypes != null && questionTypes.size() > 0) {
            showTypeDialog();
        } else {
            setWaitScreen(true);
            ServiceManager.getInstance().loadQuestionTypes(new QuestionTypeCallback());
        }
    }

    // 展示弹窗
    private void showTypeDialog() {
        // This check matters because the method is also called with whatever the server returned;
        // a null or empty list shows a notice instead of an empty dialog.
        if (questionTypes != null && questionTypes.size() > 0) {
            LinearLayout dialogTitle = (LinearLayout) View.inflate(this, R.layout.oasisgames_sdk_customer_service_type_item_title, null);
            RelativeLayout dialogContent = (RelativeLayout) View.inflate(this, R.layout.oasisgames_sdk_common_dialog_list, null);
            ListView typeList = (ListView) dialogContent.findViewById(R.id.oasisgames_sdk_common_dialog_list_content);
            typeList.setAdapter(new QuestionTypeAdapter(this, questionTypes, 1, null));
            typeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The wait screen stays up until NewQuestionCallback clears it. The row
                    // position indexes questionTypes directly because the adapter was built from
                    // that same list, so tapping the third row sends questionTypes.get(2).id.
                    OasisSdkCustomerServiceListFixActivity.this.setWaitScreen(true);
                    OasisSdkCustomerServiceListFixActivity.this.typeDialog.dismiss();
                    ServiceManager.getInstance().createQuestion(questionTypes.get(position).id,new NewQuestionCallback());
                }
            });

            typeDialog = new AlertDialog.Builder(this).
                    setView(dialogContent).
                    setCustomTitle(dialogTitle).show();
            typeDialog.show();
        } else {
            CommonUtils.showMessage(OasisSdkCustomerServiceListFixActivity.this, getString(R.string.oasisgames_sdk_customer_notice14));
        }
    }

    // 设置tab-label
    private void setupTabViews(){
        for(int i = 0;i<tabTitles.size();i++){
            // Relies on the tabs created by setupWithViewPager; with the two titles from initData,
            // tabs 0 and 1 each get a custom view with the icon hidden.
            tabLayout.getTabAt(i).setCustomView(createTabView(tabTitles.get(i),false));
        }
    }

    // 创建tab标签布局
    private View createTabView(String name, boolean showIcon) {
        // Inflated without a parent; setCustomView attaches it to the tab later.
        RelativeLayout customView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.oasisgames_sdk_customer_service_list_tab_item, null);
        TextView tabNameText = (TextView) customView.findViewById(R.id.oasisgames_sdk_tab_name);
        // The tabIcon field ends up holding the icon view of the last tab created.
        tabIcon = (ImageView) customView.findViewById(R.id.oasisgames_sdk_tab_icon);
        if(showIcon){
            tabIcon.setVisibility(View.VISIBLE);
        }else {
            tabIcon.setVisibility(View.GONE);
        }
        // Tab text is shown in upper case, whatever the case of the string resource.
        tabNameText.setText(name.toUpperCase());
        return customView;
    }

    // 获取问题分类回调
    private class QuestionTypeCallback implements com.android.a.a.a {
        @Override
        public void success(Object customData, String message, String rawData) {
            // Caching the list here lets later edit taps skip the request, and showTypeDialog
            // handles an empty or null result.
            questionTypes = (List<QuestionType>) customData;
            showTypeDialog();
            // The wait screen is cleared only after the dialog or the empty-list notice has been
            // shown.
            setWaitScreen(false);
        }

        @Override
        public void fail(String error, String message) {
            setWaitScreen(false);
            // A failure and an exception show different message resources, both looked up by name.
            CommonUtils.showMessageByName(OasisSdkCustomerServiceListFixActivity.this,
                    "oasisgames_sdk_error_exception");
        }

        @Override
        public void exception(Exception e) {
            setWaitScreen(false);
            CommonUtils.showMessageByName(OasisSdkCustomerServiceListFixActivity.this,
                    "oasisgames_sdk_login_notice_autologin_exception");
        }
    }

    // 创建问题回调
    private class NewQuestionCallback implements com.android.a.a.a {
        @Override
        public void success(Object customData, String message, String rawData) {
            // customData is used as the new question's id, passed as qid, and questiontype "new"
            // tells the log activity that the question was just created.
            setWaitScreen(false);
            startActivity(new Intent(getApplicationContext(), OasisSdkCustomerServiceQuestionLogActivity.class)
                    .putExtra("qid", (String) customData)
                    .putExtra("questiontype", "new"));
        }

        @Override
        public void fail(String error, String message) {
            setWaitScreen(false);
            // No retry is made here; the user must tap a type again to repeat the request.
            CommonUtils.showMessageByName(OasisSdkCustomerServiceListFixActivity.this,
                    "oasisgames_sdk_error_exception");
        }

        @Override
        public void exception(Exception e) {
            setWaitScreen(false);
            CommonUtils.showMessageByName(OasisSdkCustomerServiceListFixActivity.this,
                    "oasisgames_sdk_login_notice_autologin_exception");
        }
    }
}
