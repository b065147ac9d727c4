/*
 * Lets the user pick a province and then a city, both loaded from the getLinkArea endpoint, and
 * hands the choice back to the caller as result extras. One screen serves both levels: isCity
 * switches what a tap and the reload button do, and getLinkArea fills the shared beans list that
 * RegionAdapter displays. The first request asks for parent_id "0". Tapping a province stores it
 * and requests its children. Tapping a city finishes with RESULT_OK and the four province and city
 * extras.
 */
package net.wr.region;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import net.wr.constants.Constants;
import net.wr.huoguitondriver.R;
import net.wr.utils.DialogUtils;
import net.wr.utils.ExceptionUi;
import net.wr.utils.Helper;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class BankRegionActivity extends Activity {
    /**
     * Each entry is id, region_name and region_type joined with underscores, e.g. "12_Foo_1".
     */
    private List<String> beans;
    private ListView lv;
    private RegionAdapter adapter;
    private View loading_iv;
    private View exception_rl;
    private View tips_ll;
    private TextView tips_tv;
    private Button reloading_bt;

    private TextView tv_title;

    private boolean isCity = false;// true为选择地级市，false为选择省
    private String province_id = "";
    private String province = "";
    private String city_id = "";
    private String city = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Helper.setStatusBarColor(this, R.color.blue_bt);
        setContentView(R.layout.activity_yard_call);

        initTilte();
        initException();
        initView();
    }

    /**
     * 初始化界面状态
     */
    private void initException() {
        loading_iv = findViewById(R.id.loading_iv);
        exception_rl = findViewById(R.id.exception_rl);
        tips_ll = findViewById(R.id.tips_ll);
        tips_tv = (TextView) findViewById(R.id.tips_tv);
        reloading_bt = (Button) findViewById(R.id.reloading_bt);
        reloading_bt.setOnClickListener(new View.OnClickListener() {
            // 重新加载数据

            @Override
            public void onClick(View v) {
                // Repeats whichever level was last requested: the chosen province's children once
                // a province was tapped, otherwise the top level.
                if (isCity) {
                    getLinkArea(Constants.user.getSession_id(), province_id);
                } else {
                    getLinkArea(Constants.user.getSession_id(), "0");
                }
            }
        });
    }

    /**
     * 初始化view
     */
    private void initView() {

        lv = (ListView) findViewById(R.id.lv);
        beans = new ArrayList<String>();
        adapter = new RegionAdapter(this, beans);
        adapter.setOnRegionItemClickListener(new RegionAdapter.OnRegionItemClickListener() {

            @Override
            public void onRegionItemClick(String district_id, String district, String type) {
                // Second tap: the province was already recorded by the first tap, so all four
                // values can be returned together.
                if (isCity) {
                    // 设置城市信息
                    city = district;
                    city_id = district_id;
                    // getIntent() reuses the intent that started this activity, so any extras the
                    // caller put there go back along with these four.
                    Intent intent = getIntent();
                    intent.putExtra("province", province);
                    intent.putExtra("province_id", province_id);
                    intent.putExtra("city", city);
                    intent.putExtra("city_id", city_id);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    // 点击区域获取地级市

                    isCity = true;
                    province = district;
                    province_id = district_id;
                    tv_title.setText(district);
                    getLinkArea(Constants.user.getSession_id(), district_id);
                }

            }

        });
        getLinkArea(Constants.user.getSession_id(), "0");
    }

    private void initTilte() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("请选开户省份");

        LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_back.setVisibility(View.VISIBLE);
        ll_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Leaving without a selection sets no result, so the caller gets RESULT_CANCELED.
                finish();
            }
        });
    }

    /**
     * 获取地区
     * 
     * @param session_id
     * @param parent_id
     *            0为全国信息，其他的获取它地级市的信息
     */
    public void getLinkArea(final String session_id, String parent_id) {
        // Shows the loading state, empties the list and rebinds the adapter so entries from the
        // previous level disappear before the response arrives.
        ExceptionUi.loading(loading_iv, exception_rl, tips_ll, R.drawable.loading);
        beans.removeAll(beans);
        lv.setAdapter(adapter);
        RequestParams params = new RequestParams();
        params.put("session_id", session_id);
        params.put("parent_id", parent_id);
        AsyncHttpClient client = new AsyncHttpClient();
        client.post("https://www.cargo-app.example/app/index.php?s=/Api/Info/getLinkArea", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                String msg = "网络繁忙，请稍后再试试";
                // Stays true unless the server answers with a success or an empty status; a thrown
                // exception or any other status keeps it true and shows the message.
                boolean exception = true;
                try {
                    String response = new String(arg2, "UTF-8");
                    JSONObject object = new JSONObject(response);
                    int status = object.optInt("status");
                    msg = object.optString("message");
                    if (status == Constants.RESPONSE_SUCCESS) {
                        JSONArray array = object.optJSONArray("data");
                        if (array != null) {
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject jo = array.optJSONObject(i);
                                beans.add(jo.optString("id") + "_" + jo.optString("region_name") + "_" + jo.optString("region_type"));
                            }
                        }
                        exception = false;
                    } else if (status == Constants.RESPONSE_EMPTY) {
                        // An empty status leaves beans empty, so the server's message is shown
                        // below in place of the list.
                        exception = false;
                    } else if (status == Constants.OVERDUE || status == Constants.ONEDEVICE) {
                        // An expired session or a login on another device is handed to
                        // DialogUtils; exception stays true, so the message view is shown as well.
                        DialogUtils.oneDeviceloginHanle(BankRegionActivity.this, session_id, msg, false, status);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!exception) {
                    // A success status with no entries is treated like an empty response.
                    if (beans.size() == 0) {
                        ExceptionUi.showMsg(loading_iv, exception_rl, tips_ll, tips_tv, msg);
                    } else {
                        ExceptionUi.close(loading_iv, exception_rl);
                        lv.setAdapter(adapter);
                    }
                } else {
                    ExceptionUi.showMsg(loading_iv, exception_rl, tips_ll, tips_tv, msg);
                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                // Transport failures show a fixed busy message instead of the server's text.
                ExceptionUi.showMsg(loading_iv, exception_rl, tips_ll, tips_tv, "网络繁忙，请稍后再试试");
            }
        });
    }

}
