/*
 * Runs one in-app purchase through the Samsung IAP helper, first redelivering purchases kept in
 * SamsungOrderStore and then consuming or buying the requested product. onCreate checks the pay
 * info and session user, builds an "oasis"-separated payload and starts processPurchase at index
 * 0. Each stored purchase is verified with ServiceManager, and the chain moves on through handler
 * messages until message 101 queries owned items. An owned consumable copy of productID is
 * verified and consumed before a new payment starts; a new payment is saved, verified and
 * consumed, and then the activity finishes with a result code and message. Most hand-offs between
 * steps go through MessageHandler, which calls back into the activity.
 */
package com.lannorio.sdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.lannorio.sdk.base.report.EventReporter;
import com.lannorio.sdk.base.entity.PayInfoDetail;
import com.lannorio.sdk.base.entity.PhoneInfo;
import com.lannorio.sdk.base.entity.ReportAdjustInfo;
import com.lannorio.sdk.base.service.ServiceManager;
import com.lannorio.sdk.base.utils.CommonUtils;
import com.lannorio.sdk.base.utils.Md5Digest;
import com.lannorio.sdk.base.utils.SessionState;
import com.lannorio.sdk.pay.samsung.SamsungOrderStore;
import com.samsung.android.sdk.iap.lib.helper.HelperDefine;
import com.samsung.android.sdk.iap.lib.helper.IapHelper;
import com.samsung.android.sdk.iap.lib.listener.OnConsumePurchasedItemsListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetOwnedListListener;
import com.samsung.android.sdk.iap.lib.listener.OnPaymentListener;
import com.samsung.android.sdk.iap.lib.vo.ConsumeVo;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class SamsungBillingActivity extends OasisSdkBaseActivity implements OnConsumePurchasedItemsListener,
		OnGetOwnedListListener,OnPaymentListener{
	/**
	 * Store item id sent to the helper; empty on entry to onCreate unless set from outside this
	 * class, in which case onCreate takes payInfo.price_product_id.
	 */
	String productID;
	/**
	 * Amount and currency joined by "_": amount 0.99 and currency USD give "0.99_USD". It becomes
	 * field 4 of the payload and is split back on "_" for cost and currency in the reports.
	 */
	String priceLabel;
	/**
	 * Static, so it is shared by every instance; onCreate overwrites it from
	 * CommonUtils.isTestMode before handing it to the helper.
	 */
	private static HelperDefine.OperationMode operationMode = HelperDefine.OperationMode.OPERATION_MODE_TEST;
	PayInfoDetail payInfo;
	MessageHandler handler;
	private IapHelper mIapHelper = null;
	/**
	 * Replaced by payInfo.orderId once the pay info passes the checks in onCreate.
	 */
	String orderId = "";
	/**
	 * Stays empty unless the intent carries a non-empty "ext" extra.
	 */
	String ext = "";
	/**
	 * Purchase ids already sent for redelivery in this run; processPurchase skips an id seen again
	 * by posting message 98, so a duplicate in the stored list is verified only once.
	 */
	List<String> purchaseIds = new ArrayList<String>();


	/**
	 * Stored purchases loaded in onCreate; stays null if the store throws JSONException, and
	 * processPurchase then goes straight to message 101.
	 */
	List<PurchaseVo> purchaseList = null;
	/**
	 * Eight fields joined by the literal "oasis": uid, serverID, roleID, ext, priceLabel,
	 * serverType, orderId and an MD5 hex of payKey, gameCode, serverID, uid, productID, ext and
	 * orderId concatenated. With uid u1, server s2, role r3, empty ext, price 0.99_USD, type
	 * android and order o9, splitting on "oasis" gives [u1, s2, r3, "", 0.99_USD, android, o9,
	 * md5], which is why readers take index 4 for price, 5 for server type and 6 for order id.
	 */
	StringBuilder payloadBuilder = new StringBuilder();
	/**
	 * True while an already owned item is verified and consumed before a new payment; it picks the
	 * report event name and decides whether a consume leads on to startPayment or ends the
	 * activity.
	 */
	Boolean oldPurchase = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new MessageHandler(this);
		payInfo = (PayInfoDetail)getIntent().getExtras().get("payInfo");
		// buildPriceLabel leaves priceLabel null when payInfo is null, so the check below rejects
		// both cases.
		buildPriceLabel();
		if(getIntent()!=null && getIntent().getExtras()!=null && !TextUtils.isEmpty(getIntent().getExtras().getString("ext"))){
			ext = getIntent().getExtras().getString("ext");
		}
		// Each early return here goes through showError, which sets result 0 with the message and
		// finishes the activity.
		if(payInfo==null || TextUtils.isEmpty(priceLabel)){
			CommonUtils.logDebug("SamsungBillingActivity", "无法获取支付平台套餐.");
			showError("参数不对，无法获取支付平台套餐.");
			return;
		}
		orderId = payInfo.orderId;  
		if(TextUtils.isEmpty(productID) && payInfo!=null){    //如果从oasissdk 过来没有传productid ,就用自己的
			productID = payInfo.price_product_id; 
		}
		if(TextUtils.isEmpty(productID)){
			CommonUtils.logDebug("SamsungBillingActivity", "Please put product id.");
			showError("Please put product id.");
			return;
		}
		if(SessionState.currentUser == null){
			CommonUtils.logDebug("SamsungBillingActivity", "Don't find user info.");
			showError("Don't find user info. Restart app try again");
			return;
		}
		// Both serverID and roleID are needed because they go into the payload and its digest.
		if(TextUtils.isEmpty(SessionState.currentUser.serverID) || TextUtils.isEmpty(SessionState.currentUser.roleID)){
			CommonUtils.logDebug("SamsungBillingActivity", "Please put game serverid or roleid.");
			showError("Please put game server id.");
			return;
		}

		//拼接本地 payload
		payloadBuilder.append(SessionState.currentUser.uid).append("oasis")
				.append(SessionState.currentUser.serverID).append("oasis").append(SessionState.currentUser.roleID).append("oasis")
				.append(ext).append("oasis").append(priceLabel).append("oasis").append(SessionState.currentUser.serverType).append("oasis")
				.append(orderId).append("oasis").append(Md5Digest.md5Hex(PhoneInfo.instance().payKey +
						PhoneInfo.instance().gameCode + SessionState.currentUser.serverID + SessionState.currentUser.uid + productID +
						(TextUtils.isEmpty(ext) ? "" : ext) + orderId))
				;

	    // The wait screen stays up until close hides it.
	    setWaitScreen(true);
	    
	    if(CommonUtils.isTestMode()){
	    	operationMode = HelperDefine.OperationMode.OPERATION_MODE_TEST;
	    }else{
	    	operationMode = HelperDefine.OperationMode.OPERATION_MODE_PRODUCTION;
	    }
        
	    CommonUtils.logDebug("SamsungBillingActivity", "Creating IAP helper.");
        // Create IapHelper
        mIapHelper = IapHelper.getInstance(getApplicationContext());
        
        // Initialize IapHelper
        mIapHelper.setOperationMode(operationMode);
        
        //先尝试补单
		try {
			// Redelivery of stored purchases runs before anything new is bought.
			purchaseList = SamsungOrderStore.getPurchaseVoList();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Starts the chain; everything after this runs from helper callbacks, server callbacks and
		// handler messages.
		processPurchase(0);
	}

	/**
	 * Handles the stored purchase at index and relies on messages to advance: 98 moves to index+1,
	 * 99 consumes the purchase after a successful server check, and 101 is posted once index runs
	 * past the end, or the list is null or empty, to query owned products.
	 */
	private void processPurchase(int index) {
		if(purchaseList!=null && purchaseList.size() > 0  && index < purchaseList.size()){
			final PurchaseVo purchase = purchaseList.get(index);

			if(!purchaseIds.contains(purchase.getPurchaseId())){
				purchaseIds.add(purchase.getPurchaseId());
			}else{
				Message msg = new Message();
				msg.what = 98;
				msg.arg1 = index;
				handler.sendMessage(msg);
				return;
			}
			
			
			// Message -2 shows the notice for an earlier order as a toast.
			Message msg = new Message();
			msg.what = -2;
			msg.obj = getResources().getString(R.string.oasisgames_sdk_pay_order_notice_old);
			handler.sendMessage(msg);
			
			//旧订单继续发货
			ServiceManager.getInstance().verifyPurchase(purchase.getPassThroughParam(), purchase.getItemId()+"oasis"+purchase.getPurchaseId(), "oasis",new com.android.a.a.a(){

				@Override
				public void success(Object res_code, String messge,String status) {
					// res_code is expected to be a numeric String; only 1000000 counts as
					// delivered.
					int paySuccess = Integer.valueOf((String) res_code);

					reportPayment("sdk_pay_report_old_local",paySuccess,purchase.getPassThroughParam(),purchase.getItemId()+"oasis"+purchase.getPurchaseId());

					Message msg = new Message();
					switch(paySuccess){
					// On 1000000 the server's status string is passed on as the purchase id to
					// consume; any other code skips this purchase and moves on.
					case 1000000:
						msg.what = 99;
						msg.obj = status;
						msg.arg1 = paySuccess;
						handler.sendMessage(msg);
						break;
					default:
						msg.what = 98;
						msg.arg1 = index;
						handler.sendMessage(msg);
						break;
					}
					
				}

				@Override
				public void exception(Exception e) {
					// Failures are reported with result code 1000100 and the chain continues with
					// the next index, leaving the stored record in place for a later run.
					reportPayment("sdk_pay_report_old_local",1000100,purchase.getPassThroughParam(),purchase.getItemId()+"oasis"+purchase.getPurchaseId());
					
					Message msg = new Message();
					msg.what = 98;
					msg.arg1 = index;
					handler.sendMessage(msg);
				}

				@Override
				public void fail(String res_code, String messge) {
					reportPayment("sdk_pay_report_old_local",1000100,purchase.getPassThroughParam(),purchase.getItemId()+"oasis"+purchase.getPurchaseId());
					
					Message msg = new Message();
					msg.what = 98;
					msg.arg1 = index;
					handler.sendMessage(msg);
				}
				
			});
		}else{
			// Reached when no stored purchase is left to handle.
			handler.sendEmptyMessage(101);
		}
	}
	
	/**
	 * Queries all owned items; the helper answers through onGetOwnedProducts.
	 */
	protected void queryOwnedProducts() {
		mIapHelper.getOwnedList("all", SamsungBillingActivity.this);
	}

	private void buildPriceLabel() {
		if(payInfo != null){
			priceLabel = payInfo.amount+"_"+payInfo.currency;
		}
	}
	
	/**
	 * Consumes a redelivered purchase with its own listener, so onConsumePurchasedItems below,
	 * which finishes or starts payment, is not triggered. Each consumed id still in the store is
	 * deleted and, when a row was removed, message 102 reports revenue and the paid event.
	 * Whatever the result, message 98 is sent afterwards to continue with the stored list.
	 */
	private void consumeOldPurchase(String purchaseId) {
		mIapHelper.consumePurchasedItems(purchaseId, new OnConsumePurchasedItemsListener() {
			
			@Override
			public void onConsumePurchasedItems(ErrorVo errorVo, ArrayList<ConsumeVo> consumeVoList) {
				if (errorVo != null) {
					if (errorVo.getErrorCode() == 0) {
						if (consumeVoList.isEmpty() == false) {
							for (ConsumeVo consumeVo : consumeVoList) {
								String pid = consumeVo.getPurchaseId();
								// Only ids still in the store are reported, so a purchase already
								// deleted is not counted twice.
								if(SamsungOrderStore.isPurchaseExist(pid)){
									int delCount = SamsungOrderStore.deleteOrder(pid);
								    if(delCount > 0){
								    	Message msg = new Message();
										msg.what = 102;
										Bundle bundle = new Bundle();
										bundle.putString("payload",payloadBuilder.toString());
										bundle.putString("purchaseinfo",productID+"oasis"+consumeVo.getPurchaseId());
										msg.setData(bundle);
										msg.arg1 = 1000000;
										handler.sendMessage(msg);
								    }else{
								    	CommonUtils.logError("SamsungBillingActivity", "delete by purchaseid="+consumeVo.getPurchaseId());
								    }
								}
							}
						}
					}
				}
				
				//当前的去补旧
				handler.sendEmptyMessage(98);
			}
		});
	}

	// Block all keys, including back
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return true;
	}
	
	/**
	 * Posts startPayment to the UI thread, since it is called from helper callbacks in
	 * onGetOwnedProducts and onConsumePurchasedItems.
	 */
	private void startPaymentOnUiThread(){
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				startPayment();
			}
		});
	}
	
	private void startPayment(){
		// The built payload goes in as the pass-through parameter, which the code later reads back
		// from PurchaseVo and owned items through getPassThroughParam.
		mIapHelper.startPayment(productID, payloadBuilder.toString(),false, SamsungBillingActivity.this);
	}

	@Override
	public void onPayment(ErrorVo errorVo, PurchaseVo boughtList) {
		if(errorVo != null && boughtList != null){
			if(errorVo.getErrorCode() == 0){//支付成功
				//道具需要存储记录
				savePurchase(boughtList);
				
				// A fresh payment, so consumeAndVerify reports sdk_pay_report and the consume that
				// follows ends the activity.
				oldPurchase = false;
				
				String purchaseinfo = boughtList.getItemId()+"oasis"+boughtList.getPurchaseId();

				// The purchase was saved just before, so if verification or consumption does not
				// complete, the record remains for the redelivery pass in a later onCreate.
				consumeAndVerify(boughtList.getPassThroughParam(), purchaseinfo);

				String payload = boughtList.getPassThroughParam();
				String []payloads = payload.split("oasis");
				String []purchaseinfos = purchaseinfo.split("oasis");
				
				//拼上报参数
				try {
					List<String> dataKeyValue = new ArrayList<String>();
					dataKeyValue.add("\"uid\":\""+payloads[0]+"\"");
					dataKeyValue.add("\"roleid\":\""+payloads[2]+"\"");
					dataKeyValue.add("\"serverid\":\""+payloads[1]+"\"");
					// The payload's server type is used only when it is android, all or test;
					// otherwise the session user's server type is reported.
					if(payloads.length >= 6 && ("android".equalsIgnoreCase(payloads[5]) || "all".equalsIgnoreCase(payloads[5]) || "test".equalsIgnoreCase(payloads[5]))){
						dataKeyValue.add("\"servertype\":\""+payloads[5]+"\"");
					}else{
						dataKeyValue.add("\"servertype\":\""+SessionState.currentUser.serverType+"\"");
					}
					dataKeyValue.add("\"product_id\":\""+purchaseinfos[0]+"\"");
					dataKeyValue.add("\"payment_channal\":\"mob_samsung\"");
					
					// A label like 0.99_USD becomes cost 0.99 and currency USD; a label without
					// "_" gives the whole label as cost and an empty currency.
					String price = payloads[4];
					if(price == null || TextUtils.isEmpty(price)){
						dataKeyValue.add("\"cost\":\"\"");
						dataKeyValue.add("\"currency\":\"\"");
					}else{
						String priceParts[] = price.split("_");
						String amount = priceParts.length>0 ? priceParts[0] : "";
						dataKeyValue.add("\"cost\":\""+amount+"\"");
						String currency = priceParts.length>1 ? priceParts[1] : "";
						dataKeyValue.add("\"currency\":\""+currency+"\"");
					}
						
					dataKeyValue.add("\"value\":\"\"");
					if(payloads.length>=7){
						dataKeyValue.add("\"oas_order_id\":\""+payloads[6]+"\"");
					}else{
						dataKeyValue.add("\"oas_order_id\":\"\"");
					}
					dataKeyValue.add("\"third_party_orderid\":\""+purchaseinfos[1]+"\"");
					dataKeyValue.add("\"result_code\":\""+errorVo.getErrorCode()+"\"");
					dataKeyValue.add("\"isreport\":\""+(PhoneInfo.instance().isTrackAble()?"Y":"N")+"\"");
					List<String> extraDataKeyValue = new ArrayList<String>();
					extraDataKeyValue.add("\"event_type\":\"order\"");
					extraDataKeyValue.add("\"isreport\":\""+(PhoneInfo.instance().isTrackAble()?"Y":"N")+"\"");
					
					 EventReporter.trackEvent("sdk_paid_money", dataKeyValue, extraDataKeyValue);
				} catch (Exception e) {
					// Any failure while building the report, such as a short payload array, is
					// only logged and does not change the purchase flow.
					CommonUtils.logError("SamsungBillingActivity", "Samsung billing send mdata fail.");
				}
			}else if(errorVo.getErrorCode() == 1 ){
				finishWithResult(2, errorVo.getErrorString());
				return;
			}else{
				finishWithResult(1, errorVo.getErrorCode()+":"+errorVo.getErrorString());
				return;
			}
		}else{
			finishWithResult(1, getString(R.string.oasisgames_sdk_pay_error_fail));
			return;
		}
	}

	/**
	 * Inserts only when the purchase id is not already stored, so a repeated callback does not
	 * duplicate the record; errors are only printed.
	 */
	public void savePurchase(PurchaseVo boughtList){
		try {
			if(!SamsungOrderStore.isPurchaseExist(boughtList.getPurchaseId())){
				SamsungOrderStore.insertOrder(boughtList);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * Looks for an owned item whose id matches productID, ignoring case. A consumable match is
	 * verified and consumed first with oldPurchase set, leading on to payment once the consume
	 * succeeds; a non-consumable match ends with result 0. With no match, a non-zero error code or
	 * a null errorVo, payment starts directly.
	 */
	@Override
	public void onGetOwnedProducts(ErrorVo errorVo,
			ArrayList<OwnedProductVo> ownedItemList) {
		if(errorVo != null) {
			if (errorVo.getErrorCode() == 0) {
				if( ownedItemList != null && ownedItemList.size() > 0 ){
					for (int i=0 ; i < ownedItemList.size() ; i++) {
						 if(productID.equalsIgnoreCase(ownedItemList.get(i).getItemId())){
							 //消耗掉重新支付
							if(ownedItemList.get(i).getIsConsumable() == true){
								oldPurchase = true;
								String purchaseinfo = ownedItemList.get(i).getItemId()+"oasis"+ownedItemList.get(i).getPurchaseId();
								consumeAndVerify(ownedItemList.get(i).getPassThroughParam(), purchaseinfo);
							}else{
								finishWithResult(0, "不可消耗道具无法重复购买");
							}
							// Returns on the first match, so later owned copies of the same id are
							// not handled in this pass.
							return;
						 }
					}
				}
				
				startPaymentOnUiThread();
			}else{
				startPaymentOnUiThread();
			}
		}else{
			startPaymentOnUiThread();
		}
	}

	/**
	 * Builds the order report for one purchase from its payload and item-and-purchase-id string;
	 * unlike onPayment it reports an empty server type when the payload's is not android, all or
	 * test, and puts no isreport in the extra data.
	 */
	private void reportPayment(String eventname,int paySuccess,String payload,String purchaseinfo){
		try {
			String []payloads = payload.split("oasis");
			// purchaseinfo is itemId, "oasis", purchaseId, so index 0 is the product and index 1
			// the store's purchase id.
			String []purchaseinfos = purchaseinfo.split("oasis");
			
			List<String> dataKeyValue = new ArrayList<String>();
			dataKeyValue.add("\"uid\":\""+payloads[0]+"\"");
			dataKeyValue.add("\"roleid\":\""+payloads[2]+"\"");
			dataKeyValue.add("\"serverid\":\""+payloads[1]+"\"");
			if(payloads.length >= 6 && ("android".equalsIgnoreCase(payloads[5]) || "all".equalsIgnoreCase(payloads[5]) || "test".equalsIgnoreCase(payloads[5]))){
				dataKeyValue.add("\"servertype\":\""+payloads[5]+"\"");
			}else{
				dataKeyValue.add("\"servertype\":\"\"");
			}
			dataKeyValue.add("\"product_id\":\""+purchaseinfos[0]+"\"");
			
			dataKeyValue.add("\"payment_channal\":\"mob_samsung\"");
			
			String price = payloads[4];
			if(price == null || TextUtils.isEmpty(price)){
				dataKeyValue.add("\"cost\":\"\"");
				dataKeyValue.add("\"currency\":\"\"");
			}else{
				String priceParts[] = price.split("_");
				String amount = priceParts.length>0 ? priceParts[0] : "";
				dataKeyValue.add("\"cost\":\""+amount+"\"");
				String currency = priceParts.length>1 ? priceParts[1] : "";
				dataKeyValue.add("\"currency\":\""+currency+"\"");
			}
			
			dataKeyValue.add("\"value\":\"\"");
			
			if(payloads.length>=7){
				dataKeyValue.add("\"oas_order_id\":\""+payloads[6]+"\"");
			}else{
				dataKeyValue.add("\"oas_order_id\":\"\"");
			}
			dataKeyValue.add("\"third_party_orderid\":\""+purchaseinfos[1]+"\"");
			dataKeyValue.add("\"result_code\":\""+paySuccess+"\"");
			dataKeyValue.add("\"isreport\":\""+(PhoneInfo.instance().isTrackAble()?"Y":"N")+"\"");

			List<String> extraDataKeyValue = new ArrayList<String>();
			extraDataKeyValue.add("\"event_type\":\"order\"");
			
			EventReporter.trackEvent(eventname, dataKeyValue, extraDataKeyValue);
		} catch (Exception e) {
			CommonUtils.logError("SamsungBillingActivity", "Samsung billing send mdata fail.");
		}
	}
	
	/**
	 * Sends payload and purchaseinfo to the server; on success the helper consumes the purchase
	 * whose id the server returns as status, and its answer arrives in onConsumePurchasedItems. On
	 * exception or failure a new purchase posts message 3 for a retry dialog, while an owned
	 * purchase shows an error and finishes with result 0.
	 */
	private void consumeAndVerify(final String payload,final String purchaseinfo) {
		
		ServiceManager.getInstance().verifyPurchase(payload, purchaseinfo, "oasis",new com.android.a.a.a(){
			@Override
			public void success(Object res_code, String messge,String status) {
				// Parsed only for the report; the consume below runs whatever code came back.
				int paySuccess = Integer.valueOf((String) res_code);
				
				mIapHelper.consumePurchasedItems(status, SamsungBillingActivity.this);
				
				if(!oldPurchase){
					reportPayment("sdk_pay_report",paySuccess,payload,purchaseinfo);
				}else{
					reportPayment("sdk_pay_report_old_samsung",paySuccess,payload,purchaseinfo);
				}
			}

			@Override
			public void exception(Exception e) {
				e.printStackTrace();
				if(!oldPurchase){
					reportPayment("sdk_pay_report",1000100,payload,purchaseinfo);
					
					// Message 3 carries both strings so the retry button can call this method
					// again with the same values.
					Message msg = new Message();
					msg.what = 3;
					Bundle bundle = new Bundle();
					bundle.putString("payload",payload);
					bundle.putString("purchaseinfo",purchaseinfo);
					msg.setData(bundle);
					handler.sendMessage(msg);
				}else{
					reportPayment("sdk_pay_report_old_samsung",1000100,payload,purchaseinfo);
					CommonUtils.showMessage(SamsungBillingActivity.this,getResources().getString(R.string.oasisgames_sdk_error_exception));
					showError("未完成订单处理异常");
				}
				
			}

			@Override
			public void fail(String res_code, String messge) {
				if(!oldPurchase){
					reportPayment("sdk_pay_report",1000100,payload,purchaseinfo);
					
					Message msg = new Message();
					msg.what = 3;
					Bundle bundle = new Bundle();
					bundle.putString("payload",payload);
					bundle.putString("purchaseinfo",purchaseinfo);
					msg.setData(bundle);
					handler.sendMessage(msg);
				}else{
					reportPayment("sdk_pay_report_old_samsung",1000100,payload,purchaseinfo);
					CommonUtils.showMessage(SamsungBillingActivity.this,getResources().getString(R.string.oasisgames_sdk_error_exception));
					showError("未完成订单处理异常");
				}
			}
		});
	}

	/**
	 * Result for consumes started by consumeAndVerify. Each consumed id still stored is deleted
	 * and, when a row was removed, message 102 reports revenue. After a successful consume an
	 * owned purchase leads on to startPayment and a new one finishes with result -1; when the
	 * consume fails, an owned purchase finishes with result 0 and a new one still finishes with
	 * -1, since the server has already verified it.
	 */
	@Override
	public void onConsumePurchasedItems(ErrorVo errorVo,
			ArrayList<ConsumeVo> consumeVoList) {
		if (errorVo != null) {
			if (errorVo.getErrorCode() == 0) {
				if (consumeVoList.isEmpty() == false) {
					for (ConsumeVo consumeVo : consumeVoList) {
						String pid = consumeVo.getPurchaseId();
						if(SamsungOrderStore.isPurchaseExist(pid)){
							int delCount = SamsungOrderStore.deleteOrder(pid);
						    if(delCount > 0){
						    	Message msg = new Message();
								msg.what = 102;
								Bundle bundle = new Bundle();
								bundle.putString("payload",payloadBuilder.toString());
								bundle.putString("purchaseinfo",productID+"oasis"+consumeVo.getPurchaseId());
								msg.setData(bundle);
								msg.arg1 = 1000000;
								handler.sendMessage(msg);
						    }else{
						    	CommonUtils.logError("SamsungBillingActivity", "delete by purchaseid="+consumeVo.getPurchaseId());
						    }
						}
					}
				}
				
				if(oldPurchase){
					startPaymentOnUiThread();
				}else{
					finishWithResult(-1,"订单验证成功，正在发钻中。。。");
				}
			}else{
				if(oldPurchase){
					CommonUtils.showMessage(SamsungBillingActivity.this,getString(R.string.oasisgames_sdk_error_exception));
					finishWithResult(0, "旧订单消耗失败，同一个productId不能再次支付");
				}else{
					finishWithResult(-1,"订单已验证，但是三星商店消耗失败，可以正常获取发钻状态");
				}
			}
		}else{
			if(oldPurchase){
				CommonUtils.showMessage(SamsungBillingActivity.this,getString(R.string.oasisgames_sdk_error_exception));
				finishWithResult(0, "旧订单消耗失败，同一个productId不能再次支付");
			}else{
				finishWithResult(-1,"订单已验证，但是三星商店消耗失败，可以正常获取发钻状态");
			}
		}
	}

	/**
	 * If a problem was encountered, give the user a Toast describing it.
	 * 
	 */
	void showError(String error) {
		// finishWithResult already closes the activity; the toast then uses the application
		// context rather than the finishing activity.
		CommonUtils.logError("SamsungBillingActivity", "**** TrivialDrive Error: " + error);
		finishWithResult(0, error);
		showToastAndClose(error);
	}
	/**
	 * Shows the message as a Toast and closes the page.
	 * 
	 */
	void showToastAndClose(String message) {
		CommonUtils.showMessage(getApplicationContext(), message);
		close();
	}
	
	/**
	 * Hides the wait screen and finishes the activity.
	 * 
	 */
	void close(){
		setWaitScreen(false);
		finish();
	}
	private void onUserCancel(){
		finishWithResult(2, "用户取消操作");
	}
	
	/**
	 * Puts message in the result extras under "message" and closes. Codes used in this class: 0
	 * for setup failures and unbuyable items, 1 for payment errors, 2 for cancel, -1 after server
	 * verification, 11 when the retry is declined.
	 */
	private void finishWithResult(int resultCode,String message){
		Intent data = new Intent();
		data.putExtra("message", message);
		setResult(resultCode, data);
		close();
	}
	
	/**
	 * alert,告诉玩家校验失败需要重试验证.
	 */
	void showRetryDialog(final String payload,final String purchaseinfo){
		// If isPageClose reports the page closed, no dialog is shown and the result becomes a user
		// cancel with code 2.
		if(isPageClose()){
			onUserCancel();
			return;
		}
		
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		// The custom layout is set after show, and the button and text lookups below rely on it.
		dialog.show();
		dialog.setContentView(R.layout.oasisgames_sdk_common_dialog_notitle);
		dialog.setCanceledOnTouchOutside(false);
		// Neither back nor an outside touch dismisses it, so the player must choose retry or
		// close.
		dialog.setCancelable(false);
		
		TextView retryBtn = (TextView)dialog.findViewById(R.id.oasisgames_sdk_common_dialog_notitle_sure);
		retryBtn.setText(getResources().getString(R.string.oasisgames_sdk_pay_google_notice_alert_retry));
		retryBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				setWaitScreen(true);
				
				// Retrying treats the purchase as new, so success ends with result -1 and another
				// failure shows this dialog again.
				oldPurchase = false;
				consumeAndVerify(payload, purchaseinfo);
			}
		});
		TextView cancelBtn = (TextView)dialog.findViewById(R.id.oasisgames_sdk_common_dialog_notitle_cancle);
		cancelBtn.setText(getResources().getString(R.string.oasisgames_sdk_pay_google_notice_alert_close));
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Result 11 marks a payment whose verification was never confirmed because the
				// player declined to retry.
				finishWithResult(11, "支付成功，但订单验证信息发送失败，玩家拒绝重试。");
				close();
			}
		});
		
		TextView messageView = (TextView)dialog.findViewById(R.id.oasisgames_sdk_common_dialog_notitle_content);
		messageView.setText(getResources().getString(R.string.oasisgames_sdk_pay_notice6));
	}
	
	/**
	 * Holds the activity weakly, so a pending message does not keep a finished activity alive;
	 * messages arriving after it is collected are dropped.
	 */
	public static class MessageHandler extends Handler{
		private WeakReference<SamsungBillingActivity> mOuter;
		public MessageHandler(SamsungBillingActivity activity) {
			mOuter = new WeakReference<SamsungBillingActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			SamsungBillingActivity activity = mOuter.get();
			if(activity != null)
			switch (msg.what) {
			case -2:
				CommonUtils.showMessage(activity, (String)msg.obj);
				break;
			case 3:
				activity.setWaitScreen(false);
				Bundle b = msg.getData();
				activity.showRetryDialog(b.getString("payload"), b.getString("purchaseinfo"));
				break;
			case 6:
				activity.close();
				break;
			case 98:
				// Advances the stored-purchase loop to the next index.
				activity.processPurchase(msg.arg1+1);
				break;
			case 99:
				// obj is the status string from the server, used as the purchase id to consume.
				activity.consumeOldPurchase((String)msg.obj);
				break;
			case 101:
				activity.queryOwnedProducts();
				break;
			case 102:
				Bundle bundle = msg.getData();
				// This rebuilds the payload layout from onCreate. With priceLabel "0.99_USD", priceParts is
				// ["0.99","USD"], value is 0.99 and the revenue event name ends in "_USD". If priceParts[0]
				// does not parse, value stays 0, and revenue is tracked only when value > 0 and
				// currency is non-empty.
				String []payloads = bundle.getString("payload").split("oasis");
				String []purchaseinfos = bundle.getString("purchaseinfo").split("oasis");
				
				// A payload shorter than five fields or with an empty price gives no revenue and
				// no paid event.
				if(payloads==null || payloads.length < 5 || TextUtils.isEmpty(payloads[4])){
					break;
				}
				String price = payloads[4];
				String []priceParts = price.split("_");
				double value = 0;
				try {
					value = Double.parseDouble(priceParts[0]);
				} catch (Exception e) {
				}
				
				String currency = "";
				if(priceParts.length > 1){
					currency = priceParts[1];
				}
				if(value > 0 && !TextUtils.isEmpty(currency)){
					CommonUtils.trackRevenue(activity, ReportAdjustInfo.EVENTNAME_REVENUE+"_"+currency, value, currency, null);
				}
				try {
					List<String> dataKeyValue = new ArrayList<String>();
					dataKeyValue.add("\"uid\":\""+payloads[0]+"\"");
					dataKeyValue.add("\"roleid\":\""+payloads[2]+"\"");
					dataKeyValue.add("\"serverid\":\""+payloads[1]+"\"");
					if(payloads.length >= 6 && ("android".equalsIgnoreCase(payloads[5]) || "all".equalsIgnoreCase(payloads[5]) || "test".equalsIgnoreCase(payloads[5]))){
						dataKeyValue.add("\"servertype\":\""+payloads[5]+"\"");
					}else{
						dataKeyValue.add("\"servertype\":\""+SessionState.currentUser.serverType+"\"");
					}
					dataKeyValue.add("\"product_id\":\""+purchaseinfos[0]+"\"");
					dataKeyValue.add("\"payment_channal\":\"mob_samsung\"");
					// Unlike the order report, cost here is the parsed double, so 0.99 is sent as
					// 0.99 and an unparsable price as 0.0.
					dataKeyValue.add("\"cost\":\""+value+"\"");
					dataKeyValue.add("\"currency\":\""+currency+"\"");
						
					dataKeyValue.add("\"value\":\"\"");
					if(payloads.length>=7){
						dataKeyValue.add("\"oas_order_id\":\""+payloads[6]+"\"");
					}else{
						dataKeyValue.add("\"oas_order_id\":\"\"");
					}
					dataKeyValue.add("\"third_party_orderid\":\""+purchaseinfos[1]+"\"");
					// arg1 is 1000000 as set by both senders of message 102.
					dataKeyValue.add("\"result_code\":\""+msg.arg1+"\"");
					dataKeyValue.add("\"isreport\":\""+(PhoneInfo.instance().isTrackAble()?"Y":"N")+"\"");
					
					List<String> extraDataKeyValue = new ArrayList<String>();
					extraDataKeyValue.add("\"event_type\":\"paid\"");
					extraDataKeyValue.add("\"isreport\":\""+(PhoneInfo.instance().isTrackAble()?"Y":"N")+"\"");
					EventReporter.trackEvent("sdk_paid", dataKeyValue, extraDataKeyValue);
				} catch (Exception e) {
					CommonUtils.logError("SamsungBillingActivity", "Samsung billing send mdata fail.");
				}
				
				break;
			default:
				break;
			}
		}
	}
}
