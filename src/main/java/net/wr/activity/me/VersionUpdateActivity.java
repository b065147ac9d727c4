/*
 * Shows the installed version and, when the user taps the update row, posts the current session id
 * to the server's app-update endpoint and reacts to the JSON reply. The version string is read
 * once in onCreate and later compared inside the asynchronous success callback, so onCreate must
 * run before any check. A positive reply with a differing version leads to a confirmation dialog
 * whose confirm button starts UpdateVersionService with the download URL. Session problems go to
 * DialogUtils, and everything else ends in a centred toast.
 */
package net.wr.activity.me;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import net.wr.activity.base.BaseActivity;
import net.wr.constants.Constants;
import net.wr.huoguitondriver.R;
import net.wr.utils.DialogUtils;
import net.wr.utils.Helper;
import net.wr.utils.LogManager;
import net.wr.utils.ToastUtils;
import net.wr.utils.ValidateUtils;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 版本更新
 */
public class VersionUpdateActivity extends BaseActivity implements View.OnClickListener {

    private Activity mContext;

    /**
     * Installed version from Helper.getCurrentVersion. It stays empty until onCreate fills it and
     * is compared as plain text with the server's apk_num.
     */
    private String version = "";
    private String update = "更新版本";  //版本更新

    private int theme = 1;


    @SuppressLint("ResourceAsColor")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Helper.setStatusBarColor(this, R.color.blue_bt);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_version_update);
        // Read before initView because initView prints it and checkAppVersion compares against it.
        version = Helper.getCurrentVersion(this);
        initTilte();
        initView();
    }

    private void initView() {
        TextView current_version_tv = (TextView) findViewById(R.id.current_version_tv);
        current_version_tv.setText("当前版本为：" + version);
        LinearLayout version_update_ll = (LinearLayout) findViewById(R.id.version_update_ll);
        version_update_ll.setOnClickListener(this);
    }

    private void initTilte() {
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("版本更新");
        LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_back.setVisibility(View.VISIBLE);
        ll_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.version_update_ll:
                // Uses the session of the logged-in user held in Constants.user; the reply's
                // status tells whether that session is still valid.
                checkAppVersion(Constants.user.getSession_id());
                break;
            case R.id.ll_back:
                finish();
                break;
            default:
                break;
        }
    }

    public void checkAppVersion(String session_id) {
        RequestParams params = new RequestParams();
        params.put("session_id", session_id);
        AsyncHttpClient client = new AsyncHttpClient();
        //检查app版本更新
        client.post("https://api.freight.example/app/index.php?s=/Api/Index/appUpdate/type/2", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Fallback text that survives only if decoding or parsing fails before message is
                // read. Afterwards msg holds the server's message, so a later exception toasts
                // that instead.
                String msg = "网络繁忙，请稍后再试试";
                try {
                    String response = new String(responseBody, "UTF-8");
                    JSONObject obj = new JSONObject(response);
                    LogManager.e(response);
                    // optInt yields 0 when status is missing or not numeric, and such a reply
                    // falls into the final branch unless one of the constants equals 0.
                    int status = obj.optInt("status");
                    msg = obj.optString("message");
                    if (status == Constants.RESPONSE_SUCCESS) {
                        JSONObject data = obj.optJSONObject("data");
                        // When a success reply carries no data object, nothing at all is shown to
                        // the user.
                        if (!ValidateUtils.isEmpty(data)) {
                            String sj_status = (String) data.opt("sj_status");
                            // Declared final so the confirm button's listener can capture it after
                            // this callback has returned.
                            final String url_sj = data.optString("url_sj");
                            String apk_num = data.optString("apk_num");

                            // Only sj_status "2" together with an apk_num that differs as text
                            // from the installed version prompts. For example, installed 1.0.2 and
                            // server 1.0.3 prompts, while equal strings or any other sj_status
                            // show the up-to-date toast.
                            if (sj_status.equals("2") && !apk_num.equals(version)) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(VersionUpdateActivity.this);
                                builder.setTitle("版本更新");
                                builder.setMessage("有新版本更新，是否更新！");
                                builder.setIcon(R.drawable.ic_launcher);
                                //设置确定按钮
                                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        ToastUtils.toastCenter(VersionUpdateActivity.this, "开始下载,请在下载完成后确认安装！");
                                        // The download itself runs in UpdateVersionService, which
                                        // receives the address under the extra key url_sj.
                                        Intent intent = new Intent(VersionUpdateActivity.this, UpdateVersionService.class);
                                        intent.putExtra("url_sj", url_sj);
                                        startService(intent);
                                    }
                                });
                                //设置取消按钮
                                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        //关闭提示对话框
                                        dialog.dismiss();
                                    }
                                });
                                //参数都设置完成了，创建并显示出来
                                builder.create().show();
                            } else {
                                ToastUtils.toastCenter(VersionUpdateActivity.this, "最新版本，无需更新");
                            }
                        }

                    } else if (status == Constants.OVERDUE || status == Constants.ONEDEVICE) {
                        //账号在其他设备登录
                        DialogUtils.oneDeviceloginHanle(VersionUpdateActivity.this, session_id, msg, false, status);
                        // Expired or multi-device sessions get both the DialogUtils handling and a
                        // toast with the server's message.
                        ToastUtils.toastCenter(VersionUpdateActivity.this, msg);
                    } else {
                        ToastUtils.toastCenter(VersionUpdateActivity.this, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception in decoding, parsing or dialog building ends here, showing msg
                    // as set above.
                    ToastUtils.toastCenter(VersionUpdateActivity.this, msg);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Transport errors and non-2xx replies arrive here; the response body is ignored
                // and the fixed busy message is shown.
                ToastUtils.toastCenter(VersionUpdateActivity.this, "网络繁忙，请稍后再试试");
            }
        });
    }
}
