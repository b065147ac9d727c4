/*
 * Shows the driver's list of frequently run routes (start city to end city), loaded from the
 * server with the current session id, and lets the user add or edit routes through
 * AddAddressActivity. onCreate prepares the title bar, list, loading/error overlay and adapter
 * before firing the request, because the response callback uses all of them. The beans list is
 * shared: the request appends to it, the adapter displays it, and onActivityResult inserts or
 * replaces entries in it. An item click saves the tapped row's text view and position in fields so
 * the edit result can be written back to that row.
 */
package net.wr.activity.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import net.wr.activity.base.BaseActivity;
import net.wr.constants.Constants;
import net.wr.huoguitondriver.R;
import net.wr.utils.DialogUtils;
import net.wr.utils.ExceptionUi;
import net.wr.utils.Helper;
import net.wr.utils.ValidateUtils;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class RunLine extends BaseActivity implements View.OnClickListener {

    private RecyclerView rView;
    private RecyclerViewAdapter adapter;
    /**
     * The activity itself, kept so the anonymous listeners and the adapter can build intents and
     * dialogs.
     */
    private Activity context;
    /**
     * Backing list for the route list; replaced by a new list on reload and handed to the adapter
     * through setData.
     */
    private ArrayList<AddressBean> beans;

    /**
     * Request code for creating a route; its result bean is inserted at the top of the list.
     */
    private final int REQUEST_ADD = 1001;

    // 异常ui
    private View loading_iv, exception_rl, tips_ll;
    private TextView tips_tv;
    private Button reloading_bt;

    /**
     * Request code for editing a route; its result replaces the entry at pos.
     */
    private final int REQUEST_EDIT = 1002;
    /**
     * Row text view captured on item click; the edit result rewrites its text directly instead of
     * re-binding the adapter.
     */
    private TextView run_line_tv;
    /**
     * Adapter position of the row being edited, set on item click before REQUEST_EDIT is started.
     */
    private int pos;

    @Override
    @SuppressLint("ResourceAsColor")
    protected void onCreate(Bundle savedInstanceState) {
        Helper.setStatusBarColor(this, R.color.blue_bt);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_run_line);
        context = this;
        // The view and adapter setup must finish before getCommonLineList, because its callbacks
        // touch rView, the overlay views, beans and adapter.
        initTilte();
        initView();
        initException();
        initAdapter();

        // Starts the asynchronous load; the overlay stays in the loading state set by
        // initException until one of the callbacks replaces it.
        getCommonLineList(Constants.user.getSession_id());
    }

    /**
     * Creates the empty backing list and its adapter; the adapter is attached to rView only once
     * data arrives.
     */
    private void initAdapter() {
        beans = new ArrayList<AddressBean>();
        adapter = new RecyclerViewAdapter(context, beans);
        adapter.setEmptyListener(new RecyclerViewAdapter.EmptyListener() {

            @Override
            public void empty() {
                // Called when the adapter reports it has no items, switching the overlay to its
                // message view.
                ExceptionUi.showMsg(loading_iv, exception_rl, tips_ll, tips_tv,
                        "没有相关数据了");
            }
        });
        adapter.setOnClickItemListener(new RecyclerViewAdapter.OnClickItemListener() {

            @Override
            public void onClickItem(TextView tv, final int pos) {
                run_line_tv = tv;
                RunLine.this.pos = pos;
                Intent intent = new Intent(context, AddAddressActivity.class);
                intent.putExtra("bean", beans.get(pos));
                intent.putExtra("edit", true);
                startActivityForResult(intent, REQUEST_EDIT);
            }
        });
    }

    /**
     * Looks up the overlay views, sends the reload button to onClick and shows the loading state
     * straight away.
     */
    private void initException() {
        loading_iv = findViewById(R.id.loading_iv);
        exception_rl = findViewById(R.id.exception_rl);
        tips_ll = findViewById(R.id.tips_ll);
        tips_tv = (TextView) findViewById(R.id.tips_tv);
        reloading_bt = (Button) findViewById(R.id.reloading_bt);
        reloading_bt.setOnClickListener(this);

        ExceptionUi.loading(loading_iv, exception_rl, tips_ll,
                R.drawable.loading);
    }

    /**
     * Posts session_id to the common-line endpoint; on success each usable entry becomes an
     * AddressBean appended to beans, then the overlay or the list is shown.
     */
    private void getCommonLineList(final String session_id) {
        RequestParams params = new RequestParams();
        params.put("session_id", session_id);

        AsyncHttpClient client = new AsyncHttpClient();
        client.post(
                "https://www.app-server.example/api/index.php?s=/Api/CommonLine/getCommonLineList",
                params, // 上传参数
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] responseBody) {

                        // msg starts as the default text and exception as true; if parsing throws
                        // before the message is read, that default text is what the overlay shows.
                        String msg = "网络繁忙，请稍后再试试";
                        boolean exception = true;
                        try {
                            String response = new String(responseBody, "UTF-8");
                            JSONObject obj = new JSONObject(response);
                            // optInt yields 0 for a missing status, and optString yields an empty
                            // string for a missing message; an unmatched status leaves exception
                            // true.
                            int status = obj.optInt("status");
                            msg = obj.optString("message");
                            if (status == Constants.RESPONSE_SUCCESS) {// 成功
                                JSONArray data = obj.optJSONArray("data");
                                // Each entry that ValidateUtils.isEmpty does not reject becomes
                                // one bean with its id and the province and city ids and names;
                                // other entries are skipped, so beans can be shorter than data.
                                if (data != null) {
                                    for (int i = 0; i < data.length(); i++) {
                                        JSONObject jo = data.optJSONObject(i);
                                        if (!ValidateUtils.isEmpty(jo)) {
                                            AddressBean bean = new AddressBean();
                                            bean.setId(jo.optString("id"));
                                            bean.setStart_province_id(jo.optString("start_province_id"));
                                            bean.setStart_city_id(jo.optString("start_city_id"));
                                            bean.setStart_city(jo.optString("start_city"));
                                            bean.setStart_province(jo.optString("start_province"));
                                            bean.setEnd_city_id(jo.optString("end_city_id"));
                                            bean.setEnd_province_id(jo.optString("end_province_id"));
                                            bean.setEnd_city(jo.optString("end_city"));
                                            bean.setEnd_province(jo.optString("end_province"));
                                            // Appends to the current beans; the reload handler
                                            // replaces beans first, so a refetch does not repeat
                                            // old rows.
                                            beans.add(bean);
                                        }
                                    }
                                }
                                exception = false;
                            } else if (status == Constants.RESPONSE_EMPTY) {
                                exception = false;
                            } else if (status == Constants.OVERDUE || status == Constants.ONEDEVICE) {
                                // 别的地方登录;
                                DialogUtils.oneDeviceloginHanle(context,
                                        session_id, msg, false, status);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Example: success with two valid entries closes the overlay and attaches
                        // the adapter with two rows; success with no data array leaves
                        // beans.size() at 0, so msg is shown instead.
                        if (!exception) {
                            if (beans.size() == 0) {
                                ExceptionUi.showMsg(loading_iv, exception_rl,
                                        tips_ll, tips_tv, msg);
                            } else {
                                ExceptionUi.close(loading_iv, exception_rl);
                                adapter.setData(beans);
                                rView.setAdapter(adapter);
                            }
                        } else {
                            ExceptionUi.showMsg(loading_iv, exception_rl,
                                    tips_ll, tips_tv, msg);
                        }
                    }

                    // Called by loopj for transport errors and non-success HTTP responses; the
                    // default text is shown in the overlay.
                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {

                        ExceptionUi.showMsg(loading_iv, exception_rl, tips_ll,
                                tips_tv, "网络繁忙，请稍后再试试");
                    }
                });
    }

    private void initView() {
        rView = (RecyclerView) findViewById(R.id.lv);
        rView.setLayoutManager(new LinearLayoutManager(this));
    }

    /**
     * Shows the add icon (handled in onClick to start the create flow), sets the fixed title and
     * makes the back area finish the activity.
     */
    private void initTilte() {
        ImageView add_iv = (ImageView) findViewById(R.id.add_iv);
        add_iv.setOnClickListener(this);
        add_iv.setVisibility(View.VISIBLE);

        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("常跑路线");

        LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_back.setVisibility(View.VISIBLE);
        ll_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Handles the reload button and the add icon; any other id is ignored.
        switch (v.getId()) {
            case R.id.reloading_bt:
                ExceptionUi.loading(loading_iv, exception_rl, tips_ll,
                        R.drawable.loading);
                // A new list before refetching keeps the callback's appends from duplicating rows;
                // the adapter receives it through setData once data arrives.
                beans = new ArrayList<AddressBean>();
                getCommonLineList(Constants.user.getSession_id());
                break;
            case R.id.add_iv:
                Intent intent = new Intent(this, AddAddressActivity.class);
                startActivityForResult(intent, REQUEST_ADD);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with no data Intent are ignored whatever the request and result codes.
        if (data != null) {
            if (requestCode == REQUEST_ADD && resultCode == RESULT_OK) {
                // The new route goes to index 0 so it is listed first; setting the adapter here
                // also attaches the list when the first load had no data and left rView without an
                // adapter.
                beans.add(0, (AddressBean) data.getParcelableExtra("bean"));
                adapter.setData(beans);
                rView.setAdapter(adapter);
                if(beans.size() > 0) {
                    ExceptionUi.close(loading_iv, exception_rl);
                }else {
                    ExceptionUi.showMsg(loading_iv, exception_rl, tips_ll,
                            tips_tv, "没有相关数据");
                }
            }else if(requestCode == REQUEST_EDIT && resultCode == RESULT_OK){
                AddressBean bean = data.getParcelableExtra("bean");
                // Removing then adding at the same index replaces the entry in place; the row then
                // shows start and end city joined by "-", e.g. cities A and B give "A-B".
                beans.remove(pos);
                beans.add(pos, bean);
                run_line_tv.setText(bean.getStart_city() + "-"
                        + bean.getEnd_city());
            }
        }
    }
}
