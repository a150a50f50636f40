/*
 * Runs a sandbox purchase for one product. It reads the product id and amounts from the launching
 * intent, requests the sandbox product list, and picks the entry whose price_product_id matches
 * that id, ignoring case. The match is shown in a dialog: continuing asks the registered game
 * interface for an ext value and then places a sandbox order with it, while cancelling reports a
 * cancel. Network and game callbacks post messages to PayShopHandler, which calls back into the
 * activity on the handler's thread, so the steps always run as list, dialog, ext, order. Outcomes
 * are reported through CommonUtils.notifyPayResult before the activity finishes.
 */
package com.lannorio.sdk.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.android.network.callback.PayCallback;
import com.lannorio.sdk.OasisCallback;
import com.lannorio.sdk.base.entity.PayInfoDetail;
import com.lannorio.sdk.base.service.ServiceManager;
import com.lannorio.sdk.base.utils.CommonUtils;
import com.lannorio.sdk.base.utils.SDKUtils;
import com.lannorio.sdk.base.utils.SessionState;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 商品列表：仅沙箱使用
 *
 */
public class OasisSdkSandboxPayShopActivity extends OasisSdkBasesActivity {
    /**
     * Used as the log tag for the ext-value messages in fetchExtendValue and ExtendValueCallback.
     */
    public static final String TAG = OasisSdkSandboxPayShopActivity.class.getName();

    /**未实现getExtValue接口  */
    private final int errCodeNoInterface = 1001;

    /**未检测到商品  */
    private final int errCodeNoProduct = 1002;

    /**ext字段获取失败  */
    private final int errCodeExtend = 1003;

    /**下单失败  */
    private final int errCodeOrder = 1004;

    
    /**
     * Filled from intent extras in readIntent. currency becomes null rather than empty when its
     * extra is absent, because getStringExtra returns null for a missing key.
     */
    public int coins = 0;
    public String currency = "";
    public float revenue = 0;

    /**
     * Stays null until onProductsLoaded finds a match, so the list-failure callbacks report with a
     * null product.
     */
    PayInfoDetail payInfo;

    /**
     * Compared with equalsIgnoreCase in findProduct; a null id never matches, so the flow ends in
     * the not-found branch.
     */
    String inAppProductId;

    /**
     * Created with the activity, so its plain Handler constructor binds it to the looper of the
     * thread that constructs the activity.
     */
    PayShopHandler handler = new PayShopHandler(this);

    /**
     * While true, onKeyDown consumes key presses. It is set before each request and cleared when
     * the dialog appears, when an order returns, or when an error is handled.
     */
    boolean isThreadRunning = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        readIntent();
    }

    /**
     * Reached only through handler message 1, which placeOrder posts after createSandboxOrder
     * succeeds.
     */
    private void onPaySuccess() {
        CommonUtils.notifyPayResult(payInfo, -1, "\u652f\u4ed8\u6210\u529f");//{payResult:-1, payError:"支付成功"}
        setWaitScreen(false);
        finish();
    }

    private void onPayCancel() {
        CommonUtils.notifyPayResult(payInfo, 2, "\u53d6\u6d88\u652f\u4ed8");//{payResult:2, payError:"取消支付"}
        setWaitScreen(false);
        finish();
    }

    /**
     * 从intent读取参数
     */
    private void readIntent() {
        inAppProductId = getIntent().getStringExtra("inAppProductID");
        String revenueStr = getIntent().getStringExtra("revenue");
        if (!TextUtils.isEmpty(revenueStr)) {
            // Float.parseFloat and Integer.parseInt throw NumberFormatException on non-numeric extras;
            // empty or missing extras keep the defaults of 0.
            revenue = Float.parseFloat(revenueStr);
        }
        String coinsStr = getIntent().getStringExtra("coins");
        if (!TextUtils.isEmpty(coinsStr)) {
            coins = Integer.parseInt(coinsStr);
        }
        currency = getIntent().getStringExtra("currency");

        // Runs last so that inAppProductId is already set when findProduct compares against it.
        requestProductList();
    }

    /**
     * 请求商品列表
     */
    private void requestProductList() {
        setWaitScreen(true);
        isThreadRunning = true;
        // A successful result is posted as message 0 instead of being handled here, so
        // onProductsLoaded runs on the handler's thread. The handler casts body to
        // List<PayInfoDetail> unchecked.
        ServiceManager.getInstance().getSandboxPayList(new PayCallback() {
            @Override
            public void success(Object body, String errMsg, String rawResponse) {
                Message msg = new Message();
                msg.obj = body;
                msg.what = 0;
                handler.sendMessage(msg);
            }

            @Override
            public void exception(Exception e) {
                String error = "\u5957\u9910\u83b7\u53d6\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u73af\u5883"; //套餐获取失败，请检查网络环境
                // payInfo is still null at this point, so the result carries no product.
                CommonUtils.notifyPayResult(payInfo, 0, error);
                e.printStackTrace();
                setWaitScreen(false);
                finish();
            }

            @Override
            public void fail(String errCode, String error) {
                String message = "\u5957\u9910\u83b7\u53d6\u5931\u8d25" + errCode + ":" + error; //套餐获取失败
                CommonUtils.notifyPayResult(payInfo, 0, message);
                setWaitScreen(false);
                finish();
            }
        });
    }

    /**
     * 构建商品列表、事件监听
     * @param paymentList
     */
    private void onProductsLoaded(List<PayInfoDetail> paymentList) {
        // Returns the first matching entry, or null when nothing matches.
        payInfo = findProduct(paymentList);

        StringBuilder message = new StringBuilder();
        if (payInfo != null) {

            message.append("Product_id: ").append(payInfo.price_product_id).append("\n");
            message.append("revenue: ").append(payInfo.amount_show).append("\n");
            message.append("coins: ").append(payInfo.game_coins).append("\n");

            if (!TextUtils.isEmpty(payInfo.price_discount)){
                message.append("reward_coins: ").append(payInfo.price_discount).append("\n");
            }
            message.append("currencyCode: ").append(payInfo.currency_show).append("\n");

            // The wait screen is hidden before the dialog so the user can choose. isThreadRunning
            // is cleared after showDialog so keys work while the dialog is open.
            setWaitScreen(false);

            CommonUtils.showDialog(this,
                    message.toString(),
                    "\u7ee7\u7eed\u652f\u4ed8",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            setWaitScreen(true);
                            // Set again because the ext and order steps that follow are
                            // asynchronous; keys stay blocked until placeOrder's callbacks or
                            // showError's handling clear the flag.
                            isThreadRunning = true;
                            fetchExtendValue();
                        }
                    },
                    "\u53d6\u6d88\u652f\u4ed8",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel goes through handler message 7, which ends in onPayCancel.
                            handler.sendEmptyMessage(7);
                        }
                    });
            isThreadRunning = false;
        } else {
            String msg = "\u672a\u80fd\u627e\u5230" + inAppProductId + "\uff0c\u8bf7\u68c0\u67e5\u6c99\u7bb1\u53f0\u662f\u5426\u914d\u7f6e"; //未能找到，请检查沙箱台是否配置
            SDKUtils.logWithLevel(6, false, "", null, msg);

            // payInfo is null in this branch.
            CommonUtils.notifyPayResult(payInfo, 0, msg);
            setWaitScreen(false);
            finish();
        }
    }

    /**
     * 根据inAppProductId查找price_product_id一致的商品
     * @param products
     * @return
     */
    private PayInfoDetail findProduct(List<PayInfoDetail> products) {
        PayInfoDetail matchedProduct = null;
        // Stops at the first match, so with duplicate ids the earlier list entry wins.
        for (PayInfoDetail product : products) {
            if (product.price_product_id.equalsIgnoreCase(inAppProductId)) {
                matchedProduct = product;
                break;
            }
        }
        return matchedProduct;
    }
    /**
     * 下单
     */
    private void placeOrder(String ext) {
        // ext is whatever the game callback returned and may be null. Every failure path reports
        // errCodeOrder through showError.
        ServiceManager.getInstance().createSandboxOrder(payInfo.price_product_id, ext, new PayCallback() {
            @Override
            public void exception(Exception e) {
                e.printStackTrace();
                isThreadRunning = false;
                showError(errCodeOrder, "下单失败.可能因为网络原因");
            }

            @Override
            public void fail(String errCode, String error) {
                isThreadRunning = false;
                String message;
                // Codes "-1" to "-5" each get their own message. Any other code, or a null one,
                // falls through to the generic message.
                if ("-1".equals(errCode)) {
                    message = errCode + " \u4e0b\u5355\u5931\u8d25, \u8bf7\u5148\u767b\u5f55";
                } else if ("-2".equals(errCode)) {
                    message = errCode + " \u4e0b\u5355\u5931\u8d25, " + inAppProductId + "\u4e0d\u5b58\u5728";
                } else if ("-3".equals(errCode)) {
                    message = errCode + " \u53d1\u94bb\u5931\u8d25, \u8bf7\u524d\u5f80\u6c99\u7bb1\u540e\u53f0\u914d\u7f6e\u53d1\u94bb\u5730\u5740"; //发钻失败
                } else if ("-4".equals(errCode)) {
                    message = errCode + " \u53d1\u94bb\u5931\u8d25, \u53d1\u94bb\u63a5\u53e3\u8bf7\u6c42\u5931\u8d25\uff0c\u8bf7\u524d\u5f80\u6c99\u7bb1\u540e\u53f0\u68c0\u67e5\u53d1\u94bb\u5730\u5740\u662f\u5426\u6b63\u786e\u53ca\u80fd\u5426\u6b63\u5e38\u8bbf\u95ee"; //发钻失败
                } else if ("-5".equals(errCode)) {
                    message = errCode + " \u53d1\u94bb\u5931\u8d25, \u8ba2\u5355\u53f7\uff1a" + error + ", \u8bf7\u524d\u5f80\u6c99\u7bb1\u540e\u53f0\u67e5\u770b\u76f8\u5173\u65e5\u5fd7"; //发钻失败
                } else {
                    message = "\u670d\u52a1\u7aef\u8fd4\u56de\u6570\u636e\u683c\u5f0f\u4e0d\u5bf9"; //服务端返回数据格式不对
                }
                showError(errCodeOrder, message);
            }

            @Override
            public void success(Object orderId, String errMsg, String rawResponse) {
                // Posts message 1 so onPaySuccess reports success and finishes on the handler's
                // thread.
                handler.sendEmptyMessage(1);
                isThreadRunning = false;
            }
        });
    }

    /**
     * 游戏返回
     */
    private class ExtendValueCallback implements OasisCallback {

        @Override
        public void success(Object obj) {
            // Must be a String; any other type throws ClassCastException here.
            String ext = (String) obj;
            placeOrder(ext);
        }

        @Override
        public void error(String msg) {
            CommonUtils.logError(TAG, "\u83b7\u53d6ext\u5931\u8d25\uff0c\u8bf7\u6e38\u620f\u65b9\u7814\u53d1\u68c0\u67e5\u63a5\u53e3getExtValue.\n\u8fd4\u56de\u7ed3\u679c\uff1a" + msg); //获取ext失败，请游戏方研发检查接口getExtValue.\n返回结果：
            showError(errCodeExtend, "\u83b7\u53d6ext\u5931\u8d25"); //获取ext失败
        }
    }

    /**
     * 游戏获取ext字段的值
     */
    private void fetchExtendValue() {
        CommonUtils.logInfo(TAG, "\u6309\u7167\u9700\u6c42\u5b9e\u73b0OASISPlatformInterface\u6216OASISPlatformInterfaceForPayment\u7684getExtendValue\u65b9\u6cd5\uff08\u6ce8\u610f\uff1a\u5fc5\u987b\u8c03\u7528\u7b2c\u4e8c\u4e2a\u53c2\u6570\u91cdcallback\u7684\u65b9\u6cd5\uff0c\u5426\u5219\u4e00\u76f4\u7b49\u5f85\u3002\u8be6\u60c5\u53c2\u8003\u5f00\u53d1\u6587\u6863\u548cDemo\u793a\u4f8b\uff09\uff0c\u5982\u679c\u5df2\u7ecf\u5b9e\u73b0\u8bf7\u5ffd\u7565\u3002"); //按照需求实现OASISPlatformInterface或OASISPlatformInterfaceForPayment的getExtendValue方法（注意：必须调用第二个参数重callback的方法，否则一直等待。详情参考开发文档和Demo示例），如果已经实现请忽略。

        // At least one game interface must be registered. When both are registered,
        // paymentInterface takes precedence below.
        if(SessionState.paymentInterface == null && SessionState.platformInterface == null) {
            showError(errCodeNoInterface, "\u8bf7\u5148\u6ce8\u518c setOASISPlatformInterfaceImpl");//请先注册 setOASISPlatformInterfaceImpl
        } else {
            // 商品ID为四段时，去除最后一段后缀
            if(payInfo == null){
                showError(errCodeNoProduct, "\u652f\u4ed8\u5e73\u53f0\u6ca1\u6709\u914d\u7f6e\u8be5\u5546\u54c1ID\uff1b");//支付平台没有配置该商品ID；
                return;
            }
            String product_id = payInfo.price_product_id;
            if (!TextUtils.isEmpty(product_id)) {
                // index stays 0 unless the id has exactly four segments. For example, "a_b_c_d"
                // splits into 4, so index is 5 and product_id becomes "a_b_c"; "a.b.c" splits into
                // 3 and is kept whole. Only '_' is checked when both separators appear. Because
                // split drops trailing empty strings, "a_b_c_" counts as 3 segments and is kept.
                int index = 0;
                if(product_id.contains("_")){
                    if(product_id.split("_").length==4) {
                        index = product_id.lastIndexOf("_");
                    }
                } else if(product_id.contains(".")){
                    if(product_id.split("\\.").length==4) {
                        index = product_id.lastIndexOf(".");
                    }
                }
                if(index>0) {
                    product_id = product_id.substring(0, index);
                }
            }
            if(SessionState.paymentInterface!=null){
                SessionState.paymentInterface.getExtendValue(
                        payInfo.pay_way,
                        payInfo.id,
                        product_id,
                        payInfo.package_type,
						new ExtendValueCallback());
                // Reports the same trimmed product_id that was sent to the game, right after the
                // request; placeOrder runs later from ExtendValueCallback.
                SDKUtils.reportExtendValue(
                        payInfo.pay_way,
                        payInfo.id,
                        product_id,
                        payInfo.package_type);
            }else if(SessionState.platformInterface!=null) {
                SessionState.platformInterface.getExtendValue(
                        payInfo.pay_way,
                        payInfo.id,
                        product_id,
                        payInfo.package_type,
						new ExtendValueCallback());
                SDKUtils.reportExtendValue(
                        payInfo.pay_way,
                        payInfo.id,
                        product_id,
                        payInfo.package_type);
            }
        }
    }

    /**
     * 弹出错误提示
     */
    private void showError(int errorCode, String errorMsg) {
        // Posting message 110 lets callbacks on any thread end the flow on the handler's thread.
        Message msg = new Message();
        msg.what = 110;
        msg.arg1 = errorCode;
        msg.obj = errorMsg;
        handler.sendMessage(msg);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the key, so back cannot close the page while a request is
        // pending.
        return isThreadRunning || super.onKeyDown(keyCode, event);
    }


    /**
     * 构建Handler处理类，用以静态化
     *
     */
    public static class PayShopHandler extends Handler {
        /**
         * Held weakly so queued messages do not keep a finished activity alive; messages that
         * arrive after it is collected are dropped.
         */
        private WeakReference<OasisSdkSandboxPayShopActivity> mOuter;

        public PayShopHandler(OasisSdkSandboxPayShopActivity outer) {
            mOuter = new WeakReference<OasisSdkSandboxPayShopActivity>(outer);
        }

        @Override
        public void handleMessage(Message msg) {
            OasisSdkSandboxPayShopActivity outer = mOuter.get();
            if (outer != null) {
                switch (msg.what) {
                    // 0: 加载列表成功
                    case 0:
                        @SuppressWarnings("unchecked")
                        List<PayInfoDetail> paymentList = (List<PayInfoDetail>) msg.obj;
                        outer.onProductsLoaded(paymentList);
                        break;
                    // 1: 支付成功
                    case 1:
                        outer.onPaySuccess();
                        break;
                    // 7:取消交易
                    case 7:
                        outer.onPayCancel();
                        break;
                    // 110: 交易失败
                    case 110:
                        // When the page is already closed, nothing is shown or reported.
                        if (!outer.isPageClose()) {
                            String errorMsg = (String) msg.obj;
                            // Order errors show the server-derived message as is. Other codes show
                            // the resource notice plus the code, and the result text includes both
                            // the code and the detail. Both report with a null product.
                            if (msg.arg1 == outer.errCodeOrder) {
                                CommonUtils.showMessage(outer, errorMsg);
                                CommonUtils.notifyPayResult(null, 0, errorMsg);
                            } else {
                                CommonUtils.showMessage(outer,
                                        outer.getResources().getString(R.string.oasisgames_sdk_pay_notice3) + " ErrorCode:" + msg.arg1);
                                CommonUtils.notifyPayResult(null, 0, " ErrorCode:" + msg.arg1 + "detail:" + errorMsg);
                            }
                            // Cleared before finish so the key guard no longer applies.
                            outer.isThreadRunning = false;
                            outer.finish();
                        }
                        break;
                }
            }
        }
    }

}
