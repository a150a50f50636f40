/*
 * Runs one purchase from start to finish. onCreate checks that an integration interface and a
 * PayInfoDetail are present and that the Samsung or VTC channel is usable. The game is then asked
 * for an extension value, a server order is created with it, and the channel's payment activity is
 * started with request code 1000. After a successful payment the server is polled for the order's
 * status before the outcome goes to CommonUtils.notifyPayResult. Each asynchronous step posts to
 * PayOrderHandler: 100 carries the new order id, 110 an error state in arg1, 120 starts a status
 * query, and 121 reports confirmed delivery. Failed queries are retried with growing delays up to
 * max times, then a dialog lets the user retry or give up.
 */
package com.lannorio.sdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.lannorio.sdk.OasisCallback;
import com.lannorio.sdk.base.report.EventReporter;
import com.lannorio.sdk.base.entity.PayInfoDetail;
import com.lannorio.sdk.base.entity.PhoneInfo;
import com.lannorio.sdk.base.service.ServiceManager;
import com.lannorio.sdk.base.utils.CommonUtils;
import com.lannorio.sdk.base.utils.SDKUtils;
import com.lannorio.sdk.base.utils.SessionState;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/** 支付流程控制 */
public class OasisSdkPayOrder extends OasisSdkBaseActivity {
    public static final String TAG = OasisSdkPayOrder.class.getName();

    /* 支付渠道标识 */
    public static String payGoogle = "mob_google";
    public static String payBoacompra = "mob_boacompra";
    public static String payPaymentwallOneCard = "mob_paymentwallonecard";
    public static String payWorldpay = "worldpay";
    public static String payCosmopay = "mob_cosmopay";
    public static String payMol1 = "mob_mol1";
    public static String payMol3 = "mob_mol3";
    public static String pay12call = "mob_12call";
    public static String payDtacHappy = "mob_dtachappy";
    public static String payMolPoints = "mob_molpoints";
    public static String payPsms = "mob_psms";
    public static String payLinePay = "mob_linepay";
    public static String payMpay = "mob_mpay";
    public static String payTrueMoney = "mob_truemoney";
    public static String payTelcoCard = "mob_telcocard";
    public static String payVtcPay = "mob_vtcpay";
    public static String paySamsung = "mob_samsung";
    PayOrderHandler orderHandler;

    /**
     * These state codes travel as arg1 of message 110 and are shown to the user and reported as
     * text, e.g. state 1001 becomes " ErrorCode:1001".
     */
    private final int stateNotLoggedIn = 1001; // 未初始化平台接口
    private final int stateNoPayInfo = 1002; // 无支付信息，payinfo为空
    private final int stateExtFailed = 1003; // 第三方数据获取失败，ext
    private final int stateOrderFailed = 1004; // 服务端下单失败，订单
    private final int stateUnsupported = 1005;// 不支持的业务，服务商支付，不支持该支付方式
    public PayInfoDetail payInfo = null;

    // 记录查询订单状态次数
    int index = 0;
    /**
     * index counts status queries and stops at max. The first query runs at once; failures then
     * wait 3 s, 6 s and 9 s before queries 2 to 4. When query 4 fails, index equals max and the
     * retry dialog appears instead.
     */
    int max = 4;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The handler must exist before any sendStateMessage call below, since each check posts to
        // it.
        orderHandler = new PayOrderHandler(this);
        this.setWaitScreen(true);

        Intent intent = this.getIntent();
        // The launching intent must carry extras; payInfo itself may be null, and the checks below
        // handle that by posting state 1002.
        payInfo = (PayInfoDetail) intent.getExtras().get("payInfo");

        CommonUtils
                .logInfo(TAG,
                        "按照需求实现OASISPlatformInterface或OASISPlatformInterfaceForPayment的getExtendValue方法（注意：必须调用第二个参数重callback的方法，否则一直等待。详情参考开发文档和Demo示例），如果已经实现请忽略。");

        // Checks run in order: interfaces, payInfo, then channel availability. Each failure posts
        // message 110, whose handler finishes the activity while the wait screen is still up.
        if (SessionState.paymentInterface == null
                && SessionState.platformInterface == null) {// 无初始化信息
            sendStateMessage(stateNotLoggedIn);
        } else if (payInfo == null) {
            sendStateMessage(stateNoPayInfo);
        } else if (paySamsung.equalsIgnoreCase(payInfo.pay_way) &&
                (!SDKUtils.isSamsungIapAvailable() || !CommonUtils.isAppInstalled(this, "com.sec.android.app.samsungapps"))) {
            sendStateMessage(stateUnsupported);
        } else if (payVtcPay.equalsIgnoreCase(payInfo.pay_way) && !SDKUtils.isVtcPayAvailable()) {
            sendStateMessage(stateUnsupported);
        } else {
            startPayment();
        }
    }

    private void startPayment() {
        // With underscores only "_" is examined, otherwise "." is. For example "a_b_c_d" splits
        // into 4 parts and becomes "a_b_c", and "com.x.y.z" becomes "com.x.y". Ids with any other
        // number of parts keep cutIndex at 0 and are sent unchanged.
        String productId = payInfo.price_product_id;
        // 产品id由4段组成时，去掉最后一段
        int cutIndex = 0;
        if (!TextUtils.isEmpty(productId)) {
            if (productId.contains("_")) {
                String[] segments = productId.split("_");
                if (segments.length == 4) {
                    cutIndex = productId.lastIndexOf("_");
                }
            } else if (productId.contains(".")) {
                String[] segments = productId.split("\\.");
                if (segments.length == 4) {
                    cutIndex = productId.lastIndexOf(".");
                }
            }

            if (cutIndex > 0) {
                productId = productId.substring(0, cutIndex);
            }
        }

        // paymentInterface is used when both interfaces are set. The game must call success or
        // error on ExtendValueCallback, or the wait screen stays up.
        if (SessionState.paymentInterface != null) {
            SessionState.paymentInterface.getExtendValue(payInfo.pay_way,
                    payInfo.id, productId,
                    payInfo.package_type, new ExtendValueCallback());

            // 调用getExtendValue后上报一次
            SDKUtils.reportExtendValue(payInfo.pay_way, payInfo.id, productId,
                    payInfo.package_type);
        } else if (SessionState.platformInterface != null) {
            // Used only when paymentInterface is null. onCreate has already rejected the case
            // where both interfaces are null, so one of the two branches always runs.
            SessionState.platformInterface.getExtendValue(payInfo.pay_way,
                    payInfo.id, productId,
                    payInfo.package_type, new ExtendValueCallback());

            // 调用getExtendValue后上报一次
            SDKUtils.reportExtendValue(payInfo.pay_way, payInfo.id, productId,
                    payInfo.package_type);
        }
    }

    /**
     * A null or empty ext is sent as "". Only a non-empty result starts payment, by posting 100
     * with the order id. An empty result, an exception or a fail all post state 1004.
     */
    private void submitOrder(final String ext) {

        ServiceManager
                .getInstance()
                .createOrder(payInfo.id,
                        TextUtils.isEmpty(ext) ? "" : ext,
                        new com.android.a.a.a() {
                            @Override
                            public void success(Object obj, String resultCode,
                                                String msg) {
                                if (obj == null
                                        || TextUtils.isEmpty((String) obj)) {
                                    CommonUtils.logError(TAG, "返回结果异常");
                                    sendStateMessage(stateOrderFailed);
                                } else {
                                    Message message = new Message();
                                    message.what = 100;
                                    message.obj = obj;
                                    orderHandler.sendMessage(message);
                                }
                            }

                            @Override
                            public void exception(Exception e) {
                                CommonUtils.logError(TAG, "下单失败.可能因为网络原因");
                                sendStateMessage(stateOrderFailed);
                            }

                            @Override
                            public void fail(String resultCode, String msg) {
                                CommonUtils.logError(TAG, "下单失败.无法解析服务端数据");
                                sendStateMessage(stateOrderFailed);
                            }
                        });
    }

    /**
     * Every error state goes through message 110, so the handler decides whether to show it and
     * finish.
     */
    private void sendStateMessage(int stateCode) {
        Message message = new Message();
        message.what = 110;
        message.arg1 = stateCode;
        orderHandler.sendMessage(message);
    }

    /**
     * index is only raised while below max, so it never exceeds max. Any success posts 121
     * carrying the payment activity's resultCode and message, and both failure paths go to
     * showRetryDialog.
     */
    private void queryOrderStatus(final int resultCode, final String message) {
        if (index < max) {
            index++;
        }
        ServiceManager.getInstance().checkOrderStatus(payInfo.orderId,
                new com.android.a.a.a() {
                    @Override
                    public void success(Object obj, String code,
                                        String msg) {
                        // 查询成功，通知支付成功
                        Message message1 = new Message();
                        message1.what = 121;
                        message1.arg1 = resultCode;
                        message1.obj = message;
                        orderHandler.sendMessage(message1);
                    }

                    @Override
                    public void exception(Exception e) {
                        showRetryDialog(resultCode, message);
                    }

                    @Override
                    public void fail(String code, String msg) {
                        showRetryDialog(resultCode, message);
                    }
                });
    }

    private void showRetryDialog(final int resultCode, final String message) {
        // When isPageClose() reports true, the original result is reported right away and no more
        // queries are scheduled.
        if (isPageClose()) {
            CommonUtils.notifyPayResult(payInfo, resultCode, message);
        } else if (index < max) {
            Message message1 = new Message();
            message1.what = 120;
            message1.arg1 = resultCode;
            message1.obj = message;
            // The delay grows with each attempt: index 1, 2 and 3 give 3000, 6000 and 9000 ms
            // before message 120 runs the next query.
            orderHandler.sendMessageDelayed(message1, index * 3000);
        } else {
            // 显示重新查询和退出的弹窗
            setWaitScreen(false);
            // The dialog cannot be cancelled, so the user must pick one of the two buttons. Retry
            // queries again, and with index already at max a further failure returns here at once.
            // Close reports resultCode with a fixed message and finishes.
            final AlertDialog d = new AlertDialog.Builder(OasisSdkPayOrder.this)
                    .create();
            // Showing the dialog first lets the layout set below replace the content AlertDialog
            // installs when it is first shown.
            d.show();
            d.setContentView(R.layout.oasisgames_sdk_common_dialog_notitle);
            d.setCanceledOnTouchOutside(false);
            d.setCancelable(false);
            TextView onConfirm = (TextView) d
                    .findViewById(R.id.oasisgames_sdk_common_dialog_notitle_sure);
            onConfirm.setText(getResources().getString(
                    R.string.oasisgames_sdk_pay_google_notice_alert_retry));
            onConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    d.dismiss();
                    setWaitScreen(true);
                    queryOrderStatus(resultCode, message);
                }
            });
            TextView onCancel = (TextView) d
                    .findViewById(R.id.oasisgames_sdk_common_dialog_notitle_cancle);
            onCancel.setText(getResources().getString(
                    R.string.oasisgames_sdk_pay_google_notice_alert_close));
            onCancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    d.dismiss();
                    CommonUtils.notifyPayResult(payInfo, resultCode,
                            "支付成功，游戏币发送状态未知，玩家不再尝试获取发钻状态");
                    finish();
                }
            });

            TextView content = (TextView) d
                    .findViewById(R.id.oasisgames_sdk_common_dialog_notitle_content);
            content.setText(getResources().getString(
                    R.string.oasisgames_sdk_pay_google_notice_alert_content));
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1000 is the request code the handler uses for every payment activity. The message
        // defaults to the cancel text when the extra is missing or empty.
        if (requestCode == 1000) {// PayCommonActivity，GoogleActivity
            String message = "用户取消操作";
            if (data != null && data.hasExtra("message")) {
                message = data.getStringExtra("message");
                if (TextUtils.isEmpty(message)) {
                    message = "用户取消操作";
                }
            }

            // Status is polled only for an order that exists and a RESULT_OK result. Any other
            // result, such as 4 from OasisSdkPayVTCActivity's back handling, is reported as-is and
            // the activity closes.
            if (!TextUtils.isEmpty(payInfo.orderId)
                    && RESULT_OK == resultCode) {// 支付成功，查询订单状态
                Message message1 = new Message();
                message1.what = 120;
                message1.arg1 = resultCode;
                message1.obj = message;
                orderHandler.sendMessage(message1);
            } else {
                CommonUtils.notifyPayResult(payInfo, resultCode, message);
                OasisSdkPayOrder.this.finish();
            }
        } else {
            // Any other request code is reported as cancel code 4.
            CommonUtils.notifyPayResult(payInfo, 4, "用户取消操作");
            OasisSdkPayOrder.this.finish();
        }
    }

    // 点击系统按键
    @Override
    public boolean onKeyDown(int keyCode,
                             KeyEvent event) {
        // 用户点击back
        // Once an order is paid and its status is being polled, the polling reports the result.
        if (KeyEvent.KEYCODE_BACK == keyCode && (payInfo == null || TextUtils.isEmpty(payInfo.orderId))) {
            // Reported with null payInfo and code 4 before the default back handling runs.
            CommonUtils.notifyPayResult(null, 4, " 用户取消操作");
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Static, with a weak reference, so callbacks arriving after the activity is gone are dropped.
     */
    public static class PayOrderHandler extends Handler {
        private WeakReference<OasisSdkPayOrder> mOuter;

        public PayOrderHandler(OasisSdkPayOrder activity) {
            mOuter = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            OasisSdkPayOrder mActivity = mOuter.get();
            if (mActivity == null) {
                return;
            }
            switch (msg.what) {
                case 100:
                    // An order created after the user left with back is not paid.
                    if (mActivity.isPageClose()) {
                        break;
                    }

                    // The report is wrapped so that a failure, such as a null
                    // SessionState.currentUser, only logs and does not stop the payment from
                    // launching.
                    try {
                        // mdata report
                        List<String> params = new ArrayList<String>();
                        // Each entry is a quoted "key":"value" fragment. msg.obj here is the order
                        // id returned by createOrder.
                        params.add("\"uid\":\"" + SessionState.currentUser.uid + "\"");
                        params.add("\"roleid\":\"" + SessionState.currentUser.roleID + "\"");
                        params.add("\"serverid\":\"" + SessionState.currentUser.serverID + "\"");
                        params.add("\"servertype\":\"" + SessionState.currentUser.serverType + "\"");
                        params.add("\"product_id\":\"" + mActivity.payInfo.id + "\"");
                        params.add("\"payment_channal\":\"" + mActivity.payInfo.pay_way + "\"");
                        params.add("\"cost\":\"" + mActivity.payInfo.amount + "\"");
                        params.add("\"currency\":\"" + mActivity.payInfo.currency + "\"");
                        params.add("\"value\":\"" + mActivity.payInfo.game_coins + "\"");
                        params.add("\"oas_order_id\":\"" + msg.obj + "\"");
                        params.add("\"third_party_orderid\":\"\"");
                        params.add("\"result_code\":\"ok\"");
                        params.add("\"isreport\":\"" + (PhoneInfo.instance().isTrackAble() ? "Y" : "N") + "\"");

                        List<String> eventData = new ArrayList<String>();
                        eventData.add("\"event_type\":\"order\"");

                        EventReporter.trackEvent("sdk_order", params, eventData);
                    } catch (Exception e) {
                        Log.e(TAG, mActivity.payInfo.pay_way + "sdk_order-> send mdata fail.");
                    }

                    // Stored before the intent is built so the payment activity, onActivityResult
                    // and checkOrderStatus all see the order id.
                    mActivity.payInfo.setOrderId((String) msg.obj);

                    Intent intent = new Intent();
                    intent.putExtra("payInfo", mActivity.payInfo);

                    if (OasisSdkPayOrder.payGoogle
                            .equals(mActivity.payInfo.pay_way)) {// gp支付点
                        intent.putExtra("payInfo", mActivity.payInfo);
                        intent.putExtra("oasOrderid", mActivity.payInfo.orderId);
                        intent.setClass(mActivity, GooglePlayBillingActivity.class);
                    } else if (OasisSdkPayOrder.payVtcPay.equals(mActivity.payInfo.pay_way)) {// vtcpay
                        intent.putExtra("payInfo", mActivity.payInfo);
                        intent.setClass(mActivity, OasisSdkPayVTCActivity.class);
                    } else if (OasisSdkPayOrder.paySamsung.equals(mActivity.payInfo.pay_way)) {// samsung
                        intent.putExtra("payInfo", mActivity.payInfo);
                        intent.putExtra("oasOrderid", mActivity.payInfo.orderId);
                        intent.setClass(mActivity, SamsungBillingActivity.class);
                    } else {
                        intent.putExtra("payInfo", mActivity.payInfo);
                        intent.setClass(mActivity, OasisSdkPayCommonActivity.class);
                    }

                    // Request code 1000 is what onActivityResult checks to tell a payment result
                    // from any other.
                    mActivity.startActivityForResult(intent, 1000);
                    break;
                case 110:
                    // Errors are shown and reported only while the page is open. They are reported
                    // with code 0 and null payInfo.
                    if (!mActivity.isPageClose()) {
                        CommonUtils
                                .showMessage(mActivity,
                                        mActivity.getResources()
                                                .getString(
                                                        R.string.oasisgames_sdk_pay_notice3)
                                                + " ErrorCode:" + msg.arg1);
                        CommonUtils.notifyPayResult(null, 0, " ErrorCode:" + msg.arg1);
                        mActivity.finish();
                    }
                    break;
                case 120:
                    // Posted at once by onActivityResult and with a delay by showRetryDialog; both
                    // paths run the next status query here.
                    mOuter.get().queryOrderStatus(msg.arg1, (String) msg.obj);
                    break;
                case 121:
                    CommonUtils.showMessage(mOuter.get(),
                            mOuter.get().getResources().getString(R.string.oasisgames_sdk_pay_error_success));
                    // Reports the resultCode the payment activity returned, which is RESULT_OK on
                    // this path.
                    CommonUtils.notifyPayResult(mOuter.get().payInfo, msg.arg1, "支付成功，且游戏币发送成功");
                    mOuter.get().finish();
                    break;
            }
        }
    }

    /**
     * Receives the game's answer to getExtendValue. success treats obj as the ext string for the
     * server order, and error ends the flow with state 1003.
     */
    private class ExtendValueCallback implements OasisCallback {
        @Override
        public void success(Object obj) {
            submitOrder((String) obj);
        }

        @Override
        public void error(String result) {
            CommonUtils.logError(
                    TAG,
                    "获取ext失败，请游戏方研发检查接口getExtValue.\n返回结果："
                            + result);
            // 无法获得第三方数据
            sendStateMessage(stateExtFailed);
        }
    }
}
