/*
 * Saves the signed-in user to the local database off the UI thread, then on the UI thread starts
 * location and push, closes the loading dialog and routes the user. The tip text picks the route:
 * the login-success message opens the main screen and closes this one, while any other tip marks
 * registration done and opens the login screen.
 */
package net.wr.utils.aysctask;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import net.wr.activity.main.MainActivity;
import net.wr.activity.user.LoginActivity;
import net.wr.constants.Constants;
import net.wr.jpush.JPushUtils;
import net.wr.location.LocationUtils;
import net.wr.mydialog.LoadingDialog;
import net.wr.utils.SQLiteUtls;
import net.wr.utils.ToastUtils;

public class SaveUserAsyncTask extends AsyncTask<Void,Void,Boolean>{

    private LoadingDialog dialog;
    private String username;
    private Activity context;
    private String tip;
    public SaveUserAsyncTask(Context context,LoadingDialog dialog,String tip,String username){
        this.dialog = dialog;
        this.username = username;
        // The caller must pass an Activity; any other Context throws ClassCastException here.
        this.context = (Activity) context;
        this.tip = tip;
    }
    @Override
    protected Boolean doInBackground(Void... params) {
        boolean flag = SQLiteUtls.saveUserToDB(context, Constants.user,username);
        return flag;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // Location and push start whether or not the save succeeded.
        LocationUtils.startLocationService(context,120000);
        JPushUtils.acceptJPush(context.getApplicationContext());
        dialog.dismiss();
        if (result) {
            ToastUtils.toastCenter(context, tip);
            if("登录成功".equals(tip)){
                Intent intent = new Intent(context, MainActivity.class);
                context.startActivity(intent);
                context.finish();
            }else{
                Constants.register_success = true;
                Intent intent = new Intent(context, LoginActivity.class);
                // This Activity is not finished, so it stays on the back stack.
                context.startActivity(intent);
            }
        } else {
            ToastUtils.toastCenter(context, "网络繁忙，请稍后再试试");
        }
    }
}
