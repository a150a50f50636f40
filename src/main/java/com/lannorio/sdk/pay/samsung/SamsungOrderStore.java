/*
 * Keeps Samsung purchases in the "samsungorder" table, reached through
 * SdkInitializer.getApiClient(), so they persist until the server confirms them. insertOrder
 * stores a purchase as its dump() text plus its pass-through parameter in ext1, with status "0".
 * The two list readers rebuild PurchaseVo objects from that text and restore ext1 as the
 * pass-through parameter. Rows are looked up and deleted by the purchase id held in orderid.
 * Errors while reading rows are logged to Crashlytics and swallowed, so callers may receive only
 * the rows parsed before the failure.
 */
package com.lannorio.sdk.pay.samsung;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.json.JSONException;

import com.lannorio.sdk.base.utils.SdkInitializer;

public class SamsungOrderStore {
    /**
     * Rows are read back by column name rather than position, so the order of this projection does
     * not affect parsing.
     */
    private static final String[] orderColumns = {"orderid",
            "samsung_product_info",
            "status",
            "createtime",
            "ext1",
            "ext2"};

    /**
     * 写入一条新的订单数据.
     *
     * @param purchaseVo 待写入的订单数据实体类.
     * @return 返回所插入的行ID
     */
    public static long insertOrder(PurchaseVo purchaseVo) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("orderid", purchaseVo.getPurchaseId());
        initialValues.put("samsung_product_info", purchaseVo.dump());
        // System.nanoTime() is a monotonic counter with an arbitrary origin, not wall-clock time,
        // so createtime values compare meaningfully only within one process run.
        initialValues.put("createtime", System.nanoTime());
        // Every new row starts at status "0", which is the status PendingOrderTask queries for.
        initialValues.put("status", "0");
        // The readers overwrite the parsed object's pass-through parameter with this column, so
        // ext1 is where that value is kept.
        initialValues.put("ext1", purchaseVo.getPassThroughParam());
        initialValues.put("ext2", "");
        return SdkInitializer.getApiClient().insert(
                "samsungorder", initialValues);
    }

    /**
     * 根据订单的状态, 查询数据库中对应状态的订单.
     *
     * @param status 待查询的订单的状态
     * @return List<PurchaseVo> 对应状态的订单对象集合
     * @throws JSONException 格式化purchaseVo对象时可能出现的异常信息.
     */
    public static List<PurchaseVo> getPurchasedListByStatus(String status) throws JSONException {
        List<PurchaseVo> items = new ArrayList<>();
        // The status is passed as a bound argument, so it is matched as a literal value.
        Cursor cursor = SdkInitializer.getApiClient().query(
                "samsungorder", orderColumns,
                "status" + "=?", new String[]{status});
        if (cursor != null) {
            try {
                // On an empty result, isAfterLast is already true after moveToFirst, so the loop
                // body never runs and an empty list is returned.
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    String samsung_product_info = cursor.getString(cursor.getColumnIndex("samsung_product_info"));
                    String ext1 = cursor.getString(cursor.getColumnIndex("ext1"));
                    // Any exception while building a row jumps to the catch, and the items added
                    // before it are still returned.
                    PurchaseVo purchaseVo = new PurchaseVo(samsung_product_info);
                    purchaseVo.setPassThroughParam(ext1);
                    items.add(purchaseVo);
                }
                cursor.close();
            } catch (Exception e) {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                // The failure is wrapped with the method name as its message and sent to
                // Crashlytics, and nothing is rethrown to the caller.
                Exception e1 = new Exception("SamsungBillingUtils.getPurchasedListByStatus()", e);
                Crashlytics.logException(e1);
            }
        }
        return items;
    }

    /**
     * 比较数据库中查询到的订单号在当前数据库中是否存在.
     *
     * @param orderId 待查询的三星支付订单编号
     * @return true 则当前订单号已经存在; false 当前无此订单号
     */
    public static boolean isPurchaseExist(String orderId) {
        // The result stays false unless the first matching row's orderid is non-empty and equal to
        // orderId.
        boolean b = false;
        Cursor cursor = SdkInitializer.getApiClient().query(
                "samsungorder",
                new String[]{"orderid"},
                "orderid" + "=?", new String[]{orderId});
        if (cursor != null && cursor.getCount() > 0) {
            try {
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex("orderid");
                    if (columnIndex >= 0) {
                        String tmp = cursor.getString(columnIndex);
                        if (!TextUtils.isEmpty(tmp) && tmp.equals(orderId)) {
                            b = true;
                        }
                    }
                }
            } catch (Exception e) {
                // Setting cursor to null after closing it makes the finally block skip a second
                // close.
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                    cursor = null;
                }
                Exception e1 = new Exception("SDK上报：SamsungBillingActivity.checkPurchaseIsExist(); 4.13.2", e);
                Crashlytics.getInstance().logException(e1);
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        } else {
            // The else branch closes a cursor that came back with no rows, so every path releases
            // it.
            if (cursor != null) {
                cursor.close();
            }
        }

        return b;
    }

    /**
     * delete the item from database with order id.
     *
     * @param orderId the purchase id of the order to delete
     * @return the number of deleted rows
     */
    public static int deleteOrder(String orderId) {
        // Removes every row with this orderid and returns how many were deleted, which is 0 when
        // none matched.
        return SdkInitializer.getApiClient().delete(
                "samsungorder",
                "orderid" + "=?",
                new String[]{orderId});
    }


    /**
     * 获取数据库中所有的订单.
     *
     * @return List<PurchaseVo>返回订单详情的列表.
     */
    public static List<PurchaseVo> getPurchaseVoList() throws JSONException {
        List<PurchaseVo> purchaseVoList = new ArrayList<>();
        Cursor cursor =
                SdkInitializer.getApiClient().query(
                        "samsungorder",
                        orderColumns, "", null);
        if (cursor != null) {
            try {
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    String samsung_product_info = cursor.getString(cursor.getColumnIndex("samsung_product_info"));
                    String ext1 = cursor.getString(cursor.getColumnIndex("ext1"));
                    // As in getPurchasedListByStatus, a row that fails to parse stops the loop,
                    // and the rows already collected are returned.
                    PurchaseVo purchaseVo = new PurchaseVo(samsung_product_info);
                    purchaseVo.setPassThroughParam(ext1);
                    purchaseVoList.add(purchaseVo);
                }
                cursor.close();
            } catch (Exception e) {
                // This close and the one in finally are both guarded by isClosed, so the cursor is
                // closed once whichever path runs.
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                Exception e1 = new Exception("SamsungBillingUtils.getPurchaseVoList()", e);
                Crashlytics.getInstance().logException(e1);
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return purchaseVoList;
    }

    /**
     * A single static Timer created when the class loads; its one background thread runs scheduled
     * tasks one after another.
     */
    public static Timer timer = new Timer();
}
