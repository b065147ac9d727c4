/*
 * Lets a signed-in user change their password. The screen collects the old password, a new one and
 * its confirmation, checks them locally, and then posts hashed values to the server. The confirm
 * button and the keyboard's Go action on the confirmation field both call validateForm, which
 * stops at the first failed check with a centered toast and only then calls changePassword.
 * changePassword sends the session id from Constants.user and three MD5Utils hashes. On a reply it
 * opens MainActivity on success, hands expired-session or other-device statuses to DialogUtils,
 * and always toasts the server message.
 */
package net.wr.activity.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import net.wr.activity.base.BaseActivity;
import net.wr.activity.main.MainActivity;
import net.wr.activity.user.utils.ClearTextWatcher;
import net.wr.constants.Constants;
import net.wr.huoguitondriver.R;
import net.wr.mydialog.LoadingDialog;
import net.wr.utils.DialogUtils;
import net.wr.utils.Helper;
import net.wr.utils.MD5Utils;
import net.wr.utils.ToastUtils;
import net.wr.utils.ValidateUtils;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 
 * ChangePswActivity
 * 修改密码
 *
 */
public class ChangePswActivity  extends BaseActivity implements View.OnClickListener{

    private EditText old_pst_et;
    private EditText psw_et;
    private EditText re_psw_et;
    /**
     * A reference to the activity for toasts and intents inside anonymous callbacks, where this
     * would refer to the callback instead.
     */
    private Activity context=this;
    private LinearLayout old_ll;
    @SuppressLint("ResourceAsColor")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Helper.setStatusBarColor(this, R.color.blue_bt);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repsw);
        initTilte();
        initView();

    }

    private void initView() {
        old_ll=(LinearLayout) findViewById(R.id.old_ll);
        // The old-password row has to be visible here, because validateForm rejects an empty old
        // password.
        old_ll.setVisibility(View.VISIBLE);
        psw_et=(EditText) findViewById(R.id.psw_et);
        ImageView psw_clear_iv=(ImageView) findViewById(R.id.psw_clear_iv);
      //为密码文本框绑定一个清空EditText内容的监听事件  
        psw_et.addTextChangedListener(new ClearTextWatcher(psw_et, psw_clear_iv));  
        
        re_psw_et=(EditText) findViewById(R.id.re_psw_et);
        ImageView re_psw_clear_iv=(ImageView) findViewById(R.id.re_psw_clear_iv);
      //为确认密码文本框绑定一个清空EditText内容的监听事件  
        re_psw_et.addTextChangedListener(new ClearTextWatcher(re_psw_et, re_psw_clear_iv)); 
        re_psw_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Go action triggers validation. Every action, Go or not, is reported as
                // handled, so the keyboard's default handling never runs for this field.
                if(EditorInfo.IME_ACTION_GO == actionId){
                    validateForm();
                  return true;
                }
                return true;
            }
        });
        old_pst_et=(EditText) findViewById(R.id.old_pst_et);
        ImageView old_psw_clear_iv=(ImageView) findViewById(R.id.old_psw_clear_iv);
      //为旧密码文本框绑定一个清空EditText内容的监听事件  
        old_pst_et.addTextChangedListener(new ClearTextWatcher(old_pst_et, old_psw_clear_iv)); 

        Button confirm_bt=(Button) findViewById(R.id.confirm_bt);
        confirm_bt.setOnClickListener(this);
    }

    private void initTilte() {
        ((TextView) findViewById(R.id.tv_title)).setText("修改密码");
        LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_back.setVisibility(View.VISIBLE);
        ll_back.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.confirm_bt:// 提交
            validateForm();
            break;
        case R.id.ll_back: // 点击返回按钮
            finish();
            break;
        default:
            break;
        }
    }
    
    /**
     * 
    * validateForm(验证表单)
    */
    public void validateForm() {
        // 判断密码是否为空
        if (ValidateUtils.isEmpty(old_pst_et)) {
            // The checks run in order and stop at the first failure. Old present; new present and
            // valid; confirmation present and valid; the two new entries equal; new different from
            // old. For example, an old password of abc123 with abc123 typed twice passes the first
            // six checks and fails the last.
            ToastUtils.toastCenter(context, "请填写旧密码");
            return;
        } else if (ValidateUtils.isEmpty(psw_et)) {
            ToastUtils.toastCenter(context, "请填写密码");
            return;
        } else if (!ValidateUtils.validatePsw(psw_et)) {
            // The message promises six or more characters, but the actual rule is whatever
            // ValidateUtils.validatePsw applies.
            ToastUtils.toastCenter(context, "只能输入6位或6位以上的密码");
            return;
        } else if (ValidateUtils.isEmpty(re_psw_et)) {
            ToastUtils.toastCenter(context, "请填写确认密码");
            return;
        } else if (!ValidateUtils.validatePsw(re_psw_et)) {
            ToastUtils.toastCenter(context, "只能输入6位或6位以上的密码");
            return;
        } else if (!psw_et.getText().toString()
                .equals(re_psw_et.getText().toString())) {
            ToastUtils.toastCenter(context, "两次密码输入不一致");
            return;
        } else if (psw_et.getText().toString().equals(old_pst_et.getText().toString())) {
            ToastUtils.toastCenter(context, "修改后的密码不能和旧密码一样");
            return;
        }

        // All comparisons above run on plain text. Only after they pass are the three passwords
        // hashed the same way, and the confirmation is sent as its own hash next to the new one.
        changePassword(Constants.user.getSession_id(),MD5Utils.Md5(old_pst_et.getText().toString(), 32), MD5Utils.Md5(psw_et.getText().toString(),32),MD5Utils.Md5(re_psw_et.getText().toString(),32));

    }
    
    /**
     * 
    * changePassword(修改密码) 
    *
     */
    public void changePassword(final String session_id,String oldpassword,String password,String repassword) {
        // A new loading dialog is created for each request and is dismissed in both onSuccess and
        // onFailure.
        final LoadingDialog dialog = new LoadingDialog(context,
                R.style.MyDialogStyle,"正在重置密码...");
        RequestParams params = new RequestParams();
        params.put("session_id", session_id);
        params.put("oldpassword", oldpassword);
        params.put("password", password);
        params.put("repassword", repassword);
        AsyncHttpClient client = new AsyncHttpClient();
        client.post("https://www.cargo-server.example/app/index.php?s=/Api/User/changePassword", params,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                        dialog.dismiss();
                        try {
                            // The body is decoded as UTF-8 JSON. A null body or a parse failure
                            // ends in the catch and shows the busy-network toast.
                            String json = new String(arg2, "UTF-8");
                            JSONObject obj = new JSONObject(json);
                            int status = obj.optInt("status");
                            String msg = obj.optString("message");
                            if (status == Constants.RESPONSE_SUCCESS) {//修改成功进入主界面
                                Intent intent=new Intent(context, MainActivity.class);
                                // MainActivity is started without finishing this screen, so this
                                // screen stays on the back stack below it.
                                startActivity(intent);
                            }else if (status==Constants.OVERDUE||status==Constants.ONEDEVICE) {//登录异常
                                // session_id is final so that this callback can pass it on. The
                                // status is forwarded so the handler can tell an expired session
                                // from a login on another device.
                                DialogUtils.oneDeviceloginHanle(ChangePswActivity.this,session_id, msg,false,status);
                            }
                            // Runs for every status that parsed, including success and the
                            // session-error cases, so the user always sees the server's message.
                            ToastUtils.toastCenter(context, msg);
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtils.toastCenter(context, "网络繁忙，请稍后再试试");
                        }
                    }

                    @Override
                    public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                            Throwable arg3) {
                        dialog.dismiss();
                        // Transport errors and non-success HTTP responses end here with a generic
                        // toast, and any response body is ignored.
                        ToastUtils.toastCenter(context, "网络繁忙，请稍后再试试");

                    }
                });

    }

}
