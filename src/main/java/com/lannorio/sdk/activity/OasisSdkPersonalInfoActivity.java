/*
 * Shows the signed-in user's linked sign-in platforms as a list of rows, plus a terms and privacy
 * line whose links open in an in-app web dialog. onCreate must call init before
 * refreshConnectedList, because init assigns the container that the rows are added to.
 * buildConnectedInfoList fills the shared connectedInfoList from SessionState and adds
 * placeholders for unlinked platforms, and refreshConnectedList turns that list into rows. Tapping
 * an unlinked row starts the bind screen with request code 65534, and onActivityResult then
 * rebuilds the list and redraws the rows.
 */
package com.lannorio.sdk.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lannorio.sdk.base.entity.MemberBaseInfo;
import com.lannorio.sdk.base.entity.PhoneInfo;
import com.lannorio.sdk.base.entity.UserConnectedInfo;
import com.lannorio.sdk.base.utils.CommonUtils;
import com.lannorio.sdk.base.utils.SDKUtils;
import com.lannorio.sdk.base.utils.SessionState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户绑定
 * 
 */
public class OasisSdkPersonalInfoActivity extends OasisSdkBaseActivity {

    /**
     * Assigned in init and used as a ViewGroup, which holds one inflated row per entry of
     * connectedInfoList.
     */
    private View connectedContainer;
	/**
	 * The same list object is reused across rebuilds: it is cleared and refilled rather than
	 * replaced, and it is created only on the first build.
	 */
	List<UserConnectedInfo> connectedInfoList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.oasisgames_sdk_personal_info);
        init();
        buildConnectedInfoList();
        refreshConnectedList();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 65534 matches the request code used by the unlinked-row click handler in
        // addConnectedItem.
        if (requestCode == 65534 && resultCode == RESULT_OK) {
            // A result marked "bind-to-switch" is passed straight back to this activity's caller,
            // and this screen closes without redrawing.
            if (data != null && "bind-to-switch".equalsIgnoreCase(data.getStringExtra("from"))) {
                setResult(RESULT_OK, data);
                finish();
            } else {
                buildConnectedInfoList();
                refreshConnectedList();
                // After a successful bind, a non-empty last_change_pwd_time on the current user
                // opens the reset screen on top of the refreshed list.
                if(SessionState.currentUser!=null){
                	if(!TextUtils.isEmpty(SessionState.currentUser.last_change_pwd_time)){
                		Intent intent = new Intent().setClass(this, OasisSdkLoginResetActivity.class);
                		startActivity(intent);
                	}
                }
            }
        }
    }

    public void init() {
        initializeToolbar(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }, R.drawable.oasisgames_sdk_common_head_sysback, 0, null);
        setTitle(getString(R.string.oasisgames_sdk_account_info));
        connectedContainer = findViewById(R.id.oasisgames_sdk_connected_view);
        TextView privacyView = (TextView) findViewById(R.id.oasisgames_sdk_connected_privacy_info);
        String agreementFormat = getString(R.string.oasisgames_sdk_common_agreement4);
        String userStr = getString(R.string.oasisgames_sdk_common_user_agreement);
        String privacyStr = getString(R.string.oasisgames_sdk_common_privacy_agreement);
        // The format string takes the two agreement labels as its arguments. Each link span then
        // covers the first occurrence of its label in the formatted text.
        SpannableString privacyText = new SpannableString(String.format(agreementFormat,userStr,privacyStr));
        int userIndex = privacyText.toString().indexOf(userStr);
        // The URL ends with a language parameter that has no value; showAgreementDialog appends
        // the current language code to it.
        privacyText.setSpan(new LinkSpan("https://mobile.gamevendor.example/about/TermsofService.php?lang="),userIndex,userIndex+userStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        int privacyIndex = privacyText.toString().indexOf(privacyStr);
        privacyText.setSpan(new LinkSpan("https://mobile.gamevendor.example/about/PrivacyPolicy.php?lang="),privacyIndex,privacyIndex+privacyStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        privacyView.setText(privacyText);
        // Without LinkMovementMethod the TextView would not send taps to the ClickableSpans.
        privacyView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Holds one agreement URL and opens it in the web dialog when its span is tapped.
     */
    private class LinkSpan extends ClickableSpan {
    	String jumpUrl;
    	LinkSpan(String jumpUrl){
    		this.jumpUrl=jumpUrl;
    	}
		@Override
		public void onClick(View widget) {
			showAgreementDialog(this.jumpUrl);
		}
    }
    
    /**
     * Does nothing for an empty URL. Otherwise it appends PhoneInfo's language_using and loads the
     * page in a WebView inside a custom dialog.
     */
    private void showAgreementDialog(String url){
    	if(!TextUtils.isEmpty(url)){
    		url = url+PhoneInfo.instance().language_using;
    		final AlertDialog dialog = new AlertDialog.Builder(this).create();  
	   	    // The dialog is shown before setContentView so that the custom layout replaces the
	   	    // content AlertDialog sets up when it is first shown.
	   	    dialog.show();  
	   	    dialog.setContentView(R.layout.oasisgames_sdk_login_userrule_dialog);
	   	    final ProgressBar progressBar = (ProgressBar) dialog.findViewById(R.id.oasisgames_sdk_login_userrule_load_progress);
	   	    WebView webView = (WebView) dialog.findViewById(R.id.oasisgames_sdk_login_userrule_webview);
	   	    webView.loadUrl(url);
	   	    webView.getSettings().setJavaScriptEnabled(true);
		    // Returning true after loadUrl keeps link navigation inside this WebView instead of
		    // handing it to another app.
		    webView.setWebViewClient(new WebViewClient(){  
		         @Override
		         public boolean shouldOverrideUrlLoading(WebView view, String url) {
		            view.loadUrl(url);
		            return true;
		        }
		         //网页打开失败时回调
		         @Override
		         public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {}
		         @Override
	 			 public void onPageFinished(WebView view, String url) {
	 	    		// The progress bar is visible from each page start until that page finishes.
	 	    		progressBar.setVisibility(View.GONE);
	 	    	 }
		         @Override
		 	     public void onPageStarted(WebView view, String url, Bitmap favicon) {
		 	    	 progressBar.setVisibility(View.VISIBLE);
				     super.onPageStarted(view, url, favicon);
		 	     }
		    });  
   	    	// The close button's id is resolved by name rather than through R.id.
   	    	LinearLayout closeButton = (LinearLayout) dialog.findViewById(CommonUtils.getResourceId("id","oasisgames_sdk_login_userrule_close"));
   	        closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
   	        });
    	}
    }
    
    /**
     * Removing all rows before adding new ones lets this run again after each bind without
     * duplicating rows.
     */
    public void refreshConnectedList() {
        ((ViewGroup) connectedContainer).removeAllViews();
        
        for (UserConnectedInfo connectedInfo : connectedInfoList) {
            addConnectedItem(connectedInfo);
        }
    }
    
    /**
     * Inflates one row for a platform entry and appends it to the container.
     */
    private void addConnectedItem(final UserConnectedInfo connectedInfo) {
		View view = getLayoutInflater().inflate(R.layout.oasisgames_sdk_pcenter_connected_item, null);
		TextView logo = (TextView) view.findViewById(R.id.oasisgames_sdk_connected_icon);
		TextView username = (TextView) view.findViewById(R.id.oasisgames_sdk_connected_username);
		TextView platform = (TextView) view.findViewById(R.id.oasisgames_sdk_connected_platform);
		TextView using = (TextView) view.findViewById(R.id.oasisgames_sdk_connected_using);
		TextView bindArrow = (TextView) view.findViewById(R.id.oasisgames_sdk_common_bind_jiantou);
		TextView unconnected = (TextView) view.findViewById(R.id.oasisgames_sdk_unconnected);
		//绑定状态
		if (connectedInfo.isConnected) {
			bindArrow.setVisibility(View.GONE);
			username.setVisibility(View.VISIBLE);
			unconnected.setVisibility(View.GONE);
			//当前用的账号
			if (SessionState.currentUser.platform.equals(connectedInfo.platform)) {
				using.setVisibility(View.VISIBLE);
			}
			// Linked rows are not clickable. They show a name, and the "using" marker appears when
			// the platform equals the current session's platform.
			view.setClickable(false);
			CommonUtils.log("gamesdk", connectedInfo.nickname + "   " + connectedInfo.username);
			// Platforms flagged by MemberBaseInfo show the username, and the others show the
			// nickname. Either falls back to a generic "connected" label when empty.
			if (MemberBaseInfo.isUseUserNameForPlatform(connectedInfo.platform)) {
				username.setText(TextUtils.isEmpty(connectedInfo.username) ? getString(R.string.oasisgames_sdk_pcenter_connnected) : connectedInfo.username);
			} else {
				username.setText(TextUtils.isEmpty(connectedInfo.nickname) ? getString(R.string.oasisgames_sdk_pcenter_connnected) : connectedInfo.nickname);
			}
		} else {
			unconnected.setVisibility(View.VISIBLE);
			bindArrow.setVisibility(View.VISIBLE);
			username.setVisibility(View.GONE);
			// Unlinked rows open OasisSdkBindActivity with the platform in the "platform" extra.
			view.setClickable(true);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("platform", connectedInfo.platform);
					intent.setClass(OasisSdkPersonalInfoActivity.this, OasisSdkBindActivity.class);
					startActivityForResult(intent, 65534);
				}
			});
		}
		// Logo and label resources are looked up by name built from the platform. For example,
		// "google" gives drawable oasisgames_sdk_common_logo_google and string
		// oasisgames_sdk_pcenter_google. "oas" uses a fixed label string instead.
		logo.setBackgroundResource(CommonUtils.getResourceId("com.lannorio.sdk.activity", "drawable", "oasisgames_sdk_common_logo_" + connectedInfo.platform));
		if ("oas".equalsIgnoreCase(connectedInfo.platform)) {
			platform.setText(getString(R.string.oasisgames_sdk_pcenter_oasgames));
		} else {
			platform.setText(getString(CommonUtils.getResourceId("com.lannorio.sdk.activity", "string", "oasisgames_sdk_pcenter_" + connectedInfo.platform)));
		}
		((ViewGroup) connectedContainer).addView(view);
	}

    /**
     * Collects the platforms to display, keyed by platform. Entries from connectedInfoList fill
     * their keys, and any key still null gets an unlinked placeholder.
     */
    private void buildConnectedInfoList() {
		Map<String, UserConnectedInfo> platformsMap = new HashMap<String, UserConnectedInfo>();
		platformsMap.put("email", null);
		platformsMap.put("mobile", null);
        platformsMap.put("facebook", null);
        platformsMap.put("google", null);
		platformsMap.put("twitter", null);
		// The line and vk entries are added only when SDKUtils reports they should be shown.
		if (SDKUtils.isShowLine(this)) {
			platformsMap.put("line", null);
		}
		if (SDKUtils.isShowVK(this)) {
			platformsMap.put("vk", null);
		}
		// 已经绑定的平台
		if(connectedInfoList==null){
			connectedInfoList = new ArrayList<UserConnectedInfo>();
		}
		// The list is replaced from the session only when the current user and their list are both
		// present. Otherwise the previous contents, including earlier placeholders, are kept.
		if(SessionState.currentUser!=null){
			if(SessionState.currentUser.connectedInfoList!=null){
				connectedInfoList.clear();
				connectedInfoList.addAll(SessionState.currentUser.connectedInfoList);
			}
		}
		// 生成已绑定的平台可循环整理
		if(connectedInfoList!=null && !connectedInfoList.isEmpty()){
			// Putting each existing entry under its platform key fills those keys. A platform
			// already in the list, linked or an earlier placeholder, therefore gets no second
			// placeholder, and platforms outside the default set stay in the list.
			for(UserConnectedInfo info : connectedInfoList){
				platformsMap.put(info.platform, info);
			}
		}
		// 循环整理
		for(String key : platformsMap.keySet()){
			UserConnectedInfo ucInfo = platformsMap.get(key);
			if(ucInfo==null){
				ucInfo = new UserConnectedInfo();
				ucInfo.isConnected = false;
				ucInfo.platform = key;
				// Each placeholder is inserted at index 0, so unlinked platforms come before the
				// entries already in the list. Among themselves they follow HashMap key order.
				connectedInfoList.add(0, ucInfo);
			}
		}
	}
}
