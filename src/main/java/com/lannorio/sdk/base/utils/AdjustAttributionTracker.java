/*
 * Receives attribution updates from the Adjust SDK and reports the ad group and creative as
 * channel events through CommonUtils.trackEvent. When SessionState already holds a user with a uid
 * or role ID, it also sends login and user-info variants.
 */
package com.lannorio.sdk.base.utils;

import android.text.TextUtils;

import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.OnAttributionChangedListener;

import java.util.HashMap;
import java.util.Map;

public class AdjustAttributionTracker implements OnAttributionChangedListener {

    @Override
    public void onAttributionChanged(AdjustAttribution attribution) {
        if(attribution!=null){
            // The same two-entry map, with adgroup as channel3 and creative as channel4, is reused
            // for every event this method sends.
            Map<String, String> map = new HashMap<>();
            map.put("channel3", attribution.adgroup);
            map.put("channel4", attribution.creative);
            CommonUtils.trackEvent(null, 2, "sdk_channel_init", map, null);


            // The init event above goes out even with no logged-in user. The login and user-info
            // events read fields of currentUser, so the method stops here when it is null.
            if(SessionState.currentUser==null){
                return;
            }

            if(CommonUtils.isChannelTrackEnabled()
                    && !TextUtils.isEmpty(SessionState.currentUser.uid)){
                CommonUtils.trackEvent(null, 2, "sdk_channel_login", map, null);
            }

            if(CommonUtils.isChannelTrackEnabled()
                    && !TextUtils.isEmpty(SessionState.currentUser.roleID)){
                CommonUtils.trackEvent(null, 2, "sdk_channel_setuserinfo", map, null);
                CommonUtils.trackEvent(null, 2, "sdk_channel_setuserinfo_roleid", map, null);
            }

        }
    }

}
