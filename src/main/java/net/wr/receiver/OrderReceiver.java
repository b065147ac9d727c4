/*
 * Handles a push notification broadcast from the JPush SDK by clearing that notification. Then,
 * when a user is logged in and the app is accepting orders, it parses the push's extra JSON into
 * an OrderBean and opens ReceiveOrderDialog with it. The shared flag Constants.isAcceptOrder gates
 * the flow: onReceive closes it before parsing and reopens it only when parsing yields nothing, so
 * one order dialog is shown at a time.
 */
package net.wr.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import net.wr.activity.order.OrderBean;
import net.wr.activity.order.receiver.ReceiveOrderDialog;
import net.wr.activity.user.utils.SetConstantsUser;
import net.wr.constants.Constants;
import net.wr.utils.Helper;
import net.wr.utils.LogManager;
import net.wr.utils.ValidateUtils;

import org.json.JSONObject;

public class OrderReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // Bundle.getInt yields 0 when the extra is absent, so the clear call then targets id 0.
        int notificationId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
        JPushInterface.clearNotificationById(context, notificationId);

        if (SetConstantsUser.isHaveUser() && Constants.isAcceptOrder) {// 只有登录了才会接受订单，否则就不接受了
            // Closed before parsing so a push arriving meanwhile is ignored; this receiver reopens
            // it only on the failure branch below.
            Constants.isAcceptOrder = false;
            String data = bundle.getString(JPushInterface.EXTRA_EXTRA);

            // 解析订单数据
            OrderBean bean = parseData(data);
            if (bean != null) {
                // 激活
                Helper.lightSreenUnLock(context);

                Intent i = new Intent(context, ReceiveOrderDialog.class);
                // A receiver's context is not an Activity, so starting an activity from it needs
                // FLAG_ACTIVITY_NEW_TASK.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // putExtra with an object requires OrderBean to be Serializable or Parcelable for
                // the dialog to read it back.
                i.putExtra("bean", bean);
                context.startActivity(i);
            } else {
                Constants.isAcceptOrder = true;
            }
        }
    }

    /**
     * 解析订单信息
     * 
     * @return
     */
    public OrderBean parseData(String data) {
        // Returns null for empty text, malformed JSON or a missing "data" object; any exception is
        // caught and also yields null.
        try {
            if (ValidateUtils.isEmpty(data)) {
                return null;
            }
            JSONObject object = new JSONObject(data);
            LogManager.e(object.toString());
            if (ValidateUtils.isEmpty(object)) {
                return null;
            }
            JSONObject data_jsonObject = object.optJSONObject("data");
            if (ValidateUtils.isEmpty(data_jsonObject)) {
                return null;
            }
            OrderBean bean = new OrderBean();
            // optString gives an empty string for a missing key, so absent fields become "" rather
            // than failing the parse.
            bean.setGoodsweight(data_jsonObject.optString("goodsweight"));
            bean.setId(data_jsonObject.optString("id"));
            bean.setLoading_time(data_jsonObject.optString("loading_time"));
            bean.setOrder_type(data_jsonObject.optString("order_type"));
            // The server field order_type_string is stored as the size.
            bean.setSize(data_jsonObject.optString("order_type_string"));
            bean.setShip_price(data_jsonObject.optString("ship_price"));
            bean.setStart_address(data_jsonObject.optString("start_address"));
            bean.setTime_limit(data_jsonObject.optString("time_limit"));
            bean.setEnd_address(data_jsonObject.optString("end_address"));
            bean.setCustoms_type(data_jsonObject.optString("customs_type"));
            bean.setAward_fee(data_jsonObject.optString("award_fee"));
            bean.setMid_address(data_jsonObject.optString("mid_address"));
            bean.setCheck_address(data_jsonObject.optString("check_address"));
            return bean;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
