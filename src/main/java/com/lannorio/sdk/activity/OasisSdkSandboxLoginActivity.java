/*
 * Lets a user sign in or register a sandbox account by email and password, or start playing
 * without credentials. loginMode chooses between the login form (1) and the register form (2).
 * switchMode rebuilds the toolbar, title, button text and fields for that mode, and the toolbar
 * and back key move between the two forms. Submitting validates the input, shows a wait screen and
 * calls ServiceManager. The callback only posts message codes to LoginHandler, which runs on the
 * main thread, reports the outcome from SessionState.currentUser and, on success, posts a second
 * message that finishes with the login result.
 */
package com.lannorio.sdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lannorio.sdk.base.service.ServiceManager;
import com.lannorio.sdk.base.utils.CommonUtils;
import com.lannorio.sdk.base.utils.SDKUtils;
import com.lannorio.sdk.base.utils.SessionState;

import java.lang.ref.WeakReference;

public class OasisSdkSandboxLoginActivity extends OasisSdkBasesActivity {

    private EditText usernameEdit, passwordEdit;
    private TextView customerLoginText;
    private Button submitButton;
    /**
     * For any value other than 1 or 2, neither switchMode nor the submit handler does anything.
     */
    private int loginMode = 1; // 1 for login, 2 for register

    public LoginHandler loginHandler = null;
    
    /**
     * Set true when a request starts. Set false when the handler receives a result or the form is
     * switched. While it is true, onKeyDown consumes every key.
     */
    boolean isThreadRunning = false;
    /**
     * "auto_login" (compared ignoring case) hides the up arrow in login mode and stops the back
     * key from closing the screen.
     */
    String fromType = "game";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.oasisgames_sdk_sandbox_login_view);
        Intent intent = getIntent();
        if (intent != null) {
            String mode = intent.getStringExtra("action_type_sandbox");
            // The extra must be a decimal string such as "2" to open the register form;
            // Integer.parseInt throws NumberFormatException on anything else.
            if (!TextUtils.isEmpty(mode))
                loginMode = Integer.parseInt(mode);

            String from = intent.getStringExtra("from_type_sandbox");
            if (!TextUtils.isEmpty(from))
                fromType = from;
        }
        // Built on the main thread, so every message the callbacks post is handled there.
        loginHandler = new LoginHandler(this);
        initViews();
    }

    private void initViews() {
        // 提交按钮
        submitButton = (Button) findViewById(R.id.oasisgames_sdk_login_login_view_submit_sandbox);
        // 用户名输入框
        usernameEdit = (EditText) findViewById(R.id.oasisgames_sdk_login_login_view_username_sandbox);
        // 密码输入框
        passwordEdit = (EditText) findViewById(R.id.oasisgames_sdk_login_login_view_password_sandbox);
        // 用户直接游戏
        customerLoginText = (TextView) findViewById(R.id.oasisgames_sdk_login_customer_login_sandbox);

        customerLoginText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Empty username and password make login() take the play-without-account path
                // instead of a credential login.
                login("", "");
            }
        });

        // 提交按钮事件
        submitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The wait screen goes up before validation and comes down again if validation
                // rejects the input.
                OasisSdkSandboxLoginActivity.this.setWaitScreen(true);

                String username = usernameEdit.getText().toString().trim();
                String password = passwordEdit.getText().toString().trim();

                if (!validateInput(username, password)) {
                    OasisSdkSandboxLoginActivity.this.setWaitScreen(false);
                    return;
                }
                switch (loginMode) {
                    case 1:
                        login(username, password);
                        break;
                    case 2:
                        register(username, password);
                        break;
                }
            }

            /**
             * 验证输入
             * @param username
             * @param password
             * @return
             */
            private boolean validateInput(String username, String password) {
                // The checks run in a fixed order and only the first failing rule's message is
                // shown. For example, "ab@c" fails the 6-50 length check before the email check is
                // reached. The caller has already trimmed both values, so only spaces inside the
                // password reach the space check.
                boolean isValid = false;

                // 邮箱验证
                if (TextUtils.isEmpty(username)) {
                    CommonUtils.showMessage(OasisSdkSandboxLoginActivity.this, "请输入正确的邮箱地址");
                } else {
                    if (username.length() < 6 || username.length() > 50) {
                        CommonUtils.showMessage(OasisSdkSandboxLoginActivity.this, "长度应该在6-50个字符之间");
                    } else {
                        if (!username.contains("@") || !CommonUtils.isEmail(username)) {
                            CommonUtils.showMessage(OasisSdkSandboxLoginActivity.this, "请输入正确的邮箱地址");
                        } else {
                            // 密码
                            if (TextUtils.isEmpty(password)) {
                                CommonUtils.showMessage(OasisSdkSandboxLoginActivity.this, "请输入密码");
                            } else {
                                if (password.length() < 6 || password.length() > 20) {
                                    CommonUtils.showMessage(OasisSdkSandboxLoginActivity.this, "密码在6-20个字符之间");
                                } else {
                                    if (!CommonUtils.isValidPassword(password) || password.contains(" ")) {
                                        CommonUtils.showMessage(OasisSdkSandboxLoginActivity.this, "密码不能包含&、#、空格");
                                    } else {
                                        isValid = true;
                                    }
                                }
                            }
                        }
                    }
                }
                return isValid;
            }
        });

        switchMode(loginMode);
    }

    /**
     * Both branches clear the fields and reset isThreadRunning, so switching forms while a request
     * is out lets the back key act again.
     */
    public void switchMode(int mode) {
        switch (mode) {
            case 1:
                // 登录
                initializeToolbar(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeActivity();
                    }
                }, R.drawable.oasisgames_sdk_common_head_sysback, R.drawable.oasisgames_sdk_history_change_user,
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Tapping the second toolbar button in login mode turns
                                        // the screen into the register form.
                                        loginMode = 2;
                                        switchMode(loginMode);
                                    }
                                });
                            }
                        });

                //自动登录更改返回按钮默认行为
                if ("auto_login".equalsIgnoreCase(fromType)) {
                    getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                }
                
                setTitle("沙箱账号登陆");

                // 当前账号类型为1时不显示直接游戏入口
                if(SessionState.currentUser.type == 1){
                    customerLoginText.setVisibility(View.GONE);
                }else{
                    customerLoginText.setVisibility(View.VISIBLE);
                }

                usernameEdit.setText("");
                passwordEdit.setText("");
                submitButton.setText("登陆");

                isThreadRunning = false;
                break;
            case 2:
                // 注册
                initializeToolbar(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // In register mode the back arrow returns to the login form instead of
                        // closing the screen.
                        loginMode = 1;
                        switchMode(loginMode);
                    }
                }, R.drawable.oasisgames_sdk_common_head_sysback, 0, null);
                setTitle("沙箱账号注册");

                customerLoginText.setVisibility(View.GONE);
                usernameEdit.setText("");
                passwordEdit.setText("");
                submitButton.setText("注册");

                isThreadRunning = false;
                break;
        }
    }

    /**
     * 关闭当前界面
     */
    private void closeActivity() {
        finish();
    }

    /**
     * 结果处理
     */
    private void finishWithLoginResult() {

        // When shouldSkipReload is false, the session is reset, RESULT_OK is set and the game is
        // asked to reload with the current user. In every case the activity then finishes.
        if (!CommonUtils.shouldSkipReload()) {
            this.setResult(RESULT_OK);
            CommonUtils.resetSession();
            if (SessionState.platformInterface != null) {
                SessionState.platformInterface.reloadGame(SessionState.currentUser);
                SDKUtils.reportReloadGame();
            }
        } 
        
        finish();
    }

    /**
     * 登录
     * @param username
     * @param password
     */
    private void login(String username, String password) {
        this.setWaitScreen(true);
        isThreadRunning = true;

        /**
         *  当用户名密码为空时，代表客户自身直接游戏
         */
        if (TextUtils.isEmpty(username) && TextUtils.isEmpty(password))
            ServiceManager.getInstance().login(1, "auto", "", "", "", "", new LoginCallback());
        else
            ServiceManager.getInstance().login(2, "oas", username, password, username, "", new LoginCallback());
    }

    /**
     * 注册
     * @param username
     * @param password
     */
    private void register(String username, String password) {
        this.setWaitScreen(true);
        isThreadRunning = true;
        // Registration reuses LoginCallback, so the handler labels the outcome "注册" because
        // loginMode is 2.
        ServiceManager.getInstance().register(username, password, new LoginCallback());
    }

    /**
     * 返回按钮事件处理
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the key. In register mode, back returns to login. In login mode,
        // back closes the screen unless fromType is auto_login. While a request runs, every key is
        // consumed and dropped. Other keys, or a mode other than 1 or 2, go to the superclass.
        boolean returnValue = true;

        //登录过程不响应返回键
        if (!isThreadRunning) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (loginMode == 2) {
                    loginMode = 1;
                    switchMode(loginMode);
                    return returnValue;
                }else if(loginMode == 1){
                    // 自动登录时返回键不关闭登录页
                    if (!"auto_login".equalsIgnoreCase(fromType))
                            closeActivity();
                    return returnValue;
                }
            }

            returnValue = super.onKeyDown(keyCode, event);
        }

        return returnValue;
    }

    /**
     * Maps each outcome to a handler code: 0 for success, 5 for exception and 3 for fail. The
     * success arguments are ignored; the handler reads SessionState.currentUser instead.
     */
    private class LoginCallback implements com.android.a.a.a {

        @Override
        public void success(Object user, String status, String rawResponse) {
            loginHandler.sendEmptyMessage(0);
        }

        @Override
        public void exception(Exception ex) {
            loginHandler.sendEmptyMessage(5);
        }

        @Override
        public void fail(String errorCode, String msg) {
            loginHandler.sendEmptyMessage(3);
        }
    }

    /**
     * Weak reference so queued messages do not keep a finished activity alive; get() returns null
     * once the activity is collected, and such messages are dropped.
     */
    static class LoginHandler extends Handler {
        private WeakReference<OasisSdkSandboxLoginActivity> mOuter;

        public LoginHandler(OasisSdkSandboxLoginActivity activity) {
            mOuter = new WeakReference<OasisSdkSandboxLoginActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final OasisSdkSandboxLoginActivity activity = mOuter.get();
            if (activity == null) {
                return;
            }

            // Code 0 alone does not mean the login worked. The handler also requires
            // currentUser.status to equal "ok", and only then posts code 1, so
            // finishWithLoginResult runs as a later, separate message after the success toast is
            // shown.
            switch (msg.what) {
                case 0:
                    activity.setWaitScreen(false);
                    activity.isThreadRunning = false;
                    String mode = "登录";
                    if (activity.loginMode == 2) {
                        mode = "注册";
                    }

                    if (SessionState.currentUser != null && "ok".equals(SessionState.currentUser.status)) {
                        CommonUtils.showMessage(activity, mode + "成功\nuid:" + SessionState.currentUser.uid);
                        activity.loginHandler.sendEmptyMessage(1);
                    } else if (SessionState.currentUser == null) {
                        CommonUtils.showMessage(activity, mode + "失败");
                    } else {
                        CommonUtils.showMessage(activity,
                                mode + "失败.错误码:" + SessionState.currentUser.error + "\n"  + SessionState.currentUser.err_msg);
                        CommonUtils.log("Oasis-SandBox", mode + "失败.错误码:" + SessionState.currentUser.error + "\n"
                                + SessionState.currentUser.err_msg);
                    }
                    break;
                case 1:
                    activity.finishWithLoginResult();
                    break;
                // Code 3 comes from fail() and code 5 from exception(). Both clear the wait screen
                // and the running flag so the form can be used again.
                case 3:
                    activity.setWaitScreen(false);
                    CommonUtils.showMessage(activity, "发生异常，请稍后重试");
                    activity.isThreadRunning = false;
                    break;
                case 5:
                    activity.setWaitScreen(false);
                    CommonUtils.showMessage(activity, "网络异常,请稍后重试");
                    activity.isThreadRunning = false;
                    break;
            }
            super.handleMessage(msg);
        }

    }
}
