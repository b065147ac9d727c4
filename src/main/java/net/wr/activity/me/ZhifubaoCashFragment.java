/*
 * Collects a real name and a zhifubao account for a withdrawal and posts them to the wallet
 * endpoint, with the amount taken from the host activity's "account" extra. The button click runs
 * validateForm, which checks both fields and only then calls submitGetmoneyRequest. That method
 * creates a loading dialog that both response callbacks dismiss. On success the user is sent to
 * MainActivity, expired sessions go to DialogUtils, and the server's message is toasted whenever
 * the reply parses.
 */
package net.wr.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import net.wr.activity.main.MainActivity;
import net.wr.activity.user.utils.ClearTextWatcher;
import net.wr.constants.Constants;
import net.wr.huoguitondriver.R;
import net.wr.mydialog.LoadingDialog;
import net.wr.utils.DialogUtils;
import net.wr.utils.ToastUtils;
import net.wr.utils.ValidateUtils;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * @describe 提现到支付宝
 */
public class ZhifubaoCashFragment extends Fragment implements View.OnClickListener {

    private EditText zhifubao_et;
    /**
     * Despite its name this field holds the real name, sent as real_name; zhifubao_et holds the
     * account sent as bank_account.
     */
    private EditText account_et;
    private View parent;
    /**
     * Amount text from the activity extra "account". It is displayed as the available money and
     * sent unchanged as money, so the user never types an amount.
     */
    private String account;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so layout parameters on the XML root are not applied.
        parent = inflater.inflate(R.layout.fragment_zhifubao, null);
        initView();
        return parent;
    }

    private void initView() {
        Button upload_bt = (Button) parent.findViewById(R.id.upload_bt);
        upload_bt.setOnClickListener(this);
        zhifubao_et = (EditText) parent.findViewById(R.id.zhifubao_et);
        zhifubao_et.addTextChangedListener(new ClearTextWatcher(zhifubao_et, (ImageView) parent.findViewById(R.id.zhifubao_clear_iv)));
        account_et = (EditText) parent.findViewById(R.id.account_et);
        account_et.addTextChangedListener(new ClearTextWatcher(account_et, (ImageView) parent.findViewById(R.id.account_clear_iv)));
        TextView money_able_tv = (TextView) parent.findViewById(R.id.money_able_tv);
        // Read once when the view is built; if the extra is absent the value is null and the label
        // shows nothing.
        account = getActivity().getIntent().getStringExtra("account");
        money_able_tv.setText(account);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.upload_bt:
                validateForm();
                break;
            default:
                break;
        }
    }

    /**
     * Checks the name before the account, so with both empty only the name prompt appears. The
     * request_cate "2" is passed through unchanged.
     */
    public void validateForm() {
        if (ValidateUtils.isEmpty(account_et)) {
            ToastUtils.toastCenter(getActivity(), "请填写真实姓名");
        } else if (ValidateUtils.isEmpty(zhifubao_et)) {
            ToastUtils.toastCenter(getActivity(), "请填写支付宝账户");
        } else {
            //提交提现请求
            submitGetmoneyRequest(Constants.user.getSession_id(), "2", zhifubao_et.getText().toString(), account_et.getText().toString(), account);
        }
    }

    /**
     * All five values go as form fields of one POST, and session_id is reused if the session
     * handler is needed.
     */
    public void submitGetmoneyRequest(String session_id, String request_cate, String bank_account, String real_name, String money) {
        final LoadingDialog dialog = new LoadingDialog(getActivity(), R.style.MyDialogStyle, "提现中...");
        RequestParams params = new RequestParams();
        params.put("session_id", session_id);
        params.put("request_cate", request_cate);
        params.put("bank_account", bank_account);
        params.put("real_name", real_name);
        params.put("money", money);
        AsyncHttpClient client = new AsyncHttpClient();
        client.post("https://api.freight.example/app/index.php?s=/Api/Wallet/submitGetmoneyRequest", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                //关闭等待对话框
                dialog.dismiss();
                try {
                    String response = new String(responseBody, "UTF-8");
                    JSONObject obj = new JSONObject(response);
                    // A missing status reads as 0 and, like any unknown code, only leads to the
                    // message toast.
                    int status = obj.optInt("status");
                    String msg = obj.optString("message");
                    if (status == Constants.RESPONSE_SUCCESS) {
                        //跳转到首页
                        Intent intent = new Intent(getActivity(), MainActivity.class);
                        // This callback does not finish the hosting activity.
                        getActivity().startActivity(intent);
                    } else if (status == Constants.OVERDUE || status == Constants.ONEDEVICE) {
                        //账号在其他设备登录
                        DialogUtils.oneDeviceloginHanle(getActivity(), session_id, msg, false, status);
                    }
                    // Runs for every parsed status, so success and session errors also toast the
                    // server's message.
                    ToastUtils.toastCenter(getActivity(), msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Decoding or JSON errors replace the server message with the fixed busy text.
                    ToastUtils.toastCenter(getActivity(), "网络繁忙，请稍后再试试");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                //关闭等待对话框
                dialog.dismiss();
                // Transport errors and non-2xx replies dismiss the dialog and show the same busy
                // text.
                ToastUtils.toastCenter(getActivity(), "网络繁忙，请稍后再试试");
            }
        });
    }
}
