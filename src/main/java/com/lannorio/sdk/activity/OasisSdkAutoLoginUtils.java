/*
 * Runs automatic login as soon as the activity is created and then routes the user based on the
 * result. loginByAuto shows the wait screen, clears the session user and asks ServiceManager to
 * log in, with LoginCallback receiving the outcome. On success, a login event is reported, and the
 * user may see a bind notice, a privacy dialog or a personal-info notice before finishLogin
 * reloads the game and closes the activity. On failure or exception, the user goes to the sandbox
 * login, the login screen or the feedback screen, or sees a notice dialog whose dismissal retries,
 * opens the login screen or quits. The dialogs and callbacks share the activity field,
 * exitGameChosen and SessionState.currentUser.
 */
package com.lannorio.sdk.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.lannorio.sdk.base.entity.PhoneInfo;
import com.lannorio.sdk.base.report.EventReporter;
import com.lannorio.sdk.base.service.ServiceManager;
import com.lannorio.sdk.base.utils.CommonUtils;
import com.lannorio.sdk.base.utils.KtplayManager;
import com.lannorio.sdk.base.utils.SDKUtils;
import com.lannorio.sdk.base.utils.SessionState;

import java.util.ArrayList;
import java.util.List;

public class OasisSdkAutoLoginUtils extends OasisSdkBaseActivity {

    private String TAG = OasisSdkAutoLoginUtils.class.getSimpleName();

    /**
     * Login counts at which the personal-info notice appears: successive powers of three. The
     * check loop stops at the first entry above the count, so the values must stay in ascending
     * order.
     */
    int[] infoNoticeLoginCounts = new int[]{1, 3, 9, 27, 81, 243, 729, 2187, 6561, 19683, 59049, 177147, 531441, 1594323, 4782969};

    final int REQUEST_CODE = 1000;

    /**
     * Only PAGEAUTOLOGIN (as an exception type) and PAGELOGININPUT (as a UI type) are compared in
     * this class; the login screen is driven by the string uitype extras instead.
     */
    private final int UITYPE_PAGEAUTOLOGIN = -1;//自动登录
    private final int UITYPE_PAGELOGINSELECT = 0;//用户登录页面
    private final int UITYPE_PAGELOGININPUT = 1;//登录页面
    private final int UITYPE_PAGEREGIST = 2;//注册页面
    private final int UITYPE_FACEBOOK = 3;//facebook登陆
    private final int UITYPE_CHANGEUSER = 4;//切换帐号界面
    private final int UITYPE_NOTICE_CONFIRM = 5; //未填写生日的提示界面
    private final int UITYPE_NOTICE_ERROR = 6;//自动登录异常提示界面
    private final int UITYPE_NOTICE_TOLOGININPUT = 7;//登录失败提示界面
    private final int UITYPE_HISTORY_ACCOUNTS = 8;//用于切换账号页面
    private final int UITYPE_CHANGEUSER_HISTORY_ACCOUNTS_LOAD = 9;//用于定向切换帐号问题

    /**
     * Set by the dialog's buttons and read by its dismiss listener: true means the user picked the
     * quit link rather than the main button. It is reset on each dismiss so that a later dialog
     * starts from false.
     */
    boolean exitGameChosen = false;

    /**
     * Set once in onCreate. The dialogs and LoginCallback use it to build dialogs, start
     * activities and check isFinishing.
     */
    Activity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // Login starts immediately. The activity has no layout of its own here, so anything the
        // user sees comes from the wait screen and the dialogs.
        loginByAuto();
    }

    /**
     * Also called again from the error dialog's dismiss listener, so it must reset all state it
     * depends on each time it runs.
     */
    public void loginByAuto() {
        setWaitScreen(true);
        // The user and the stored user info are cleared before the request, so a failed attempt
        // cannot leave a previous user in place for the callbacks to read.
        SessionState.currentUser = null;
        CommonUtils.setPreference("currentuserinfos", "");
        SDKUtils.trackStep("sdk_track_step2");
        // The wait screen stays up until one of the callback methods hides it.
        ServiceManager.getInstance().requestLogin(new LoginCallback());
    }

    /**
     * Non-cancelable, so one of the two buttons must be pressed. Both call dismissPrivacy. One
     * button opens the policy page and finishes login only after that page is closed; the other
     * finishes login at once.
     */
    private void showPrivacyDialogForLogin() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(R.string.oasisgames_sdk_login_accredit_title);
        builder.setMessage(getString(R.string.oasisgames_sdk_privacy_dialog_content));
        builder.setNegativeButton(getString(R.string.oasisgames_sdk_privacy_dialog_btn_1), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int i) {
                di.dismiss();
                ServiceManager.getInstance().dismissPrivacy();
                showUserRuleDialog("https://mobile.gamesdk.example/about/PrivacyPolicy.php?lang=");
            }
        });
        builder.setPositiveButton(getString(R.string.oasisgames_sdk_privacy_dialog_btn_2), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int i) {
                di.dismiss();
                ServiceManager.getInstance().dismissPrivacy();
                finishLogin();
            }
        });
        builder.show();
    }

    /**
     * Shows a web page in a dialog and ties finishing the login to the dialog's dismissal.
     */
    private void showUserRuleDialog(String userRuleUrl) {
        // With no URL, there is nothing to show, and login finishes straight away.
        if (TextUtils.isEmpty(userRuleUrl)) {
            finishLogin();
        } else {
            // The language in use is appended, so the URL must end where a language value is
            // expected.
            String url = userRuleUrl + PhoneInfo.instance().language_using;
            final AlertDialog d = new AlertDialog.Builder(this).create();
            // show() comes before setContentView because an AlertDialog builds its own layout when
            // first shown; the custom layout must be set after that and before any findViewById.
            d.show();
            d.setContentView(R.layout.oasisgames_sdk_login_userrule_dialog);
            final ProgressBar progressBar = (ProgressBar) d.findViewById(R.id.oasisgames_sdk_login_userrule_load_progress);
            WebView webView = (WebView) d.findViewById(R.id.oasisgames_sdk_login_userrule_webview);
            webView.loadUrl(url);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView browser, String url) {
                    browser.loadUrl(url);
                    return true;
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    progressBar.setVisibility(View.VISIBLE);
                    super.onPageStarted(view, url, favicon);
                }
            });
            LinearLayout closeButton = (LinearLayout) d.findViewById(CommonUtils.getResourceId("id", "oasisgames_sdk_login_userrule_close"));
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    d.dismiss();
                }
            });
            // Every way the dialog can close, whether by the close button, back or an outside
            // touch, runs finishLogin, so the login always completes from here.
            d.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    finishLogin();
                }
            });
        }
    }

    /**
     * 自动登录失败处理界面
     *
     * @param exceptionType 0 自动登录失败 -1自动登录异常
     * @param autoLoginUIType 登录类型
     */
    private void showAutoLoginExceptionHandler(int exceptionType, int autoLoginUIType) {
        // A finishing activity cannot host a new dialog, so the handler does nothing in that case.
        if ((activity == null) || activity.isFinishing()) {
            return;
        }
        final AlertDialog d = new AlertDialog.Builder(activity).create();
        d.show();
        d.setContentView(R.layout.oasisgames_sdk_common_dialog_notitle);
        d.setCanceledOnTouchOutside(false);
        // Back is consumed and outside touches are disabled, so the dialog can only be closed with
        // its two text controls.
        d.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        TextView txtDialogTitle = (TextView) d.findViewById(R.id.oasisgames_sdk_common_dialog_title);
        txtDialogTitle.setText(getResources().getString(R.string.oasisgames_sdk_login_accredit_title));
        TextView content = (TextView) d.findViewById(R.id.oasisgames_sdk_common_dialog_notitle_content);
        TextView sure = (TextView) d.findViewById(R.id.oasisgames_sdk_common_dialog_notitle_sure);
        // exceptionType -1 comes from LoginCallback.exception, and 0 comes from fail. In the fail
        // case, the message is the same either way, and only the button label depends on whether
        // the retry path (UI type 1) will be taken.
        if (exceptionType == UITYPE_PAGEAUTOLOGIN) {
            content.setText(getResources().getString(R.string.oasisgames_sdk_login_notice_autologin_exception));
            sure.setText(getResources().getString(R.string.oasisgames_sdk_login_notice_autologin_exception_btn));
        } else if (exceptionType == 0) {
            // 登录失败
            if (autoLoginUIType == UITYPE_PAGELOGININPUT) {
                content.setText(getResources().getString(R.string.oasisgames_sdk_login_notice_autologin_fail));
                sure.setText(getResources().getString(R.string.oasisgames_sdk_login_notice_autologin_exception_btn));
            } else {
                content.setText(getResources().getString(R.string.oasisgames_sdk_login_notice_autologin_fail));
                sure.setText(getResources().getString(R.string.oasisgames_sdk_login_notice_autologin_fail_btn));
            }
        } else if (exceptionType == 1) {
            //oasis id封禁
            if (SessionState.currentUser != null && "-13".equals(SessionState.currentUser.error)) {
                content.setText(getResources().getString(R.string.oasisgames_sdk_common_errorcode_negative_13));
            } else {
                content.setText(getResources().getString(R.string.oasisgames_sdk_common_errorcode_negative_14));
            }
            sure.setText(getResources().getString(R.string.oasisgames_sdk_login_notice_7));
        }
        // The main button clears exitGameChosen before dismissing, so the dismiss listener takes
        // the retry or login-screen path.
        sure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                exitGameChosen = false;
                d.dismiss();
            }
        });
        TextView cancel = (TextView) d.findViewById(R.id.oasisgames_sdk_common_dialog_notitle_cancle);
        cancel.setVisibility(View.GONE);

        final TextView text = (TextView) d.findViewById(R.id.oasisgames_sdk_common_dialog_notitle_text);
        // For type 1, the quit link is hidden; the main button already shows the same label, and
        // its dismiss path quits anyway.
        if (exceptionType == 1) {
            //oasis id封禁
            text.setVisibility(View.GONE);
        } else {
            //显示切换账号入口
            text.setVisibility(View.VISIBLE);
        }
        text.setText(getResources().getString(R.string.oasisgames_sdk_login_notice_7));
        // The secondary link marks a quit before dismissing; the actual quitting happens in the
        // dismiss listener.
        text.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                exitGameChosen = true;
                d.dismiss();
            }
        });
        // All outcomes are decided here, after dismissal. For example, fail with error "-5" and
        // loginType 2 gives autoLoginUIType 2; pressing the main button then opens the login
        // screen with uitype "0". Without "-5", autoLoginUIType stays 1, and the same press
        // retries loginByAuto.
        d.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                if (exitGameChosen) {
                    exitGameChosen = false;
                    setWaitScreen(false);
                    // SessionState.paying is set to true before reporting the quit and finishing;
                    // the same pair of steps is repeated in the type 1 branch below.
                    SessionState.paying = true;
                    SDKUtils.reportQuitApplication(1, "自动登录失败");
                    finish();
                } else {
                    if (exceptionType == 1) {
                        SessionState.paying = true;
                        SDKUtils.reportQuitApplication(2, "账号或设备被封禁");
                        activity.finish();
                    } else if (exceptionType == UITYPE_PAGEAUTOLOGIN || autoLoginUIType == UITYPE_PAGELOGININPUT) {
                        // 异常
                        loginByAuto();
                    } else {
                        // This covers every other fail case: the regular login screen opens on its
                        // first page ("0"), and this activity closes.
                        Intent intent = new Intent();
                        intent.setClass(activity, OasisSdkLoginActivity.class);
                        intent.putExtra("uitype", "0");
                        activity.startActivity(intent);
                        finish();
                    }
                }
            }
        });
    }

    /**
     * 绑定提示
     */
    private void showBindNotice() {
        // The same guard and dialog setup as the error dialog. Here, though, back is handled like
        // the "to game" link: it dismisses and finishes login.
        if ((activity == null) || activity.isFinishing()) {
            return;
        }
        final AlertDialog d = new AlertDialog.Builder(activity).create();
        d.show();
        d.setContentView(R.layout.oasisgames_sdk_common_dialog_notitle);
        d.setCanceledOnTouchOutside(false);
        d.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    d.dismiss();
                    finishLogin();
                    return true;
                }
                return false;
            }
        });
        TextView txtDialogTitle = (TextView) d.findViewById(R.id.oasisgames_sdk_common_dialog_title);
        txtDialogTitle.setText(getResources().getString(R.string.oasisgames_sdk_login_accredit_title));
        TextView content = (TextView) d.findViewById(R.id.oasisgames_sdk_common_dialog_notitle_content);
        content.setText(getResources().getString(R.string.oasisgames_sdk_login_notice_19));
        TextView sure = (TextView) d.findViewById(R.id.oasisgames_sdk_common_dialog_notitle_sure);
        sure.setText(getResources().getString(R.string.oasisgames_sdk_login_notice_20));
        // Opens the personal-info screen for a result. Its return reaches onActivityResult, which
        // finishes login whatever the result code.
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivityForResult(new Intent().setClass(activity, OasisSdkPersonalInfoActivity.class), REQUEST_CODE);
                d.dismiss();
            }
        });
        TextView cancel = (TextView) d.findViewById(R.id.oasisgames_sdk_common_dialog_notitle_cancle);
        cancel.setVisibility(View.GONE);
        TextView text = (TextView) d.findViewById(R.id.oasisgames_sdk_common_dialog_notitle_text);
        text.setText(getResources().getString(R.string.oasisgames_sdk_bind_togame));
        text.setVisibility(View.VISIBLE);
        // Skipping the binding goes straight into the game.
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
                finishLogin();
            }
        });
    }

    /**
     * 添加个人信息提示
     */
    private void showAddPersonalInfoNotice() {
        // Built like showBindNotice. Only the message and the target screen differ, and back again
        // finishes login.
        if ((activity == null) || activity.isFinishing()) {
            return;
        }
        final AlertDialog d = new AlertDialog.Builder(activity).create();
        d.show();
        d.setContentView(R.layout.oasisgames_sdk_common_dialog_notitle);
        d.setCanceledOnTouchOutside(false);
        d.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    d.dismiss();
                    finishLogin();
                    return true;
                }
                return false;
            }
        });
        TextView txtDialogTitle = (TextView) d.findViewById(R.id.oasisgames_sdk_common_dialog_title);
        txtDialogTitle.setText(getResources().getString(R.string.oasisgames_sdk_login_accredit_title));
        TextView content = (TextView) d.findViewById(R.id.oasisgames_sdk_common_dialog_notitle_content);
        content.setText(getResources().getString(R.string.oasisgames_sdk_login_notice_addpersonalinfo));
        TextView sure = (TextView) d.findViewById(R.id.oasisgames_sdk_common_dialog_notitle_sure);
        sure.setText(getResources().getString(R.string.oasisgames_sdk_common_btn_sure));
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The web screen is started with type 1 and REQUEST_CODE, so closing it finishes
                // login through onActivityResult.
                activity.startActivityForResult(new Intent().setClass(activity.getApplicationContext(), OasisSdkWebActivity.class).putExtra("type", 1), REQUEST_CODE);
                d.dismiss();
            }
        });
        TextView cancel = (TextView) d.findViewById(R.id.oasisgames_sdk_common_dialog_notitle_cancle);
        cancel.setVisibility(View.GONE);
        TextView text = (TextView) d.findViewById(R.id.oasisgames_sdk_common_dialog_notitle_text);
        text.setText(getResources().getString(R.string.oasisgames_sdk_bind_togame));
        text.setVisibility(View.VISIBLE);
        text.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                d.dismiss();
                finishLogin();
            }
        });
    }

    /**
     * The single exit for a successful login; every success path, including those through dialogs
     * and returned screens, ends here.
     */
    private void finishLogin() {
        // Reloading the game and re-logging into the KTPlay service happen only when no other
        // login is still in progress. The cache is cleared first, so reloadGame sees the new
        // state.
        if (!CommonUtils.isLoginInProgress()) {
            CommonUtils.clearLoginCache();
            if (SessionState.platformInterface != null) {
                SessionState.platformInterface.reloadGame(SessionState.currentUser);
                SDKUtils.reportReloadGame();
            }
            if (SDKUtils.isKTPlayAvailable()) {
                KtplayManager.logout();
                KtplayManager.loginKtplay();
            }
        }
        // This runs whatever the check above decided, so the login is always marked finished and
        // the activity always closes.
        CommonUtils.onLoginFinished();
        finish();
    }

    /**
     * Only REQUEST_CODE is handled, and the result code is ignored: any return from the bind or
     * info screen continues into the game.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE:
                finishLogin();
                break;
        }
    }

    /**
     * The back key is consumed so the user cannot leave while login runs; other keys are reported
     * as unhandled without calling the parent.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK;
    }

    /**
     * 获取自动登录返回信息
     */
    private class LoginCallback implements com.android.a.a.a {
        /**
         * On success, a sandbox login goes straight into the game. Otherwise the login is
         * reported, and then one of the bind, privacy or info prompts, or none, is shown before
         * finishLogin.
         */
        @Override
        public void success(Object user, String status, String raw) {
            SDKUtils.trackStep("sdk_track_step3");
            setWaitScreen(false);
            CommonUtils.showMessage(activity, getResources().getString(R.string.oasisgames_sdk_login_result_1));
            // In sandbox mode, analytics and all prompts are skipped.
            if (CommonUtils.isSandbox()) {
                finishLogin();
            } else {
                ServiceManager.getInstance().setLoginState(null);
                try {
                    // 登录上报adjust
                    Adjust.addSessionCallbackParameter("oasisuid", SessionState.currentUser.uid);

                    // Each entry is a quoted "key":"value" JSON fragment for
                    // EventReporter.trackEvent. Values are not escaped, so they are inserted
                    // exactly as held in currentUser and PhoneInfo.
                    List<String> customParam = new ArrayList<String>();
                    customParam.add("\"login_type\"" + ":" + "\""
                            + SessionState.currentUser.loginType + "\"");
                    customParam
                            .add("\"adid\"" + ":" + "\""
                                    + (TextUtils.isEmpty(PhoneInfo.instance().adid) ? ""
                                    : PhoneInfo.instance().adid)
                                    + "\"");
                    customParam.add("\"build\"" + ":" + "\"Build/" + Build.ID + "\"");

                    // Username choice: loginType 1 sends an empty name; loginType 2, or loginType
                    // 3 with the google platform, sends username; every other case sends
                    // oasnickname.
                    if (SessionState.currentUser.loginType == 1) {
                        customParam.add("\"username\"" + ":" + "\"" + "" + "\"");
                    } else if (SessionState.currentUser.loginType == 2 || (SessionState.currentUser.loginType == 3
                            && "google".equalsIgnoreCase(SessionState.currentUser.platform))) {
                        customParam.add("\"username\"" + ":" + "\""
                                + SessionState.currentUser.username + "\"");
                    } else {
                        customParam.add("\"username\"" + ":" + "\""
                                + SessionState.currentUser.oasnickname + "\"");
                    }

                    customParam.add("\"platform\"" + ":" + "\""
                            + SessionState.currentUser.platform + "\"");
                    customParam
                            .add("\"uid\"" + ":" + "\"" + SessionState.currentUser.uid + "\"");
                    customParam.add("\"isreport\"" + ":" + "\""
                            + (PhoneInfo.instance().isTrackAble() ? "Y" : "N") + "\"");

                    // Without an attribution yet, channel3 and channel4 are still sent, empty, so
                    // the parameter list always has the same keys.
                    AdjustAttribution attribution = Adjust.getAttribution();
                    if (attribution != null) {
                        customParam
                                .add("\"channel3\""
                                        + ":"
                                        + "\""
                                        + (TextUtils.isEmpty(attribution.adgroup) ? ""
                                        : attribution.adgroup) + "\"");
                        customParam.add("\"channel4\""
                                + ":"
                                + "\""
                                + (TextUtils.isEmpty(attribution.creative) ? ""
                                : attribution.creative) + "\"");
                    } else {
                        customParam.add("\"channel3\"" + ":" + "\"" + "" + "\"");
                        customParam.add("\"channel4\"" + ":" + "\"" + "" + "\"");
                    }

                    // A shorter list naming the event type, login type and platform, passed as the
                    // event part of the same report.
                    List<String> customEvent = new ArrayList<String>();
                    customEvent.add("\"event_type\"" + ":" + "\"" + "login" + "\"");
                    customEvent.add("\"login_type\"" + ":" + "\""
                            + SessionState.currentUser.loginType + "\"");
                    customEvent.add("\"platform\"" + ":" + "\""
                            + SessionState.currentUser.platform + "\"");

                    EventReporter.trackEvent("sdk_login",
                            customParam, customEvent);

                } catch (Exception e) {
                    // A reporting failure is only logged, so the login flow below still runs.
                    CommonUtils.logError(TAG, "-> " + "add mdata event fail by "
                            + "sdk_login");
                }
                // Cleared before any prompt is shown, so the cache is already empty even when
                // finishLogin's own clearing is skipped.
                CommonUtils.clearLoginCache();
                // Checked in order: the bind notice wins over everything else; only loginType 2
                // users of the "oas" platform, with the server switch on, can see the privacy or
                // info prompts.
                if (SessionState.currentUser.type == 1 && SessionState.currentUser.getTiplogin()) {
                    showBindNotice();
                } else if (SessionState.currentUser.loginType == 2) {
                    //先进行隐私政策弹窗
                    if ("oas".equalsIgnoreCase(SessionState.currentUser.platform) && SessionState.controlInfo.getUserinfo_onoff_control()) {
                        // The count grows on every such login, even when the privacy dialog is
                        // shown instead of the info notice.
                        int count = (Integer) CommonUtils.getPreference("OASIS_USERLOGIN_COUNT", 0);
                        count++;
                        CommonUtils.setPreference("OASIS_USERLOGIN_COUNT", count);
                        boolean showInfoNotice = false;
                        if (SessionState.currentUser.getTip_perfect_userinfo()) {//可设置则1 3 9 x3递增
                            // With count 9: 1 and 3 neither match nor exceed it, 9 matches, so the
                            // notice shows. With count 4: 9 exceeds it, the loop stops, and no
                            // notice shows.
                            for (int p : infoNoticeLoginCounts) {
                                if (p == count) {
                                    showInfoNotice = true;
                                    break;
                                }
                                if (p > count) {
                                    break;
                                }
                            }
                        }
                        // The privacy flag is stored per uid, and an unaccepted policy comes
                        // before the info notice: the notice is skipped on that login even when
                        // the count matched.
                        boolean privacyAccepted = (boolean) CommonUtils.getPreference("current_user_privacy_" + SessionState.currentUser.uid, false);
                        if (!privacyAccepted) {
                            showPrivacyDialogForLogin();
                        } else {
                            if (showInfoNotice) {
                                showAddPersonalInfoNotice();
                            } else { //否，直接放行进入游戏
                                finishLogin();
                            }
                        }
                    } else {
                        finishLogin();
                    }
                } else {
                    finishLogin();
                }

            }
        }

        @Override
        public void exception(Exception e) {
            e.printStackTrace();
            setWaitScreen(false);
            showAutoLoginExceptionHandler(UITYPE_PAGEAUTOLOGIN, UITYPE_PAGELOGININPUT);
        }

        /**
         * On failure, the user is routed by mode, by recent accounts and by the error code stored
         * on currentUser.
         */
        @Override
        public void fail(final String error, final String description) {// 失败
            CommonUtils.logError("auto_login", "fail:" + description);
            Intent intent = new Intent();
            setWaitScreen(false);
            // Sandbox failures always hand over to the sandbox login screen and close this
            // activity.
            if (CommonUtils.isSandbox()) {// 沙盒登录
                intent.setClass(activity, OasisSdkSandboxLoginActivity.class);
                intent.putExtra("from_type_sandbox", "auto_login");
                intent.putExtra("action_type_sandbox", "1");
                activity.startActivity(intent);
                finish();
            } else {// 普通登录
                SDKUtils.trackStep("sdk_track_step3");
                intent.setClass(activity, OasisSdkLoginActivity.class);
                // These redirects apply only when the user has a non-empty recent-account list;
                // otherwise the codes "-40", "-30" and "-31" fall through to the checks below.
                if (SessionState.currentUser != null && SessionState.currentUser.recentUserList != null && !SessionState.currentUser.recentUserList.recentUser.isEmpty()) {
                    if ("-40".equals(SessionState.currentUser.error)) {
                        // The uitype strings "8" and "5" match the values of
                        // UITYPE_HISTORY_ACCOUNTS and UITYPE_NOTICE_CONFIRM. Each branch returns,
                        // so nothing below runs.
                        intent.putExtra("uitype", "8");
                        activity.startActivity(intent);
                        finish();
                        return;
                    } else if ("-30".equals(SessionState.currentUser.error) || "-31".equals(SessionState.currentUser.error)) {
                        intent.putExtra("uitype", "5");
                        activity.startActivity(intent);
                        finish();
                        return;
                    }
                }
                if (SessionState.currentUser != null && ("-13".equals(SessionState.currentUser.error) || "-14".equals(SessionState.currentUser.error))) {// oasis id 封禁
                    // The feedback screen receives the raw error code and type 0; no dialog is
                    // shown in this case.
                    Intent feedbackIntent = new Intent().setClass(activity, OasisSdkFeedbackActivity.class).putExtra("error", SessionState.currentUser.error).putExtra("type", 0);
                    activity.startActivity(feedbackIntent);
                    finish();
                } else {
                    // UI type 1 makes the error dialog retry auto login. Only error "-5" replaces
                    // it with the user's loginType, which may route to the login screen instead.
                    int autoLoginUIType = UITYPE_PAGELOGININPUT;
                    if (SessionState.currentUser != null && "-5".equals(SessionState.currentUser.error)) {// 密码错误跳转输入密码界面
                        autoLoginUIType = SessionState.currentUser.loginType;
                    }
                    //第二个参数标明了要显示的界面样式;字段UITYPE_PAGELOGININPUT为密码输入界面、字段UITYPE_PAGELOGINSELECT为账号提示登陆界面.
                    showAutoLoginExceptionHandler(0, autoLoginUIType);
                }
            }
        }

    }
}
