/*
 * Collects a start and an end province and city for a common line and posts it to the server,
 * either as a new line or as an edit of an existing one. The boolean extra "edit" picks the mode;
 * in edit mode the title changes and the fields are prefilled from the AddressBean extra "bean".
 * Each row click opens a RegionDialog whose callback stores the picked id and shows the name.
 * submitJudge checks all four ids before calling the edit or add request. A successful response is
 * rebuilt as an AddressBean and returned to the caller with RESULT_OK.
 */
package net.wr.activity.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import net.wr.activity.base.BaseActivity;
import net.wr.constants.Constants;
import net.wr.huoguitondriver.R;
import net.wr.mydialog.LoadingDialog;
import net.wr.region.RegionDialog;
import net.wr.utils.DialogUtils;
import net.wr.utils.Helper;
import net.wr.utils.ToastUtils;

import org.apache.http.Header;
import org.json.JSONObject;

@SuppressLint("ResourceAsColor")
public class AddAddressActivity extends BaseActivity implements View.OnClickListener{
	private TextView end_city_tv;
	private TextView end_province_tv;
	private TextView start_province_tv;
	private TextView start_city_tv;
	/**
	 * The four region ids stay null until picked or prefilled, and a city id is reset to "" when
	 * its province changes; every check treats null and "" alike as unset.
	 */
	private String start_province_id;
	private String end_city_id;
	private String end_province_id;
	private String start_city_id;
	/**
	 * Id of the line being edited; it stays "" in add mode and only editCommonLine sends it.
	 */
	private String id;
	/**
	 * The activity itself, kept so the anonymous HTTP handlers can build dialogs and toasts
	 * against it.
	 */
	private Activity context;
	/**
	 * True when opened for editing; it chooses the title, the prefill and which request
	 * submitJudge sends.
	 */
	private boolean flag=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 Helper.setStatusBarColor(this, R.color.blue_bt);
		super.onCreate(savedInstanceState);
		id="";
		setContentView(R.layout.activity_add_address);
		// flag must be read before initTilte, because the title text depends on it.
		flag=getIntent().getBooleanExtra("edit", false);
		context=this;
		// initView must run before initData, since initData writes into the TextViews that
		// initView looks up.
		initTilte();
		initView();
		if(flag){
			initData();
		}
	}
	private void initData() {
		// In edit mode the caller must supply an AddressBean under "bean"; if it is missing, bean
		// is null and the next line throws NullPointerException.
		AddressBean bean=getIntent().getParcelableExtra("bean");
		id=bean.getId();
		end_city_tv.setText(bean.getEnd_city());
		end_city_id=bean.getEnd_city_id();
		end_province_tv.setText(bean.getEnd_province());
		end_province_id=bean.getEnd_province_id();
		start_city_tv.setText(bean.getStart_city());
		start_city_id=bean.getStart_city_id();
		start_province_tv.setText(bean.getStart_province());
		start_province_id=bean.getStart_province_id();
	}
	/**
	 * Routes the submit button and the four row containers to onClick, then caches the four
	 * TextViews that show the chosen names.
	 */
	private void initView() {
		Button submit_bt=(Button)findViewById(R.id.submit_bt);
		LinearLayout start_province_ll=(LinearLayout)findViewById(R.id.start_province_ll);
		LinearLayout start_city_ll=(LinearLayout)findViewById(R.id.start_city_ll);
		LinearLayout end_province_ll=(LinearLayout)findViewById(R.id.end_province_ll);
		LinearLayout end_city_ll=(LinearLayout)findViewById(R.id.end_city_ll);
		submit_bt.setOnClickListener(this);
		start_province_ll.setOnClickListener(this);
		start_city_ll.setOnClickListener(this);
		end_province_ll.setOnClickListener(this);
		end_city_ll.setOnClickListener(this);
		end_city_tv=(TextView)findViewById(R.id.end_city_tv);
		end_province_tv=(TextView)findViewById(R.id.end_province_tv);
		start_province_tv=(TextView)findViewById(R.id.start_province_tv);
		start_city_tv=(TextView)findViewById(R.id.start_city_tv);
	}
	/**
	 * Also shows the back row, whose click goes to onClick and finishes the activity without
	 * setting a result.
	 */
	private void initTilte() {
		TextView tv_title=(TextView)findViewById(R.id.tv_title);
		if(flag){
			tv_title.setText("编辑地址");
		}else{
			tv_title.setText("添加地址");
		}
		LinearLayout ll_back=(LinearLayout)findViewById(R.id.ll_back);
		ll_back.setVisibility(View.VISIBLE);
		ll_back.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.start_province_ll:
			// The province dialogs pass null where the city dialogs pass the chosen province id.
			RegionDialog dialog=new RegionDialog(this,R.style.MyDialogStyle,null, new RegionDialog.OnClickItemListener() {
				
				@Override
				public void onClickItem(String id, String name, String type) {
					start_province_id=id;
					start_province_tv.setText(name);
					// A new province clears the city id and puts the prompt back on the city
					// label, so a city from the old province cannot be submitted with the new one.
					start_city_tv.setText("点击添加城市");
					start_city_id="";
				}
			});
			dialog.show();
			break;
		case R.id.start_city_ll:
			// The city dialog is filtered by the province id, so with no province set this shows a
			// toast instead of opening it.
			if(start_province_id==null||start_province_id.equals("")){
				ToastUtils.toastCenter(this, "请选择起点省份");
			}else{
			RegionDialog dialog2=new RegionDialog(this,R.style.MyDialogStyle,start_province_id, new RegionDialog.OnClickItemListener() {
				
				@Override
				public void onClickItem(String id, String name, String type) {
					start_city_id=id;
					start_city_tv.setText(name);
				}
			});
			dialog2.show();
			}
			break;
		case R.id.end_province_ll:
			RegionDialog dialog3=new RegionDialog(this,R.style.MyDialogStyle,null, new RegionDialog.OnClickItemListener() {
				
				@Override
				public void onClickItem(String id, String name, String type) {
					end_province_id=id;
					end_province_tv.setText(name);
					// Same reset as on the start side: the old end city is dropped whenever the
					// end province changes.
					end_city_id="";
					end_city_tv.setText("点击添加城市");
				}
			});
			dialog3.show();
			break;
		case R.id.end_city_ll:
			// Like the start city: no end province, no dialog.
			if(end_province_id==null||end_province_id.equals("")){
				ToastUtils.toastCenter(this, "请选择终点省份");
			
			}else{
				RegionDialog dialog4=new RegionDialog(this,R.style.MyDialogStyle,end_province_id, new RegionDialog.OnClickItemListener() {
					
					@Override
					public void onClickItem(String id, String name, String type) {
						end_city_id=id;
						end_city_tv.setText(name);
					}
				});
				dialog4.show();
			}
			break;
		case R.id.ll_back:
			finish();
			
			break;
		case R.id.submit_bt:
			submitJudge();
			break;
		default:
			break;
		}
	}
	/**
	 * 数据判断
	 */
	public void submitJudge(){
		// The checks run start province, start city, end province, end city, and stop at the first
		// unset one, so at most one toast shows. For example, with both start fields set and the
		// end province empty, only the end-province prompt appears and nothing is sent.
		if(start_province_id==null||start_province_id.equals("")){
			ToastUtils.toastCenter(this, "请选择起点省份");
		}else if(start_city_id==null||start_city_id.equals("")){
			ToastUtils.toastCenter(this, "请选择起点城市");
		}else if(end_province_id==null||end_province_id.equals("")){
			ToastUtils.toastCenter(this, "请选择终点省份");
		}else if(end_city_id==null||end_city_id.equals("")){
			ToastUtils.toastCenter(this, "请选择终点城市");
		}else{
			// The names sent are read from the labels, so they are whatever the TextViews show
			// when submit is pressed.
			if(flag){
				editCommonLine(Constants.user.getSession_id(), id, start_province_id, start_city_id, end_province_id, end_city_id, start_city_tv.getText().toString(),end_city_tv.getText().toString(),start_province_tv.getText().toString(),end_province_tv.getText().toString());
			}else{
				addCommonLine(Constants.user.getSession_id(), start_province_id, start_city_id, end_province_id, end_city_id, start_city_tv.getText().toString(),end_city_tv.getText().toString(),start_province_tv.getText().toString(),end_province_tv.getText().toString());	
			}
		}
	}
	/**
	 * Sends the same fields as addCommonLine plus the line id. session_id is final because the
	 * asynchronous callback uses it after this method returns.
	 */
	public void editCommonLine(final String session_id, String id, String start_province_id, String start_city_id, String end_province_id, String end_city_id, String start_city, String end_city, String start_province, String end_province) {
		// Both callbacks dismiss this dialog on every path.
		final LoadingDialog dialog=new LoadingDialog(context, R.style.MyDialogStyle, "正在添加...");
		
		RequestParams params = new RequestParams();
		params.put("session_id", session_id);
		params.put("id", id);
		params.put("start_province_id", start_province_id);
		params.put("start_city_id", start_city_id);
		params.put("end_province_id", end_province_id);
		params.put("end_city_id", end_city_id);
		params.put("start_city", start_city);
		params.put("end_city", end_city);
		params.put("start_province", start_province);
		params.put("end_province", end_province);
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "https://api.freight.example/app/index.php?s=/Api/CommonLine/editCommonLine";
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				try {
					// The body is decoded as UTF-8 and parsed as JSON; a body that is not JSON
					// throws and lands in the catch, which dismisses the dialog and shows the busy
					// message.
					String response = new String(arg2, "UTF-8");
					JSONObject obj = new JSONObject(response);
					int status = obj.optInt("status");
					String msg = obj.optString("message");
					// The activity returns a result and finishes only when the status is success
					// and a data object is present. Success without data leaves the screen open.
					if (status == Constants.RESPONSE_SUCCESS) {
						JSONObject jo=obj.optJSONObject("data");
						if(jo!=null){
							AddressBean bean=new AddressBean();
							bean.setId(jo.optString("id"));
							bean.setStart_province_id(jo.optString("start_province_id"));
							bean.setStart_city_id(jo.optString("start_city_id"));
							bean.setStart_city(jo.optString("start_city"));
							bean.setStart_province(jo.optString("start_province"));
							bean.setEnd_city_id(jo.optString("end_city_id"));
							bean.setEnd_province_id(jo.optString("end_province_id"));
							bean.setEnd_city(jo.optString("end_city"));
							bean.setEnd_province(jo.optString("end_province"));
							// Reuses the launching intent, so the caller gets its original extras
							// back with "bean" replaced by the server's record.
							Intent intent=getIntent();
							intent.putExtra("bean", bean);
							setResult(RESULT_OK, intent);
							finish();
						}
						
					} else if (status == Constants.OVERDUE
							|| status == Constants.ONEDEVICE) {
						// For OVERDUE or ONEDEVICE statuses, the session id, message and status
						// are passed to DialogUtils.oneDeviceloginHanle.
						DialogUtils.oneDeviceloginHanle(context, session_id, msg, false, status);
					}

					// The dismiss and the toast run for every parsed response, including after
					// finish() and for unrecognised statuses, so the server's message is always
					// shown.
					dialog.dismiss();

					ToastUtils.toastCenter(context, msg);
				} catch (Exception e) {
					e.printStackTrace();
					dialog.dismiss();
					ToastUtils.toastCenter(context, "网络繁忙，请稍后再试试");
				}
			}

			// A transport or HTTP error gets the same cleanup and busy message as a parse failure.
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				dialog.dismiss();
				ToastUtils.toastCenter(context, "网络繁忙，请稍后再试试");
			}
		});

	}
	/**
	 * Same as editCommonLine but without an id, so the request goes to the add endpoint. The
	 * response handling is identical.
	 */
	public void addCommonLine(final String session_id, String start_province_id, String start_city_id, String end_province_id, String end_city_id,String start_city,String end_city,String start_province,String end_province) {
				final LoadingDialog dialog=new LoadingDialog(context, R.style.MyDialogStyle, "正在添加...");
				
				RequestParams params = new RequestParams();
				params.put("session_id", session_id);
				params.put("start_province_id", start_province_id);
				params.put("start_city_id", start_city_id);
				params.put("end_province_id", end_province_id);
				params.put("end_city_id", end_city_id);
				params.put("start_city", start_city);
				params.put("end_city", end_city);
				params.put("start_province", start_province);
				params.put("end_province", end_province);
				AsyncHttpClient client = new AsyncHttpClient();
				String url = "https://api.freight.example/app/index.php?s=/Api/CommonLine/addCommonLine";
				client.post(url, params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						try {
							String response = new String(arg2, "UTF-8");
							JSONObject obj = new JSONObject(response);
							int status = obj.optInt("status");
							String msg = obj.optString("message");
							// A successful add returns the new line, id included, to the caller
							// through the same AddressBean result.
							if (status == Constants.RESPONSE_SUCCESS) {
								JSONObject jo=obj.optJSONObject("data");
								if(jo!=null){
									AddressBean bean=new AddressBean();
									bean.setId(jo.optString("id"));
									bean.setStart_province_id(jo.optString("start_province_id"));
									bean.setStart_city_id(jo.optString("start_city_id"));
									bean.setStart_city(jo.optString("start_city"));
									bean.setStart_province(jo.optString("start_province"));
									bean.setEnd_city_id(jo.optString("end_city_id"));
									bean.setEnd_province_id(jo.optString("end_province_id"));
									bean.setEnd_city(jo.optString("end_city"));
									bean.setEnd_province(jo.optString("end_province"));
									// The result intent carries the launching intent's extras plus
									// the new "bean".
									Intent intent=getIntent();
									intent.putExtra("bean", bean);
									setResult(RESULT_OK, intent);
									finish();
								}
								
							} else if (status == Constants.OVERDUE
									|| status == Constants.ONEDEVICE) {
								DialogUtils.oneDeviceloginHanle(context, session_id, msg, false, status);
							}

							// Runs whatever the status, once the body has parsed.
							dialog.dismiss();

							ToastUtils.toastCenter(context, msg);
						} catch (Exception e) {
							e.printStackTrace();
							dialog.dismiss();
							ToastUtils.toastCenter(context, "网络繁忙，请稍后再试试");
						}
					}

					// No response body is used on failure; the user only sees the generic busy
					// toast.
					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						dialog.dismiss();
						ToastUtils.toastCenter(context, "网络繁忙，请稍后再试试");
					}
				});

	}
}
