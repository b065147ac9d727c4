/*
 * Shows one freight order to a driver and moves it through arrival, leaving, photo uploads and
 * completion. Loading is a fixed chain: initView reads the order id from the launching Intent,
 * getCheduiFee fetches the driver's fleet and fee-display flags, and only then does
 * driverGetOrderInfo fetch the order, whose JSON initData spreads into the header, the address
 * list, the footer form and many String fields. Those fields (order_type, driver_arrive_status,
 * risk_status, driver_seal_status, is_return and the fee values) are shared state, read later by
 * onClick to pick which screen to open or which request to send. Arrival goes through the Baidu
 * location SDK: startLocationService registers LocationListener, which posts the coordinates to
 * driverArrive. For order_type "2" the container and seal photos are compressed on a worker thread
 * and then posted from the main thread by driverLoadedOrder.
 */
package net.wr.activity.order;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.wr.activity.base.BaseActivity;
import net.wr.activity.main.MainActivity;
import net.wr.activity.order.fengkongDunche.FengkongDunchePic;
import net.wr.activity.order.fengkongDunche.UpCangKuPic;
import net.wr.activity.order.fengkongDunche.UpFengkongDunche;
import net.wr.activity.order.fengkongDunche.UpGuoQiaoPic;
import net.wr.constants.Constants;
import net.wr.huoguitondriver.R;
import net.wr.mydialog.LoadingDialog;
import net.wr.mydialog.TipDialog;
import net.wr.selectpic.CustomGridView;
import net.wr.selectpic.ImageAdapter;
import net.wr.utils.DialogUtils;
import net.wr.utils.ExceptionUi;
import net.wr.utils.Helper;
import net.wr.utils.LogManager;
import net.wr.utils.MyBitmapUtils;
import net.wr.utils.ToastUtils;
import net.wr.utils.ValidateUtils;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 订单页面
 */
@SuppressLint("UseSparseArrays")
public class OrderDetail extends BaseActivity implements View.OnClickListener {

    // 订单ID
    private String id;

    // 司机到厂状态
    private String driver_arrive_status;

    // 订单类型
    private String order_type;

    /**
     * Built in uploaded and kept as a field so the success and failure callbacks in
     * driverLoadedOrder can dismiss it; it is null until the first upload starts.
     */
    private LoadingDialog uploadDialog;

    /**
     * Custom list whose header and footer views initData fills in; its adapter rows are the
     * order's stops built by handlePlace.
     */
    private OrderDetailListView lv;

    /**
     * Bottom action buttons; bottomButtomStatus decides which are visible from order_type and
     * driver_arrive_status, and all of them route to onClick.
     */
    private Button complete_order_bt, cancel_order_bt, arrive_order_bt,
            exit_order_bt, fengkongDunche_bt, cangkuDunche_bt,
            guoqiaoDunche_bt, upload_guobang_bt, fengkong_bt;

    /**
     * Upload trigger for the container and seal photos; it only gets a click listener when
     * driver_seal_status is not "1", and it is hidden after a successful upload.
     */
    private ImageView upload_info_iv;
    private ImageView upload_bang_iv;
    /**
     * Views of the shared loading / error panel that ExceptionUi switches between the spinner, a
     * message and the closed state.
     */
    private View tips_ll;
    private View exception_rl, loading_iv;
    private TextView tips_tv;
    /**
     * Container number and seal number inputs from the footer; they are only bound when order_type
     * is "2" and is_return is not "1", so they stay null for other orders.
     */
    private EditText container_num_et, fth_num_et;
    // 已上传照片
    private CustomGridView photoUploaded_picture;
    // 上传柜号和封条号照片
    private CustomGridView ll_picture;
    private Button reloading_bt;

    /**
     * Static, so one location client is shared by every instance of this screen; onDestroy stops
     * it and clears all three fields.
     */
    private static LocationClient mLocationClient = null;
    private static LocationListener Llistener = null;// 百度地图实例变量/
    private static LocationClientOption option = null;// 百度地图实例变量/

    /**
     * The weighbridge fields below are filled only when the seal photos are already on the server.
     */
    private CustomGridView guoBangUpload_picture;
    private TextView guoBangDang;
    private View guoBangDang_line;

    private CustomGridView guoBang_picture;

    /**
     * Stops of the order in route order: start, then every middle stop, then end; rebuilt from
     * scratch on each initData.
     */
    private List<ContactBean> contacts;

    /**
     * Both start empty and are set from the driver-info response; initData shows the price only
     * when both equal "0", so a failed first request hides it.
     */
    private String chedui = "";
    private String show_fee = "";

    /**
     * Server risk-control stage for this order; onClick uses it to choose which risk-control
     * upload screen to open.
     */
    private String risk_status = "1";
    /**
     * Passed to OrderLocationAdapter; nothing in this class sets it to true.
     */
    private boolean haveCheckAddress = false;
    private Activity context;

    /**
     * "1" once the container and seal photos exist, either from the order JSON or after
     * driverLoadedOrder succeeds; the arrive button for order_type "2" checks it.
     */
    private String driver_seal_status = "";
    /**
     * When "1" the footer form is skipped and completion opens BCUploadTickectActivity instead of
     * UploadTicketActivity.
     */
    private String is_return = "";

    /**
     * Fee values copied from the order JSON by initIntentData and forwarded as Intent extras when
     * the driver completes the order.
     */
    private String ship_price = "";
    private String over_weight_fees = "";
    private String save_price = "";
    private String driver_service_charge = "";
    private String reward = "";
    private String revenue_point = "";
    private String customs_price = "";
    private String over_weight_fees_sj = "";

    /**
     * Sets the status bar colour, inflates the layout and hands all wiring to initView, which
     * onNewIntent also calls again.
     */
    @SuppressLint("ResourceAsColor")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Helper.setStatusBarColor(this, R.color.blue_bt);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        initView();
    }

    /**
     * Looks up the loading / error panel views; must run before getCheduiFee, which passes these
     * views to ExceptionUi straight away.
     */
    private void initException() {
        loading_iv = findViewById(R.id.loading_iv);
        exception_rl = findViewById(R.id.exception_rl);
        tips_ll = findViewById(R.id.tips_ll);
        tips_tv = (TextView) findViewById(R.id.tips_tv);
        reloading_bt = (Button) findViewById(R.id.reloading_bt);
        reloading_bt.setOnClickListener(this);
    }

    /**
     * Binds every bottom button to this activity's onClick, reads the order id and starts the
     * two-step load.
     */
    private void initView() {
        lv = (OrderDetailListView) findViewById(R.id.lv);

        fengkong_bt = (Button) findViewById(R.id.fengkong_bt);
        fengkong_bt.setOnClickListener(this);

        fengkongDunche_bt = (Button) findViewById(R.id.fengkongDunche_bt);
        fengkongDunche_bt.setOnClickListener(this);

        cangkuDunche_bt = (Button) findViewById(R.id.cangkuDunche_bt);
        cangkuDunche_bt.setOnClickListener(this);

        guoqiaoDunche_bt = (Button) findViewById(R.id.guoqiaoDunche_bt);
        guoqiaoDunche_bt.setOnClickListener(this);

        upload_guobang_bt = (Button) findViewById(R.id.upload_guobang_bt);
        upload_guobang_bt.setOnClickListener(this);

        complete_order_bt = (Button) findViewById(R.id.complete_order_bt);
        complete_order_bt.setOnClickListener(this);

        cancel_order_bt = (Button) findViewById(R.id.cancel_order_bt);
        cancel_order_bt.setOnClickListener(this);

        arrive_order_bt = (Button) findViewById(R.id.arrive_order_bt);
        arrive_order_bt.setOnClickListener(this);

        exit_order_bt = (Button) findViewById(R.id.exit_order_bt);
        exit_order_bt.setOnClickListener(this);


        // context and id are set before any request is sent, because every request and every
        // launched screen uses the order id.
        context = this;
        id = getIntent().getStringExtra("id");

        // initException runs before getCheduiFee so that the loading views are not null when the
        // first request starts.
        initTilte();
        initException();


        // Starts the load chain; the order details are requested from inside this call's
        // callbacks, never directly here.
        getCheduiFee(Constants.user.getSession_id());
    }

    /**
     * Sets the fixed title text and shows the back area, whose click finishes the activity.
     */
    private void initTilte() {
        ((TextView) findViewById(R.id.tv_title)).setText("订单详情");
        LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_back.setVisibility(View.VISIBLE);
        ll_back.setOnClickListener(this);
    }

    /**
     * 获取司机是否属于车队及是否显示运费
     *
     * @param session_id
     */
    public void getCheduiFee(String session_id) {
        // Shows the spinner state of the error panel while the driver-info request is in flight.
        ExceptionUi.loading(loading_iv, exception_rl, tips_ll,
                R.drawable.loading);
        RequestParams params = new RequestParams();
        params.put("session_id", session_id);
        AsyncHttpClient client = new AsyncHttpClient();
        String url = "https://www.cargo.example/cargo/index.php?s=/Api/user/getdrivermsg";
        // The response handler runs on the thread that sent the request, so the views can be
        // touched directly inside it.
        client.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {

                // Default message shown when the body cannot be parsed; it is replaced by the
                // server's message as soon as the JSON reads.
                String msg = "未连接";
                boolean isException = true;

                try {
                    String response = new String(responseBody, "UTF-8");
                    LogManager.e(response);
                    JSONObject obj = new JSONObject(response);
                    LogManager.e(response);
                    int status = obj.optInt("status");
                    msg = obj.optString("message");
                    // Only a success status with a non-empty data object clears the error flag;
                    // any other status shows the server message.
                    if (status == Constants.RESPONSE_SUCCESS) {
                        JSONObject data = obj.optJSONObject("data");
                        if (!ValidateUtils.isEmpty(data)) {
                            // Both flags are kept as raw strings, for example "0" and "0", and
                            // only compared later in initData.
                            chedui = data.optString("is_chedui");
                            show_fee = data.optString("is_show_fee");
                            isException = false;
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Either way the panel leaves the spinner state before the next request puts it
                // back.
                if (isException) {
                    ExceptionUi.showMsg(loading_iv, exception_rl, tips_ll,
                            tips_tv, msg);
                } else {
                    ExceptionUi.close(loading_iv, exception_rl);
                }
                // The order request is always sent after this one ends, so chedui and show_fee
                // already hold their values when initData reads them.
                driverGetOrderInfo(Constants.user.getSession_id(), id);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                // A transport failure still falls through to the order request; chedui and
                // show_fee stay empty, so the price will be hidden.
                LogManager.e("error");
                ExceptionUi.showMsg(loading_iv, exception_rl, tips_ll, tips_tv,
                        "网络繁忙，请稍后再试试");
                driverGetOrderInfo(Constants.user.getSession_id(), id);
            }
        });
    }

    /**
     * 司机获取订单详情
     *
     * @param session_id
     * @param id
     */
    public void driverGetOrderInfo(String session_id, String id) {
        // Spinner again, since this method is also called directly by the reload button on the
        // error panel.
        ExceptionUi.loading(loading_iv, exception_rl, tips_ll,
                R.drawable.loading);

        RequestParams params = new RequestParams();
        params.put("session_id", session_id);
        params.put("id", id);
        AsyncHttpClient client = new AsyncHttpClient();
        String url = "https://www.cargo.example/cargo/index.php?s=/Api/Order/driverGetOrderInfo";
        // Success and failure both end in the error panel being closed or showing a message;
        // nothing retries on its own.
        client.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {

                String msg = "未连接";
                boolean isException = true;

                try {
                    String response = new String(responseBody, "UTF-8");
                    JSONObject obj = new JSONObject(response);
                    LogManager.e(response);
                    int status = obj.optInt("status");
                    msg = obj.optString("message");
                    if (status == Constants.RESPONSE_SUCCESS) {
                        JSONObject data = obj.optJSONObject("data");
                        // initData runs inside the try, so any exception it throws while filling
                        // the views leaves isException true and shows the message.
                        if (!ValidateUtils.isEmpty(data)) {
                            initData(data);
                            isException = false;
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (isException) {
                    ExceptionUi.showMsg(loading_iv, exception_rl, tips_ll,
                            tips_tv, msg);
                } else {
                    ExceptionUi.close(loading_iv, exception_rl);
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                // Only a message is shown; the driver can retry with the reload button, which
                // calls this method again.
                ExceptionUi.showMsg(loading_iv, exception_rl, tips_ll, tips_tv,
                        "网络繁忙，请稍后再试试");
            }
        });
    }

    /**
     * Fills the whole screen from one order object and stores the fields that onClick and
     * bottomButtomStatus read later. Assumes StartAddress is present, and for order_type "2" with
     * is_return not "1" also CheckAddress; otherwise the chained optString throws, and the
     * caller's catch turns that into the error panel.
     */
    public void initData(JSONObject data) {
        TextView order_sn_tv = (TextView) findViewById(R.id.order_sn_tv);
        order_sn_tv.setText("订单号：" + data.optString("order_sn"));

        // These four fields must be set before the calls below, because bottomButtomStatus,
        // handlePlace and onClick all branch on them.
        risk_status = data.optString("risk_status");
        order_type = data.optString("order_type");
        driver_seal_status = data.optString("driver_seal_status");
        is_return = data.optString("is_return");

        driver_arrive_status = data.optString("driver_arrive_status");
        // order_type was stored just above, so the button table uses the order's own type.
        bottomButtomStatus(driver_arrive_status);

        View view = lv.getHeader();

        TextView flag_tv = (TextView) view.findViewById(R.id.flag_tv);
        TextView time_tv = (TextView) view.findViewById(R.id.time_tv);
        TextView price_tv = (TextView) view.findViewById(R.id.price_tv);
        TextView yunfei_tv = (TextView) view.findViewById(R.id.yunfei);
        TextView dunche_remark = (TextView) view
                .findViewById(R.id.driver_dunche_remark);
        // For order_type "1" the remark line stays hidden when the remark is empty and is shown
        // with a prefix otherwise.
        if ("1".equals(order_type)) {
            if (!ValidateUtils.isEmpty(data.optString("remark"))) {
                dunche_remark.setVisibility(View.VISIBLE);
                dunche_remark.setText("客户备注：" + data.optString("remark"));
            }
        }
        // Uses the flags from getCheduiFee: chedui "0" and show_fee "0" show ship_price; chedui
        // "1" with any show_fee, or empty flags after a failed request, hide both the price and
        // its label.
        if (chedui.equals("0") && show_fee.equals("0")) {
            price_tv.setText(data.optString("ship_price"));
        } else {
            price_tv.setVisibility(View.GONE);
            yunfei_tv.setVisibility(View.GONE);
        }

        flag_tv.setText(data.optString("status"));
        time_tv.setText("装货时间：" + data.optString("loading_time"));

        TextView name_tv = (TextView) findViewById(R.id.name_tv);
        name_tv.setText("工厂名称："
                + data.optJSONObject("StartAddress").optString("address_company"));

        // Overwrites chedui with the order's is_chedui; the check just above has already used the
        // value from the driver-info request.
        initIntentData(data);

        // Builds the stop list and sets the list adapter; it reads order_type and is_return, which
        // are already set.
        handlePlace(data);

        // The footer form, the yard and time lines and the photo grids are only bound for
        // order_type "2" that is not a return (is_return not "1").
        if ("2".equals(order_type) && !"1".equals(is_return)) {

            View footer = lv.getFooter();

            TextView fengguan = (TextView) findViewById(R.id.fengguan_tv);
            String adr = data.optJSONObject("CheckAddress").optString(
                    "address_fulladdress");
            String yd = data.optString("yard");
            String ot = data.optString("open_time");
            String ht = data.optString("huangui_time");
            String hs = data.optString("heavy_section_time");
            String cn = data.optString("connect");
            // Each optional line stays hidden unless its value has text; the literal strings
            // "null" and, for the lines below, "0" count as empty, so a yard of "0" is not shown.
            if (adr != null && !adr.equals("") && !adr.equals("null")) {
                fengguan.setVisibility(View.VISIBLE);
                fengguan.setText("封关地点：" + adr);
            }
            TextView yard = (TextView) findViewById(R.id.Cabinet_tv);
            if (yd != null && !yd.equals("") && !yd.equals("null")
                    && !yd.equals("0")) {
                yard.setVisibility(View.VISIBLE);
                yard.setText("提柜地点：" + yd);
            }
            TextView open_time = (TextView) findViewById(R.id.open_tv);
            if (ot != null && !ot.equals("") && !ot.equals("null")
                    && !ot.equals("0")) {
                open_time.setVisibility(View.VISIBLE);
                open_time.setText("开仓时间：" + ot);
            }
            TextView huangui_time = (TextView) findViewById(R.id.back_tv);
            if (ht != null && !ht.equals("") && !ht.equals("null")
                    && !ht.equals("0")) {
                huangui_time.setVisibility(View.VISIBLE);
                huangui_time.setText("还柜时间：" + ht);
            }
            TextView heavy_section_time = (TextView) findViewById(R.id.Heavy_tv);
            if (hs != null && !hs.equals("") && !hs.equals("null")
                    && !hs.equals("0")) {
                heavy_section_time.setVisibility(View.VISIBLE);
                heavy_section_time.setText("截重柜时间：" + hs);

            }
            TextView connect = (TextView) findViewById(R.id.connect_tv);
            if (cn != null && !cn.equals("") && !cn.equals("null")
                    && !cn.equals("0")) {
                connect.setVisibility(View.VISIBLE);
                connect.setText("联系人：" + cn);

            }
            TextView call = (TextView) findViewById(R.id.diaodu_mobile);
            // The dispatcher number is shown as sent, even when empty.
            call.setText(data.optString("tel_num"));

            LinearLayout diaodu_ll_call = (LinearLayout) findViewById(R.id.diaodu_ll_call);
            // The number is captured once here, so the call action dials what the server sent at
            // load time.
            final String s = call.getText().toString().trim();
            diaodu_ll_call.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    DialogUtils.callPhone(context, s);
                }
            });
            TextView so_num_tv = (TextView) footer.findViewById(R.id.so_num_tv);
            so_num_tv.setText("SO号：" + data.optString("so_num"));

            TextView driver_beizhu = (TextView) footer.findViewById(R.id.driver_beizhu);
            driver_beizhu.setText("客户备注：" + data.optString("remark"));

            TextView container_type_tv = (TextView) footer
                    .findViewById(R.id.container_type_tv);
            container_type_tv.setText("柜形：" + data.optString("container_type"));

            container_num_et = (EditText) footer
                    .findViewById(R.id.container_num_et);
            fth_num_et = (EditText) footer.findViewById(R.id.fth_num_et);

            upload_info_iv = (ImageView) footer
                    .findViewById(R.id.upload_info_iv);

            upload_bang_iv = (ImageView) footer
                    .findViewById(R.id.upload_bang_iv);

            // Two-slot photo picker: slot 0 is the container photo, slot 1 the seal photo, each
            // shown with its own placeholder drawable.
            ll_picture = (CustomGridView) footer
                    .findViewById(R.id.photo_picture);
            // The string "null" marks a slot with no picked photo; validateForm checks for exactly
            // this value before uploading.
            Map<Integer, String> upmap = new HashMap<Integer, String>();
            List<Integer> uplist = new ArrayList<Integer>();
            upmap.put(0, "null");
            upmap.put(1, "null");
            uplist.add(Integer.valueOf(R.drawable.guihao));
            uplist.add(Integer.valueOf(R.drawable.fengtiaohao));
            // Picked images are stored under the external cache folder "uploadimg", the same
            // folder uploaded compresses into and onDestroy passes back for cleanup.
            ll_picture.setAdapter(upmap, uplist,
                    getExternalCacheDir().getAbsolutePath() + "/uploadimg/");

            // When the photos are already uploaded, the picker is replaced by a read-only grid of
            // the server images and the inputs are filled and locked.
            if ("1".equals(driver_seal_status)) {
                photoUploaded_picture = (CustomGridView) footer
                        .findViewById(R.id.photoUploaded_picture);
                photoUploaded_picture.setVisibility(View.VISIBLE);
                ll_picture.setVisibility(View.GONE);
                LogManager.e("xianshi");
                handlePiced(data, photoUploaded_picture);

                container_num_et.setText(data.optString("container_num"));
                fth_num_et.setText(data.optString("seal"));
                fth_num_et.setEnabled(false);
                container_num_et.setEnabled(false);
                // Disables the hidden picker and hides the upload icon, so no second upload can
                // start from this screen.
                ll_picture.setEnabled(false);
                upload_info_iv.setVisibility(View.INVISIBLE);

                // The weighbridge section becomes visible only in this uploaded state.
                guoBangDang_line = footer.findViewById(R.id.guoBangDang_line);
                guoBangDang_line.setVisibility(View.VISIBLE);
                guoBangDang = (TextView) footer.findViewById(R.id.guoBangDang);
                guoBangDang.setVisibility(View.VISIBLE);
                guoBang_picture = (CustomGridView) footer
                        .findViewById(R.id.guoBang_picture);
                guoBang_picture.setVisibility(View.VISIBLE);
                handleGuoBangPiced(data, guoBang_picture);

            } else {
                // Only in the not-uploaded state does the upload icon respond, through the
                // upload_info_iv case in onClick.
                upload_info_iv.setOnClickListener(this);
            }

        }

    }

    /**
     * 处理已上传图片
     *
     * @param data
     */
    public void handlePiced(JSONObject data,
                            CustomGridView photo_seal_contain) {
        // Each entry holds thumb and goods_img URLs, built by prefixing the server base address to
        // the relative paths in the JSON, plus a caption; missing or empty image objects are
        // skipped, so the grid can have zero, one or two tiles.
        List<Map<String, String>> downlists = new ArrayList<Map<String, String>>();

        // 处理柜号
        JSONObject container_img = data.optJSONObject("container_img");
        if (!ValidateUtils.isEmpty(container_img)) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("thumb",
                    "http://www.cargo.example/cargo" + container_img.optString("thumb"));
            map.put("goods_img",
                    "http://www.cargo.example/cargo" + container_img.optString("goods_img"));
            map.put("title", "柜号");
            downlists.add(map);
        }

        // 处理封条号
        JSONObject seal_img = data.optJSONObject("seal_img");
        if (!ValidateUtils.isEmpty(seal_img)) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("thumb", "http://www.cargo.example/cargo" + seal_img.optString("thumb"));
            map.put("goods_img",
                    "http://www.cargo.example/cargo" + seal_img.optString("goods_img"));
            map.put("title", "封条号");
            downlists.add(map);
        }

        // The adapter replaces anything shown before, so calling this again shows only the current
        // images.
        photo_seal_contain.setAdapter(new ImageAdapter(this, downlists));

    }

    /**
     * 过磅票据图片
     *
     * @param data
     * @param guoBang_picture
     */
    public void handleGuoBangPiced(JSONObject data,
                                   CustomGridView guoBang_picture) {
        // Same tile format as handlePiced but with a single optional entry; an absent
        // pic_weigh_fee gives an empty grid.
        List<Map<String, String>> lists = new ArrayList<Map<String, String>>();
        JSONObject pic_weigh_fee = data.optJSONObject("pic_weigh_fee");
        if (!ValidateUtils.isEmpty(pic_weigh_fee)) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("thumb",
                    "http://www.cargo.example/cargo" + pic_weigh_fee.optString("thumb"));
            map.put("goods_img",
                    "http://www.cargo.example/cargo" + pic_weigh_fee.optString("goods_img"));
            map.put("title", "过磅票据");
            lists.add(map);
        }

        guoBang_picture.setAdapter(new ImageAdapter(this, lists));
    }

    /**
     * Copies the fee fields and the fleet flag into the activity fields that the complete_order_bt
     * case forwards as Intent extras. Missing keys become empty strings, since optString never
     * returns null.
     */
    public void initIntentData(JSONObject obj) {
        chedui = obj.optString("is_chedui");

        ship_price = obj.optString("ship_price");
        over_weight_fees = obj.optString("over_weight_fees");
        save_price = obj.optString("save_price");
        driver_service_charge = obj.optString("driver_service_charge");
        // The server key award_fee is stored in reward, and that name is used for the extras.
        reward = obj.optString("award_fee");
        revenue_point = obj.optString("revenue_point");
        customs_price = obj.optString("customs_price");

    }

    /**
     * Rebuilds the stop list in route order and binds it to the list. For example, a start and an
     * end with four keys each and two middle stops give four rows.
     */
    public void handlePlace(JSONObject data) {
        contacts = new ArrayList<ContactBean>();

        JSONObject StartAddress = data.optJSONObject("StartAddress");
        // Start and end objects with three keys or fewer are treated as absent and add no row.
        if (StartAddress != null && StartAddress.length() > 3) {
            ContactBean start = new ContactBean();
            start.setAddress_contacts_mobile(StartAddress
                    .optString("address_contacts_mobile"));
            start.setAddress_fulladdress(StartAddress
                    .optString("address_fulladdress"));
            start.setAddress_latitude(StartAddress
                    .optString("address_latitude"));
            start.setAddress_longitude(StartAddress
                    .optString("address_longitude"));
            contacts.add(start);
        }

        JSONArray MidAddress = data.optJSONArray("MidAddress");
        // A missing MidAddress array adds nothing, and non-object entries inside it are skipped.
        if (MidAddress != null) {
            for (int i = 0; i < MidAddress.length(); i++) {
                JSONObject mJo = MidAddress.optJSONObject(i);
                if (mJo != null) {
                    ContactBean contact = new ContactBean();
                    contact.setAddress_contacts_mobile(mJo
                            .optString("address_contacts_mobile"));
                    contact.setAddress_fulladdress(mJo
                            .optString("address_fulladdress"));
                    contact.setAddress_latitude(mJo
                            .optString("address_latitude"));
                    contact.setAddress_longitude(mJo
                            .optString("address_longitude"));
                    contacts.add(contact);
                }

            }
        }

        JSONObject EndAddress = data.optJSONObject("EndAddress");
        if (EndAddress != null && EndAddress.length() > 3) {
            ContactBean end = new ContactBean();
            end.setAddress_contacts_mobile(EndAddress.optString("address_contacts_mobile"));
            end.setAddress_fulladdress(EndAddress.optString("address_fulladdress"));
            end.setAddress_latitude(EndAddress.optString("address_latitude"));
            end.setAddress_longitude(EndAddress.optString("address_longitude"));
            contacts.add(end);
        }

        // The adapter also gets order_type and is_return, so it can vary the rows by order kind.
        lv.setAdapter(new OrderLocationAdapter(contacts, this, haveCheckAddress, order_type, is_return));
    }

    /**
     * Dispatches every click in the screen; most cases open another screen with this order's id,
     * and the arrive, leave and cancel cases send requests.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            /*风控上传*/
            case R.id.fengkongDunche_bt:

                // risk_status "1" opens the upload screen; any other value, including empty before
                // the order loads, opens the picture screen.
                if ("1".equals(risk_status)) {
                    Intent intent = new Intent(context, UpFengkongDunche.class);
                    intent.putExtra("id", id);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(context, FengkongDunchePic.class);
                    intent.putExtra("id", id);
                    startActivity(intent);
                }


                break;

            /*上传仓库磅单*/
            case R.id.cangkuDunche_bt:

                // Opens the warehouse upload screen for this order; this screen stays open
                // underneath.
                Intent intent = new Intent(context, UpCangKuPic.class);
                intent.putExtra("id", id);
                startActivity(intent);

                break;
            /*上传过桥图片*/
            case R.id.guoqiaoDunche_bt:

                Intent intent1 = new Intent(context, UpGuoQiaoPic.class);
                intent1.putExtra("id", id);
                startActivity(intent1);

                break;
            /*风控上传*/
            case R.id.fengkong_bt:
                // Each known stage, "1" to "4", opens its own upload screen and closes this one;
                // any other value does nothing.
                if ("1".equals(risk_status)) {
                    Intent intent2 = new Intent(context, UpFengkongOne.class);
                    intent2.putExtra("id", id);
                    startActivity(intent2);
                    finish();
                } else if ("2".equals(risk_status)) {
                    Intent intent2 = new Intent(context, UpFengkongTwe.class);
                    intent2.putExtra("id", id);
                    startActivity(intent2);
                    finish();
                } else if ("3".equals(risk_status)) {
                    Intent intent2 = new Intent(context, UpFengkongThree.class);
                    intent2.putExtra("id", id);
                    startActivity(intent2);
                    finish();
                } else if ("4".equals(risk_status)) {
                    Intent intent2 = new Intent(context, UpFengkongPic.class);
                    intent2.putExtra("id", id);
                    startActivity(intent2);
                    finish();
                }

                break;
            // For order_type "2" arrival needs the seal photos first (driver_seal_status "1");
            // every other order type goes straight to location. The request itself is sent later,
            // from LocationListener.
            case R.id.arrive_order_bt:
                if (("2").equals(order_type)) {
                    if ("1".equals(driver_seal_status)) {
                        startLocationService(getApplicationContext());
                    } else {
                        ToastUtils.toastCenter(this, "您还没有上传柜号，和封条号照片");
                    }
                } else {
                    startLocationService(getApplicationContext());
                }
                break;
            case R.id.exit_order_bt:
                // Sent immediately without a confirmation dialog.
                driverLeave(Constants.user.getSession_id(), id);
                break;
            case R.id.cancel_order_bt:
                // Confirm sends the cancel request; cancel only closes the dialog.
                final TipDialog dialog = new TipDialog(this,
                        R.style.MyDialogStyle);
                dialog.setTip("是否取消该订单？");
                dialog.setOnConfirmListener(new TipDialog.OnConfirmListener() {

                    @Override
                    public void onConfirm() {
                        cancelOrderForDriver(Constants.user.getSession_id(), id);

                    }

                    @Override
                    public void onCancel() {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                break;
            case R.id.upload_guobang_bt:
                Intent intent5 = new Intent(this, UpGuobang.class);
                intent5.putExtra("id", id);
                startActivity(intent5);
                // This screen closes after the weighbridge screen opens.
                finish();
                break;
            case R.id.complete_order_bt:
                // isTons is true only for order_type "1"; for example order_type "2" sends false.
                boolean isTons;
                // Non-return orders go to UploadTicketActivity with the weight and save fees;
                // return orders go to BCUploadTickectActivity with the fleet flag and the service
                // charge instead.
                if (!"1".equals(is_return)) {
                    if ("1".equals(order_type)) {
                        isTons = true;
                    } else {
                        isTons = false;
                    }
                    Intent intent6 = new Intent(this, UploadTicketActivity.class);
                    intent6.putExtra("ship_price", ship_price);
                    intent6.putExtra("over_weight_fees", over_weight_fees);
                    intent6.putExtra("save_price", save_price);
                    intent6.putExtra("id", id);
                    intent6.putExtra("reward", reward);
                    intent6.putExtra("revenue_point", revenue_point);
                    intent6.putExtra("isTons", isTons);
                    intent6.putExtra("customs_price", customs_price);
                    startActivity(intent6);
                } else {
                    Intent intent7 = new Intent(this, BCUploadTickectActivity.class);
                    intent7.putExtra("is_chedui", chedui);
                    intent7.putExtra("ship_price", ship_price);
                    intent7.putExtra("driver_service_charge",
                            driver_service_charge);
                    intent7.putExtra("reward", reward);
                    intent7.putExtra("id", id);
                    intent7.putExtra("revenue_point", revenue_point);
                    startActivity(intent7);
                }

                break;
            case R.id.reloading_bt:
                // Reload repeats only the order request; the fleet and fee flags are not fetched
                // again.
                driverGetOrderInfo(Constants.user.getSession_id(), id);
                break;
            // Only reachable when the icon got its listener in initData, that is, while the photos
            // are not yet uploaded.
            case R.id.upload_info_iv: // 校验并上传柜号、封条号照片
                validateForm();
                break;
            case R.id.ll_back:
                context.finish();
                break;
            default:
                break;
        }

    }

    /**
     * Both photo slots must be filled. For example, slot 0 with a file path and slot 1 still
     * "null" gives the seal photo toast and no upload.
     */
    private void validateForm() {

        Map<Integer, String> map = ll_picture.getUrls();

        if ("null".equals(map.get(0))) {

            ToastUtils.toastCenter(context, "请上传柜号照片");

        } else if ("null".equals(map.get(1))) {

            ToastUtils.toastCenter(context, "请上传封条号照片");

        } else {
            // Both paths are known here; compression and the request follow.
            uploaded(map);
            LogManager.e("uploaded");
        }

    }

    /**
     * The Handler is created on the UI thread, because this runs from onClick, so handleMessage
     * and the request it starts run there too.
     */
    @SuppressLint("HandlerLeak")
    private void uploaded(final Map<Integer, String> map) {
        // Kept in a field because driverLoadedOrder dismisses it in every outcome.
        uploadDialog = new LoadingDialog(context, R.style.MyDialogStyle,
                "请耐心等待数据上传...");

        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The text fields are read when the message arrives, after compression, not when
                // the upload was clicked.
                driverLoadedOrder(Constants.user.getSession_id(), id,
                        container_num_et.getText().toString(), fth_num_et
                                .getText().toString(),
                        (Map<String, File>) msg.obj);
            }
        };

        // 在子线程中压缩图片，完成后交给主线程上传
        Thread thread = new Thread() {
            @Override
            public void run() {
                // Runs off the UI thread so compressing two photos does not block the screen.
                Map<String, File> fileMap = new HashMap<String, File>();
                String destPath = context.getExternalCacheDir()
                        .getAbsolutePath() + "/uploadimg/";
                // Slot 0 gives the container photo and slot 1 the seal photo; their keys must
                // match the form field names driverLoadedOrder sends.
                File pic_guihao = MyBitmapUtils.oneCompressFileSize(
                        context, map.get(0), destPath);

                File pic_fengtiaohao = MyBitmapUtils.oneCompressFileSize(
                        context, map.get(1), destPath);
                fileMap.put("pic_guihao", pic_guihao);
                fileMap.put("pic_fengtiaohao", pic_fengtiaohao);

                // The map of compressed files is handed back to the main thread through the
                // message object.
                Message msg = new Message();
                msg.obj = fileMap;
                handler.sendMessage(msg);
            }
        };
        thread.start();
        LogManager.e("thread");
    }

    /**
     * 司机装货
     */
    public void driverLoadedOrder(String session_id, String id,
                                  String container_num, String seal, Map<String, File> map) {
        // Sends the container number, seal number and both photo files as one multipart post.
        RequestParams params = new RequestParams();
        params.put("session_id", session_id);
        params.put("id", id);
        params.put("container_num", container_num);
        params.put("seal", seal);

        // RequestParams.put with a File throws FileNotFoundException when the file is missing; the
        // exception is only logged and the request is still sent.
        try {
            // A null file is left out of the form.
            if (map.get("pic_guihao") != null) {
                params.put("pic_guihao", map.get("pic_guihao"));
            }
            if (map.get("pic_fengtiaohao") != null) {
                params.put("pic_fengtiaohao", map.get("pic_fengtiaohao"));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        LogManager.e("params");

        AsyncHttpClient client = new AsyncHttpClient();
        // Only this upload sets a connect timeout; the other requests use the client defaults.
        client.setConnectTimeout(Constants.CONNECT_TIMOUT);
        String url = "https://www.cargo.example/cargo/index.php?s=/Api/Order/driverLoadedOrderNew";
        client.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {

                try {
                    String response = new String(responseBody, "UTF-8");
                    JSONObject obj = new JSONObject(response);
                    LogManager.e(response);
                    int status = obj.optInt("status");
                    String msg = obj.optString("message");
                    // On success the form is locked as in the uploaded state, and
                    // driver_seal_status "1" lets the arrive button proceed without reloading the
                    // order.
                    if (status == Constants.RESPONSE_SUCCESS) {
                        uploadDialog.dismiss();
                        ToastUtils.toastCenter(context, "上传成功！");
                        container_num_et.setEnabled(false);
                        fth_num_et.setEnabled(false);
                        ll_picture.setEnabled(false);
                        upload_info_iv.setVisibility(View.INVISIBLE);
                        driver_seal_status = "1";

                    } else if (status == Constants.OVERDUE
                            || status == Constants.ONEDEVICE) {
                        uploadDialog.dismiss();
                        DialogUtils.oneDeviceloginHanle(OrderDetail.this, session_id,
                                msg, false, status);
                    } else {
                        // Any other status closes the dialog without a message.
                        uploadDialog.dismiss();
                    }
                } catch (Exception e) {
                    // A body that cannot be read closes the dialog and shows the busy message.
                    e.printStackTrace();
                    uploadDialog.dismiss();
                    ToastUtils.toastCenter(context, "网络繁忙，请稍后再试试");
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                uploadDialog.dismiss();
                ToastUtils.toastCenter(OrderDetail.this, "网络繁忙，请稍后再试试");
            }
        });
    }

    /**
     * 司机取消订单
     *
     * @param session_id
     * @param id
     */
    public void cancelOrderForDriver(String session_id, String id) {
        // Holds the progress dialog for this cancel request.
        final LoadingDialog dialog = new LoadingDialog(OrderDetail.this,
                R.style.MyDialogStyle, "正在取消该订单...");
        RequestParams params = new RequestParams();
        params.put("session_id", session_id);
        params.put("id", id);
        AsyncHttpClient client = new AsyncHttpClient();
        String url = "https://www.cargo.example/cargo/index.php?s=/Api/Order/cancelOrderForDriver";
        client.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                // The dialog is closed before parsing, so every outcome below leaves it dismissed.
                dialog.dismiss();
                String msg = "网络繁忙，请稍后再试试";
                try {
                    String response = new String(responseBody, "UTF-8");
                    JSONObject obj = new JSONObject(response);
                    LogManager.e(response);
                    int status = obj.optInt("status");
                    msg = obj.optString("message");
                    // On success is_skip_order is set before MainActivity starts; this screen is
                    // not finished here.
                    if (status == Constants.RESPONSE_SUCCESS) {
                        Intent intent = new Intent(OrderDetail.this,
                                MainActivity.class);
                        Constants.is_skip_order = true;
                        startActivity(intent);
                    } else if (status == Constants.OVERDUE
                            || status == Constants.ONEDEVICE) {
                        DialogUtils.oneDeviceloginHanle(OrderDetail.this, session_id,
                                msg, false, status);
                        // The return skips the toast below, so only the session dialog is shown.
                        return;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached on success and on every other status, showing the server message, or the
                // busy message when parsing failed.
                ToastUtils.toastCenter(OrderDetail.this, msg);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                dialog.dismiss();
                ToastUtils.toastCenter(OrderDetail.this, "网络繁忙，请稍后再试试");
            }
        });
    }

    /**
     * 司机到场
     *
     * @param session_id
     * @param id
     */
    public void driverArrive(String session_id, String id, double address_longitude,
                             double address_latitude) {
        // Posts the arrival coordinates taken from LocationListener; longitude and latitude are
        // sent as boxed doubles.
        final LoadingDialog dialog = new LoadingDialog(OrderDetail.this,
                R.style.MyDialogStyle, "确认到厂中...");
        RequestParams params = new RequestParams();
        params.put("session_id", session_id);
        params.put("id", id);
        params.put("address_longitude", Double.valueOf(address_longitude));
        params.put("address_latitude", Double.valueOf(address_latitude));
        AsyncHttpClient client = new AsyncHttpClient();
        String url = "https://www.cargo.example/cargo/index.php?s=/Api/Order/driverArrive";
        client.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                dialog.dismiss();
                String msg = "网络繁忙，请稍后再试试";
                try {
                    String response = new String(responseBody, "UTF-8");
                    JSONObject obj = new JSONObject(response);
                    LogManager.e(response);
                    int status = obj.optInt("status");
                    msg = obj.optString("message");
                    if (status == Constants.RESPONSE_SUCCESS) {
                        // Success moves the buttons to the arrived state without reloading the
                        // order.
                        driver_arrive_status = "1";
                        bottomButtomStatus(driver_arrive_status);
                    } else if (status == Constants.OVERDUE
                            || status == Constants.ONEDEVICE) {
                        DialogUtils.oneDeviceloginHanle(OrderDetail.this, session_id,
                                msg, false, status);
                        return;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Same pattern as cancel: the message is shown for success and for any other
                // status, but not after the session dialog.
                ToastUtils.toastCenter(OrderDetail.this, msg);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                dialog.dismiss();
                ToastUtils.toastCenter(OrderDetail.this, "网络繁忙，请稍后再试试");

            }
        });
    }

    /**
     * 司机离场
     *
     * @param session_id
     * @param id
     */
    public void driverLeave(String session_id, String id) {
        // Confirms that the driver has left; no location is sent.
        final LoadingDialog dialog = new LoadingDialog(OrderDetail.this,
                R.style.MyDialogStyle, "确认离厂中...");
        RequestParams params = new RequestParams();
        params.put("session_id", session_id);
        params.put("id", id);
        AsyncHttpClient client = new AsyncHttpClient();
        String url = "https://www.cargo.example/cargo/index.php?s=/Api/Order/driverLeave";
        client.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                dialog.dismiss();
                String msg = "网络繁忙，请稍后再试试";
                try {
                    String response = new String(responseBody, "UTF-8");
                    JSONObject obj = new JSONObject(response);
                    LogManager.e(response);
                    int status = obj.optInt("status");
                    msg = obj.optString("message");
                    if (status == Constants.RESPONSE_SUCCESS) {
                        // "2" is the state bottomButtomStatus uses to show the complete button.
                        driver_arrive_status = "2";
                        bottomButtomStatus(driver_arrive_status);
                    } else if (status == Constants.OVERDUE
                            || status == Constants.ONEDEVICE) {
                        DialogUtils.oneDeviceloginHanle(OrderDetail.this, session_id,
                                msg, false, status);
                        return;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Message shown for every status except the session-expired cases, which returned
                // above.
                ToastUtils.toastCenter(OrderDetail.this, msg);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                dialog.dismiss();
                ToastUtils.toastCenter(OrderDetail.this, "网络繁忙，请稍后再试试");
            }
        });
    }

    /**
     * Maps order_type and arrival state to visible buttons. For example, order_type "1" with state
     * "1" hides arrive and cancel and shows exit and fengkongDunche_bt; any other type or state
     * leaves the buttons as they are.
     */
    public void bottomButtomStatus(String driver_arrive_status) {
        if ("1".equals(order_type)) {
            if ("0".equals(driver_arrive_status)) {
                arrive_order_bt.setVisibility(View.VISIBLE);
                cancel_order_bt.setVisibility(View.VISIBLE);
                fengkongDunche_bt.setVisibility(View.VISIBLE);
                exit_order_bt.setVisibility(View.GONE);
                complete_order_bt.setVisibility(View.GONE);
            } else if ("1".equals(driver_arrive_status)) {
                arrive_order_bt.setVisibility(View.GONE);
                cancel_order_bt.setVisibility(View.GONE);
                exit_order_bt.setVisibility(View.VISIBLE);
                fengkongDunche_bt.setVisibility(View.VISIBLE);
                complete_order_bt.setVisibility(View.GONE);
            } else if ("2".equals(driver_arrive_status)) {
                arrive_order_bt.setVisibility(View.GONE);
                cancel_order_bt.setVisibility(View.GONE);
                exit_order_bt.setVisibility(View.GONE);
                fengkongDunche_bt.setVisibility(View.GONE);
                complete_order_bt.setVisibility(View.VISIBLE);
            }
        } else if ("2".equals(order_type)) {
            // For order_type "2" fengkongDunche_bt is never changed here; fengkong_bt and the
            // weighbridge button take its place in the later states.
            if ("0".equals(driver_arrive_status)) {
                arrive_order_bt.setVisibility(View.VISIBLE);
                cancel_order_bt.setVisibility(View.VISIBLE);
                exit_order_bt.setVisibility(View.GONE);
                complete_order_bt.setVisibility(View.GONE);
            } else if ("1".equals(driver_arrive_status)) {
                arrive_order_bt.setVisibility(View.GONE);
                cancel_order_bt.setVisibility(View.GONE);
                fengkong_bt.setVisibility(View.VISIBLE);
                exit_order_bt.setVisibility(View.VISIBLE);
                complete_order_bt.setVisibility(View.GONE);
            } else if ("2".equals(driver_arrive_status)) {
                arrive_order_bt.setVisibility(View.GONE);
                cancel_order_bt.setVisibility(View.GONE);
                exit_order_bt.setVisibility(View.GONE);
                fengkong_bt.setVisibility(View.GONE);
                upload_guobang_bt.setVisibility(View.VISIBLE);
                complete_order_bt.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 销毁百度定位服务
     */
    @Override
    protected void onDestroy() {
        // Stops the shared static client and drops the listener so no location callback reaches a
        // destroyed activity.
        if (mLocationClient != null) {
            mLocationClient.stop();
            mLocationClient.unRegisterLocationListener(Llistener);
        }
        mLocationClient = null;
        Llistener = null;
        option = null;
        // The picker exists only for order_type "2" non-return orders, so the null check covers
        // the other cases; it gets the same cache folder it was created with.
        if ("2".equals(order_type) && ll_picture != null) {
            ll_picture.onDestroy(context.getExternalCacheDir()
                    .getAbsolutePath() + "/uploadimg/");
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Picker results are passed on only when the photo grid exists, so picked photos reach the
        // slot map that validateForm reads.
        if ("2".equals(order_type)) {
            if (ll_picture != null) {
                ll_picture.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * 启动百度定位
     * @param context
     */
    public void startLocationService(Context context) {
        // Each call builds a new client on the application context and replaces the static fields;
        // onDestroy stops whichever is current.
        mLocationClient = new LocationClient(context.getApplicationContext());
        option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);// 设置定位模式
        option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
        option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
        option.setOpenGps(true);// 打开gps
        option.setIgnoreKillProcess(false);
        mLocationClient.setLocOption(option);

        Llistener = new LocationListener();
        mLocationClient.registerLocationListener(Llistener);// 注册监听函数
        // Location results arrive later in LocationListener; nothing is sent from here.
        mLocationClient.start();
    }


    /**
     * Receives location fixes and turns a network fix into the arrival request.
     */
    class LocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            // Only network fixes report arrival; GPS and failed fixes are ignored and no request
            // is sent for them.
            int code = bdLocation.getLocType();
            // 网络定位成功时上报到厂位置
            if (code == BDLocation.TypeNetWorkLocation) {
                driverArrive(Constants.user.getSession_id(), id,
                        bdLocation.getLongitude(), bdLocation.getLatitude());
                LogManager.e(Double.toString(bdLocation.getLongitude()));
                LogManager.e(Double.toString(bdLocation.getLatitude()));
            }

        }
    }

    /**
     * Re-runs the full setup: rebinds the buttons, reads the id from getIntent() and starts the
     * two-request load again.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        initView();
    }



}
