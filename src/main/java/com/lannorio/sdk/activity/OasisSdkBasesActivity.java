package com.lannorio.sdk.activity;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toolbar;

import com.lannorio.sdk.base.entity.PhoneInfo;
import com.lannorio.sdk.base.utils.LocaleContextWrapper;

/**
 * Base of every SDK screen: the game's language, the toolbar and a wait screen over the content.
 */
public class OasisSdkBasesActivity extends AppCompatActivity {

    protected Toolbar mToolbar;
    private View waitScreen;
    private View rightButton;

    @Override
    protected void attachBaseContext(Context base) {
        // Runs before onCreate, so the language must be set before a screen opens; null or empty
        // keeps the device locale.
        String language = PhoneInfo.instance().language_using;
        super.attachBaseContext(TextUtils.isEmpty(language) ? base : LocaleContextWrapper.forLanguage(base, language));
    }

    /**
     * Covers the screen with a progress indicator that swallows touches, or removes it.
     */
    public void setWaitScreen(boolean show) {
        // Built once on the first call and then reused; a first call with false builds it hidden.
        if (waitScreen == null) {
            FrameLayout cover = new FrameLayout(this);
            // Clickable so touches stop at the cover instead of reaching the views beneath.
            cover.setClickable(true);
            // Black with alpha 0x55, that is 85 of 255, about one third opaque.
            cover.setBackgroundColor(0x55000000);
            cover.addView(new ProgressBar(this), new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            addContentView(cover, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            waitScreen = cover;
        }
        waitScreen.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            // Without this, views added after the cover would draw above it.
            waitScreen.bringToFront();
        }
    }

    public boolean isWaitScreenShowing() {
        return waitScreen != null && waitScreen.getVisibility() == View.VISIBLE;
    }

    public void initializeToolbar(int backIcon, int rightIcon, View.OnClickListener rightListener) {
        initializeToolbar(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }, backIcon, rightIcon, rightListener);
    }

    /**
     * Sets the layout's toolbar as the action bar, once per layout, with a back icon and an
     * optional right icon.
     */
    public void initializeToolbar(View.OnClickListener backListener, int backIcon, int rightIcon,
                                  View.OnClickListener rightListener) {
        // The current layout must contain oasisgames_sdk_common_toolbar.
        Toolbar toolbar = (Toolbar) findViewById(R.id.oasisgames_sdk_common_toolbar);
        if (toolbar != mToolbar) {
            // A toolbar made the action bar a second time no longer shows later titles.
            mToolbar = toolbar;
            setSupportActionBar(mToolbar);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolbar.setNavigationIcon(backIcon);
        mToolbar.setNavigationOnClickListener(backListener);
        // The earlier right button is removed, so repeated calls leave at most one.
        if (rightButton != null) {
            mToolbar.removeView(rightButton);
            rightButton = null;
        }
        // 0 means no right button.
        if (rightIcon != 0) {
            ImageView button = new ImageView(this);
            button.setImageResource(rightIcon);
            button.setOnClickListener(rightListener);
            mToolbar.addView(button, new Toolbar.LayoutParams(Gravity.END));
            rightButton = button;
        }
    }

    /**
     * For the screens that only show their title under the toolbar.
     */
    protected void showPlainScreen(CharSequence title) {
        setContentView(R.layout.oasisgames_sdk_common_toolbar_screen);
        initializeToolbar(R.drawable.oasisgames_sdk_common_head_sysback, 0, null);
        setTitle(title);
    }

    public boolean isPageClose() {
        // Covers both a closing screen and one already destroyed.
        return isFinishing() || isDestroyed();
    }
}
