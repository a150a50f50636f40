/*
 * Records an SDK log event by writing a row to the "mdata_events" table as soon as the
 * two-argument constructor runs, storing type 3 both on the object and as the row's eventtype. The
 * no-argument constructor writes nothing.
 */
package com.lannorio.sdk.base.entity;

import android.content.ContentValues;

import com.lannorio.sdk.base.utils.CommonUtils;
import com.lannorio.sdk.base.utils.SdkInitializer;

public class ReportSdkLogInfo extends ReportMdataInfo {
    private final String TAG = ReportSdkLogInfo.class.getSimpleName();

    public ReportSdkLogInfo(String eventName,String content){
        this.type=3;
        this.eventName=eventName;
        this.createTime = System.currentTimeMillis();
        this.content=content;
        insertEventLog();
        CommonUtils.log(TAG,eventName+"插入完成 内容 = "+this.content);
    }

    public ReportSdkLogInfo(){

    }

    private void insertEventLog(){
        ContentValues values = new ContentValues();
        values.put("eventname", eventName);
        values.put("eventtype", 3);
        values.put("eventcontent",content );
        values.put("createtime",createTime );

        // The returned row id is only logged.
        long id = SdkInitializer.getApiClient().insert("mdata_events", values);
        CommonUtils.log(TAG,eventName+"插入完成 id = "+id);
    }




}
