/*
 * Runs a VTC Pay purchase for an order OasisSdkPayOrder has already created. onCreate reads
 * payInfo and posts message 100, so startVtcPayment runs from the handler and passes merchant
 * data, amount and description to VTCPay.createOrder. An order status of 1 sets RESULT_OK, caches
 * a parameter string under the order id and sends it to the server on a new thread; message 153
 * clears that cache once the server accepts it. Error and completion paths post 6, which hides the
 * wait screen and finishes. The result set through setResultWithMessage then reaches
 * OasisSdkPayOrder's onActivityResult.
 */
package com.lannorio.sdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;

import com.lannorio.sdk.OasisCallback;
import com.lannorio.sdk.base.entity.PayInfoDetail;
import com.lannorio.sdk.base.service.ServiceManager;
import com.lannorio.sdk.base.utils.CommonUtils;
import com.lannorio.sdk.base.utils.Md5Digest;
import com.vtcpay.lib.home.VTCPay;
import com.vtcpay.lib.model.CallbackModel;
import com.vtcpay.lib.util.CallBackPayment;

import java.lang.ref.WeakReference;

public class OasisSdkPayVTCActivity extends OasisSdkBaseActivity {
    private String merchantId = "000000000";
    private String secretKey = "YOUR_SECRET_KEY";
    private String merchantName = "example_merchant";
    PayInfoDetail payInfo;
    PayVTCHandler handler;

    private VTCPay vtcPay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        payInfo = (PayInfoDetail) this.getIntent().getExtras()
                .get("payInfo");
        handler = new PayVTCHandler(this);
        handler.sendEmptyMessage(100);
    }

    /**
     * 启动vtc支付流程
     */
    private void startVtcPayment() {
        vtcPay = new VTCPay();
        // The key passed to VTC is the MD5 digest of secretKey, lowercased. merchantId and
        // payInfo.amount go through Integer.valueOf, so both must be whole-number strings; "10.5"
        // would throw NumberFormatException.
        String key = Md5Digest.md5(secretKey).toLowerCase();
        vtcPay.createOrder(this, Integer.valueOf(merchantId), key,
                merchantName, "", Integer.valueOf(payInfo.amount), "",
                payInfo.fb_description, 0.0, 0.0, 0.0, new CallBackPayment() {

                    @Override
                    public void paymentSuccess(String vtcTransId) {
                        CommonUtils.logInfo("OasisSdkPayVTCActivity",
                                vtcTransId + "-----"
                                        + payInfo.orderId);
                    }

                    @Override
                    public void paymentError(String errorMessage) {
                        CommonUtils.logInfo("OasisSdkPayVTCActivity",
                                errorMessage);
                        // Sets a RESULT_CANCELED result carrying VTC's error text, then message 6
                        // closes the screen.
                        setResultWithMessage(RESULT_CANCELED,
                                errorMessage);
                        handler.sendEmptyMessage(6);
                    }

                    @Override
                    public void paymentModelSuccess(CallbackModel resultVTCPayModel) {
                        setWaitScreen(true);
                        // Only order status 1 counts as paid; any other status returns
                        // RESULT_CANCELED with that status in the message.
                        if (resultVTCPayModel.getOrderStatus() == 1) {
                            setResultWithMessage(RESULT_OK, "第三方返回结果："
                                    + resultVTCPayModel.getOrderStatus()
                                    + ";订单号：" + resultVTCPayModel.getOrderCode());

                            // 发送服务端
                            final StringBuffer params = new StringBuffer();
                            // The query string is cached before sending, and only message 153
                            // clears it, so the cached copy remains after a failed send.
                            params.append("oasorderid=").append(payInfo.orderId);
                            params.append("&orderstatus=").append(resultVTCPayModel.getOrderStatus());
                            params.append("&ordercode=").append(resultVTCPayModel.getOrderCode());
                            params.append("&amount=").append(resultVTCPayModel.getAmount());
                            params.append("&sign=").append(resultVTCPayModel.getSign());
                            params.append("&websiteid=").append(resultVTCPayModel.getWebsiteId());
                            params.append("&from=android_sdk_vtcpay");
                            CommonUtils.saveOrderCache(payInfo.orderId, params.toString());

                            // The server call runs off the main thread, and both of its outcomes
                            // post to the handler so that finishing happens on the main thread.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {

                                    ServiceManager.getInstance().sendVtcPayResult(params.toString(), new OasisCallback() {
                                        @Override
                                        public void success(Object obj) {
                                            handler.sendEmptyMessage(153);
                                        }

                                        @Override
                                        public void error(String result) {
                                            // 返回失败
                                            handler.sendEmptyMessage(6);
                                        }
                                    });
                                }
                            }).start();

                        } else {
                            setResultWithMessage(RESULT_CANCELED, "第三方返回结果："
                                    + resultVTCPayModel.getOrderStatus());
                            handler.sendEmptyMessage(6);
                        }
                    }
                });
    }

    /**
     * 设置返回结果和提示信息
     */
    private void setResultWithMessage(final int resultCode, final String message) {
        // OasisSdkPayOrder.onActivityResult reads this "message" extra and falls back to its own
        // cancel text when it is empty.
        Intent intent = new Intent();
        intent.putExtra("message", message);
        this.setResult(resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        // Code 4 is the same cancel code OasisSdkPayOrder reports for a cancelled payment.
        setResultWithMessage(4, "用户取消操作");
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Compares against the id looked up for android's "home" item, so the action bar's up
        // button also returns the cancel result.
        if (id == CommonUtils.getResourceId("android", "id", "home")) {
            // ActionBar里的logo手势
            setResultWithMessage(4, "用户取消操作");
        }
        return super.onOptionsItemSelected(item);
    }

    public static class PayVTCHandler extends Handler {
        private WeakReference<OasisSdkPayVTCActivity> mOuter;

        public PayVTCHandler(OasisSdkPayVTCActivity activity) {
            mOuter = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            OasisSdkPayVTCActivity mActivity = mOuter.get();
            if (mActivity == null) {
                return;
            }
            switch (msg.what) {
                // 100 starts payment, 6 hides the wait screen and finishes, and 153 clears the
                // cached order and then posts 6.
                case 100:
                    mActivity.startVtcPayment();
                    break;
                case 6:
                    mActivity.setWaitScreen(false);
                    mActivity.finish();
                    break;
                case 153:
                    CommonUtils.clearOrderCache(mActivity.payInfo.orderId);
                    mActivity.handler.sendEmptyMessage(6);
                    break;
            }
        }
    }
}
