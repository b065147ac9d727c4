/*
 * Collects a driver's extra trip fees and receipt photos for one order and sends them to the
 * server. onCreate reads the order's prices from the launching intent, then asks the server for
 * the driver's account flags; only when that request answers, with success or failure, does
 * initView build the form, so chedui decides whether the running total and service fee are shown.
 * A watcher on every fee field recomputes the total on each edit. Tapping complete checks the
 * required photo slots, compresses the chosen images on a background thread, and hands the files
 * through a Handler back to the main thread, which posts fees and files as one request and opens
 * MainActivity on success.
 */
package net.wr.activity.order;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import net.wr.activity.order.receiver.BaiduTrackService;
import net.wr.activity.user.utils.ClearTextWatcher;
import net.wr.constants.Constants;
import net.wr.huoguitondriver.R;
import net.wr.mydialog.LoadingDialog;
import net.wr.selectpic.CustomGridView;
import net.wr.utils.DialogUtils;
import net.wr.utils.Helper;
import net.wr.utils.LogManager;
import net.wr.utils.MyBitmapUtils;
import net.wr.utils.StringUtils;
import net.wr.utils.ToastUtils;
import net.wr.utils.ValidateUtils;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * One screen serves two order kinds: isTons switches labels, hidden rows, photo slots and upload
 * keys to the tonnage set; otherwise the container set is used.
 */
public class UploadTicketActivity extends BaseActivity implements View.OnClickListener{
	private Activity context;
	private CustomGridView photoGridView;//上传图片
	private TextView transport_free_tv;//运费
	private TextView fengguan_free_tv;//封关费
	private TextView weight_free_tv;//超载类型
	
	private EditText tingchefei_et;//停车费
	private EditText yitifei_et;//一提费
	private EditText check_et;//查验费
	
	private TextView total_tv;//费用合计
	private TextView reward_free_tv;//打赏费
	private EditText duodian_free_et;//多点费
	private EditText guobang_free_et;//过磅费
	private EditText high_speed_et;//高速费
	private EditText yaye_free_et;//压夜费
	private EditText disijiben_et;//司机本费
	private EditText guanchang_et;//管站费
	private EditText other_et;//其他费用
	private EditText remark_et;//备注
	private Button complete_bt;
	private Thread picThread;
	private LoadingDialog uploadDialog;
	private TextView revenue_free_tv;
	private TextView gaosu_tv;
	/**
	 * Fraction of the fee total shown as service fee; with 0.1 and a total of 1000, calculateTotal
	 * shows 100 as the fee and 900 as the net total.
	 */
	private float revenue_point;//服务费比率
	private boolean isTons=false;//是否是吨位
	private String ship_price;//运费
	private String customs_price;//封关费
	private String reward;//打赏费
	/**
	 * Stays "" until the driver-info response arrives; calculateTotal and initView treat every
	 * value other than "0", including "", as a fleet account and hide the totals and freight row.
	 */
	private String chedui="";//是否是车队，"0"为否
	private String over_weight_fees;//超载费
	private String show_fee="";//是否显示费用
	private LinearLayout liangdiLL,guanchagnLL,driverLL,guobangLL,overTimeLL,checkLL,totalfee;
	/**
	 * Sent unchanged as the "id" parameter of the upload request.
	 */
	private String id="";//上单的id
	/**
	 * Shared by the title back button and the hardware back key so both ask the same question.
	 */
	private String tip = "是否要放弃上传票据?";
	@SuppressLint("ResourceAsColor")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogManager.e("oncreate");
		Helper.setStatusBarColor(this, R.color.blue_bt);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload_ticket);
		context = this;
		// Must run before initView, which reads ship_price, customs_price, reward and
		// over_weight_fees to fill and hide rows.
		initIntentData();
		initTilte();
		// initView runs only from this request's callbacks, so until the server answers, every
		// form view except the title is still unassigned.
		getCheduiFee(Constants.user.getSession_id());
	}
	private void initIntentData() {
		Intent intent = getIntent();
		id = intent.getStringExtra("id");
		isTons = getIntent().getBooleanExtra("isTons",false);
		ship_price = intent.getStringExtra("ship_price");
		over_weight_fees = intent.getStringExtra("over_weight_fees");
		reward = intent.getStringExtra("reward");
		// Parsed once here; calculateTotal multiplies every total by this value.
		revenue_point = StringUtils.stringToFloat(intent.getStringExtra("revenue_point"),2);
		customs_price = intent.getStringExtra("customs_price");
	}
	/**
	 * Attached to each numeric fee field: keeps that field's clear icon in step with its contents
	 * and recomputes the total after every change.
	 */
	private class MyTextWatch implements TextWatcher {
		private ImageView close;
		public MyTextWatch(final EditText et,ImageView close) {
			this.close = close;
			// Clearing the text fires afterTextChanged again, which hides the icon and recomputes
			// the total without this field.
			this.close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (et!=null) {
						et.setText("");
					}
				}
			});
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		@Override
		public void afterTextChanged(Editable s) {
			// Recomputed before the icon check so the total updates even when the field has just
			// been emptied; this reads all fee fields, which exist because watchers are only
			// attached inside initView.
			calculateTotal();
			if (s!=null) {
				String str=s.toString();
				if(str!=null&&!str.equals("")&&str.length()>0&&close!=null){
					close.setVisibility(View.VISIBLE);
					close.setClickable(true);
					return;
				}
			}
			// Reached for empty text: the icon is hidden and cannot be tapped.
			close.setVisibility(View.GONE);
			close.setClickable(false);
		}
	}
	/**
	 * Finds every fee view, attaches watchers, fills and hides the read-only price rows for the
	 * order kind and account type, then computes the first total and sets up the photo grid.
	 */
	private void initView() {
		tingchefei_et = (EditText) findViewById(R.id.tingchefei_et);
		tingchefei_et.addTextChangedListener(new MyTextWatch(tingchefei_et, (ImageView) findViewById(R.id.tingchefei_et_iv)));
		yitifei_et = (EditText) findViewById(R.id.yitifei_et);
		yitifei_et.addTextChangedListener(new MyTextWatch(yitifei_et, (ImageView) findViewById(R.id.yitifei_et_iv)));
		check_et = (EditText) findViewById(R.id.check_et);
		check_et.addTextChangedListener(new MyTextWatch(check_et, (ImageView) findViewById(R.id.check_et_iv)));
		
		gaosu_tv = (TextView) findViewById(R.id.gaosu_tv);
		weight_free_tv = (TextView) findViewById(R.id.weight_free_tv);
		liangdiLL = (LinearLayout) findViewById(R.id.liangdi_ll);
		guanchagnLL = (LinearLayout) findViewById(R.id.guanchang_ll);
		driverLL = (LinearLayout) findViewById(R.id.driver_ll);
		guobangLL = (LinearLayout) findViewById(R.id.guobang_ll);
		overTimeLL = (LinearLayout) findViewById(R.id.overTime_ll);
		checkLL = (LinearLayout) findViewById(R.id.check_ll);
		totalfee = (LinearLayout) findViewById(R.id.totalfee);
		TextView photo_tip_tv = (TextView) findViewById(R.id.photo_tip_tv);
		// Container orders show the overload row only when its fee is above zero, and always show
		// the one-lift fee row.
		if(!isTons){
			weight_free_tv.setText(over_weight_fees);
			// A fee that parses to 0 or less is shown as "0" and its row is left in the layout's
			// default state.
			if(StringUtils.stringToFloat(weight_free_tv,2)<=0){
				weight_free_tv.setText("0");
			}else{
				//超载费大于零才显示超载类型
				View weight_ll = findViewById(R.id.weight_ll);
				View weight_v = findViewById(R.id.weight_v);
				weight_ll.setVisibility(View.VISIBLE);
				weight_v.setVisibility(View.VISIBLE);
			}
			
			//集装箱显示一提费字段
			View yiti_ll = findViewById(R.id.yiti_ll);
			View yiti_line = findViewById(R.id.yiti_line);
			yiti_ll.setVisibility(View.VISIBLE);
			yiti_line.setVisibility(View.VISIBLE);
			photo_tip_tv.setText(getResources().getString(R.string.container_photo_tip));
		}else{
			photo_tip_tv.setText(getResources().getString(R.string.tons_photo_tip));
			tingchefei_et.setHint("请输入仓库登记费");
			liangdiLL.setVisibility(View.GONE);
			guanchagnLL.setVisibility(View.GONE);
			driverLL.setVisibility(View.GONE);
			guobangLL.setVisibility(View.GONE);
			overTimeLL.setVisibility(View.GONE);
			checkLL.setVisibility(View.GONE);
			totalfee.setVisibility(View.GONE);
			gaosu_tv.setText("路桥费：");
			//停车费手动添加：吨位为仓库登记费，柜子为停车费
			TextView tingche_tip_tv = (TextView) findViewById(R.id.tingche_tip_tv);
			tingche_tip_tv.setText("仓库登记费：");
		}
		duodian_free_et = (EditText) findViewById(R.id.duodian_free_et);
		duodian_free_et.addTextChangedListener(new MyTextWatch(duodian_free_et, (ImageView) findViewById(R.id.duodian_free_et_iv)));
		guobang_free_et = (EditText) findViewById(R.id.guobang_free_et);
		guobang_free_et.addTextChangedListener(new MyTextWatch(guobang_free_et, (ImageView) findViewById(R.id.guobang_free_et_iv)));
		
		high_speed_et = (EditText) findViewById(R.id.high_speed_et);
		high_speed_et.addTextChangedListener(new MyTextWatch(high_speed_et, (ImageView) findViewById(R.id.high_speed_et_iv)));
		
		yaye_free_et = (EditText) findViewById(R.id.yaye_free_et);
		yaye_free_et.addTextChangedListener(new MyTextWatch(yaye_free_et, (ImageView) findViewById(R.id.yaye_free_et_iv)));
		
		guanchang_et = (EditText) findViewById(R.id.guanchang_et);
		guanchang_et.addTextChangedListener(new MyTextWatch(guanchang_et, (ImageView) findViewById(R.id.guanchang_et_iv)));
		disijiben_et = (EditText) findViewById(R.id.disijiben_et);
		disijiben_et.addTextChangedListener(new MyTextWatch(disijiben_et, (ImageView) findViewById(R.id.disijiben_et_iv)));
		
		other_et = (EditText) findViewById(R.id.other_et);
		other_et.addTextChangedListener(new MyTextWatch(other_et, (ImageView) findViewById(R.id.other_et_iv)));
		// Freight is shown only for non-fleet accounts whose ship_price is above zero; fleet
		// accounts never see it.
		if (chedui.equals("0")) {
			transport_free_tv = (TextView) findViewById(R.id.transport_free_tv);
			transport_free_tv.setText(ship_price);
			if (StringUtils.stringToFloat(transport_free_tv,2)<=0) {
				View transport_free_ll = findViewById(R.id.transport_free_ll);
				transport_free_ll.setVisibility(View.GONE);
				View transport_free_line = findViewById(R.id.transport_free_line);
				transport_free_line.setVisibility(View.GONE);
				transport_free_tv.setText("0");
			}
		}else {
			View transport_free_ll = findViewById(R.id.transport_free_ll);
			transport_free_ll.setVisibility(View.GONE);
			View transport_free_line = findViewById(R.id.transport_free_line);
			transport_free_line.setVisibility(View.GONE);
		}
		fengguan_free_tv = (TextView) findViewById(R.id.fengguan_free_tv);
		//封关费展示上一页传递过来的
		fengguan_free_tv.setText(customs_price);
		// A customs fee of 0 or less hides its row and sets the label to "0", so calculateTotal
		// adds 0 for it.
		if (StringUtils.stringToFloat(fengguan_free_tv,2)<=0) {
			View fengguan_free_ll = findViewById(R.id.fengguan_free_ll);
			fengguan_free_ll.setVisibility(View.GONE);
			View fengguan_free_line = findViewById(R.id.fengguan_free_line);
			fengguan_free_line.setVisibility(View.GONE);
			fengguan_free_tv.setText("0");
		}
		reward_free_tv = (TextView) findViewById(R.id.reward_free_tv);
		reward_free_tv.setText(reward);
		// Only the label is normalized here; calculateTotal parses the reward string itself, not
		// this label.
		if (StringUtils.stringToFloat(reward_free_tv,2)<=0) {
			View reward_free_ll = findViewById(R.id.reward_free_ll);
			reward_free_ll.setVisibility(View.GONE);
			View reward_free_line = findViewById(R.id.reward_free_line);
			reward_free_line.setVisibility(View.GONE);
			reward_free_tv.setText("0");
		}
		
		total_tv = (TextView) findViewById(R.id.total_tv);
		revenue_free_tv = (TextView) findViewById(R.id.revenue_free_tv);
		remark_et = (EditText) findViewById(R.id.remark_et);
		remark_et.addTextChangedListener(new ClearTextWatcher(remark_et, (ImageView) findViewById(R.id.remark_et_iv)));
		// First computation; it must follow every findViewById above, since calculateTotal reads
		// all the fee views.
		calculateTotal();
		complete_bt = (Button) findViewById(R.id.complete_bt);
		complete_bt.setOnClickListener(this);
		initPhotoUI();
	}
	/**
	 * 获取车队账号和费用显示(是否显示自己账单)
     */
	private void getCheduiFee(String session_id) {
		// Fetches the account flags that decide which fees this driver sees; initView runs from
		// both callbacks so the form is built whatever the outcome.
		RequestParams params = new RequestParams();
		params.put("session_id", session_id);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://www.freight-app.example/app/index.php?s=/Api/user/getdrivermsg", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						LogManager.e("error");
						try {
							String response = new String(arg2, "UTF-8");
							LogManager.e(response);
							JSONObject obj = new JSONObject(response);
							LogManager.e(response);
							int status = obj.optInt("status");
							obj.optString("message");
							// Flags are only taken from a successful status with a non-empty data
							// object; any other answer or a parse exception leaves chedui as "",
							// which counts as a fleet account.
							if (status == Constants.RESPONSE_SUCCESS) {// 成功
								JSONObject data = obj.optJSONObject("data");
								if (!ValidateUtils.isEmpty(data)) {
									// optString yields "" for a missing key, which again means a
									// fleet account.
									chedui = data.optString("is_chedui");
									show_fee = data.optString("is_show_fee");
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						initView(); // without the flags the fees stay hidden
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						LogManager.e("error");
						initView(); // without the flags the fees stay hidden
					}
				});
	}
	
	/**
	 * 上传图片UI区域
	 */
	@SuppressLint("UseSparseArrays")
	public void initPhotoUI(){
		// Sets up the photo grid, which keeps the picked image paths by slot and stores its files
		// in the same uploadimg cache folder used for compression and cleanup.
		photoGridView	= (CustomGridView) findViewById(R.id.photo_list_bt);
		
		Map<Integer,String> map = new HashMap<Integer,String>();
		List<Integer> list=new ArrayList<Integer>();
		// Five slots start with the literal "null", the marker validateForm compares against to
		// see that no photo was picked.
		map.put(0, "null");
		map.put(1, "null");
		map.put(2, "null");
		map.put(3, "null");
		map.put(4, "null");
		// Tonnage uses three sample images (warehouse, entry, bridge) and container orders use
		// four, matching the upload keys built in upload.
		if (isTons) {
			list.add(R.drawable.cangku_pic);
			list.add(R.drawable.rucang_pic);
			list.add(R.drawable.guoqiao_pic);
		}else {
			list.add(R.drawable.huangguizhi);
			list.add(R.drawable.tuoyun);
			list.add(R.drawable.gaosu);
			list.add(R.drawable.otherpic);
		}
		photoGridView
			.setAdapter(map,list,getExternalCacheDir().getAbsolutePath()+"/uploadimg/");
	}
	/**
	 * 计算合计费用
	 */
	public void calculateTotal() {
		// Sums the fixed prices and every entered fee, then splits the sum into service fee and
		// net total; fleet accounts get both labels blanked.
		if (chedui.equals("0")) {
			if(!isTons){
				// Container sum includes the overload and one-lift fees; for example 800 freight
				// plus 200 highway with revenue_point 0.1 gives 1000, a fee of 100 and a net of
				// 900.
				float total = StringUtils.stringToFloat(over_weight_fees, 2) + 
						StringUtils.stringToFloat(ship_price, 2) +
						StringUtils.stringToFloat(duodian_free_et, 2) +
						StringUtils.stringToFloat(guobang_free_et, 2) +
						StringUtils.stringToFloat(high_speed_et, 2) +
						StringUtils.stringToFloat(yaye_free_et, 2) +
						StringUtils.stringToFloat(guanchang_et, 2)
						+ StringUtils.stringToFloat(tingchefei_et, 2)
						+ StringUtils.stringToFloat(disijiben_et, 2)
						+ StringUtils.stringToFloat(yitifei_et, 2)//一提费
						+ StringUtils.stringToFloat(other_et, 2)
						+ StringUtils.stringToFloat(reward, 2)
						+ StringUtils.stringToFloat(check_et, 2)//查验费
						+ StringUtils.stringToFloat(fengguan_free_tv, 2);//加上封关费
					
				// 得到的服务费
				String taxFree = revenue_point * total + "";
				revenue_free_tv.setText(StringUtils.stringToFloat(taxFree, 2) + "元");
				// 去掉服务费得到的合计费用
				String taxTotal = (total - revenue_point * total) + "";
				total_tv.setText(StringUtils.stringToFloat(taxTotal, 2) + "元");
			}else {
				//吨位不加超载费和一提费
				float total = StringUtils.stringToFloat(ship_price, 2) + 
						StringUtils.stringToFloat(duodian_free_et, 2) +
						StringUtils.stringToFloat(guobang_free_et, 2) +
						StringUtils.stringToFloat(high_speed_et, 2) +
						StringUtils.stringToFloat(yaye_free_et, 2) +
						StringUtils.stringToFloat(guanchang_et, 2)
						+ StringUtils.stringToFloat(tingchefei_et, 2)
						+ StringUtils.stringToFloat(disijiben_et, 2)
						+ StringUtils.stringToFloat(check_et, 2)
						+ StringUtils.stringToFloat(other_et, 2)
						+ StringUtils.stringToFloat(reward, 2)
						+ StringUtils.stringToFloat(fengguan_free_tv, 2);//加上封关费
				// 得到的服务费
				String taxFree = revenue_point * total + "";
				revenue_free_tv.setText(StringUtils.stringToFloat(taxFree, 2) + "元");
				// 去掉服务费得到的合计费用
				String taxTotal = (total - revenue_point * total) + "";
				total_tv.setText(StringUtils.stringToFloat(taxTotal, 2) + "元");
			
			}
		}else {
			revenue_free_tv.setText("");
			total_tv.setText("");
		}
		
	}

	/**
	 * 初始化标题栏 
	 */
	private void initTilte() {
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("上传票据");
		LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setVisibility(View.VISIBLE);
		ll_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			// Asks for confirmation through the shared exit dialog instead of closing at once.
			DialogUtils.showExitDialog(this, tip);
			break;
		case R.id.complete_bt:
			// The tracking service is stopped before the form is checked, so it stays stopped even
			// when validation rejects the submission.
			Intent intent = new Intent(context, BaiduTrackService.class);
			stopService(intent);
			validateForm();
			break;
		default:
			break;
		}
		
	}
	
	/** 捕获返回键按下的事件 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			DialogUtils.showExitDialog(this, tip);
		}

		// Returns true for every key code, so all key-down events count as handled here, not only
		// back.
		return true;
	}
	
	private void validateForm(){
		// Photo slots 0 and 1 are required for both order kinds; the first missing one stops the
		// check with a toast naming that receipt.
		Map<Integer, String> map=photoGridView.getUrls();
		if("null".equals(map.get(0))){
			if(isTons){
				ToastUtils.toastCenter(context, "请上传仓库费照片");
			}else {
				ToastUtils.toastCenter(context, "请上传还柜纸照片");
			}
		}else if("null".equals(map.get(1))){
			if(isTons){
				ToastUtils.toastCenter(context, "请上传入仓纸照片");
			}else {
				ToastUtils.toastCenter(context, "请上传托运单照片");
			}
		}else{
			//吨位不校验高速费照片
			if (!isTons) {
				// Container orders tie the highway photo in slot 2 to the highway fee: a fee needs
				// the photo, and a photo without a fee is refused.
				if(!ValidateUtils.isEmpty(high_speed_et)){
					if("null".equals(map.get(2))){
						ToastUtils.toastCenter(context, "请上传高速票据照片");
						return;
					}
				}else{//高速费没填写时不能上传高速票据照片
					if(!"null".equals(map.get(2))){
						ToastUtils.toastCenter(context, "请填写传高速费");
						return;
					}
				}
			}
			// Reached only when every check passes; the slot map goes to the compression thread.
			upload(map);
		}
	}
	@SuppressLint("HandlerLeak")
	private void upload(final Map<Integer, String> map){
		uploadDialog=new LoadingDialog(context,R.style.MyDialogStyle, "请耐心等待数据上传...");
		// Built on the main thread in onClick, so handleMessage runs there and can read the
		// EditTexts after the background thread finishes.
		final Handler handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Field values are read when the message arrives, not when the button was tapped;
				// the one-lift field is sent as different_places_price.
				driverSubmitOrderImgAndUpdate(Constants.user.getSession_id(),
						id, 
						duodian_free_et.getText().toString(), 
						guobang_free_et.getText().toString(), 
						high_speed_et.getText().toString(), 
						yaye_free_et.getText().toString(), 
						guanchang_et.getText().toString(), 
						tingchefei_et.getText().toString(), 
						disijiben_et.getText().toString(), 
						yitifei_et.getText().toString(),
						check_et.getText().toString(), 
						remark_et.getText().toString(), 
						other_et.getText().toString(), 
						(Map<String, File>) msg.obj);
			}
		};
		// Image compression runs off the main thread; the thread only fills fileMap and posts it,
		// touching no views.
		picThread = new Thread() {						
			@Override
			public void run() {
				Map<String, File> fileMap = new HashMap<String, File>();
				String destPath = context.getExternalCacheDir().getAbsolutePath() + "/uploadimg/";
				// Slots 0 to 3 are compressed into the upload cache folder whatever the order
				// kind; slot 4 is never read.
				File file0 = MyBitmapUtils.oneCompressFileSize(context, map.get(0), destPath);
				File file1 = MyBitmapUtils.oneCompressFileSize(context, map.get(1), destPath);
				File file2 = MyBitmapUtils.oneCompressFileSize(context, map.get(2), destPath);
				File file3 = MyBitmapUtils.oneCompressFileSize(context, map.get(3), destPath);
				// Tonnage sends slots 0 to 2 under three keys; container sends slots 0 to 3 under
				// four keys, with car_top_img shared by both sets.
				if(isTons){
					fileMap.put("loading_car_img", file0);
					fileMap.put("car_top_img", file1);
					fileMap.put("lock_seal_img", file2);
				}else {
					fileMap.put("pic_return_container", file0);
					fileMap.put("pic_consignment_bill", file1);
					fileMap.put("pic_high_fee", file2);
					fileMap.put("car_top_img", file3);
				}
				Message msg = new Message();
				msg.obj = fileMap;
				// A single message carries the file map; its content is cast back to Map<String,
				// File> in handleMessage.
				handler.sendMessage(msg);
			}
		};
		picThread.start();
	}
	public void driverSubmitOrderImgAndUpdate(final String session_id,
			String id,
			String multipoint_load_price,
			String weigh_fee,
			String high_fee ,
			String night_fee,
			String land_fee,
			String parking_fee,
			String pass_driver_book_fee,
			String different_places_price,
			String check_fee,
			String driver_note,
			String driver_other_fee,
			Map<String, File> map) {
		// Every fee is sent as the raw field text, so empty fields go as empty strings rather than
		// 0.
		RequestParams params = new RequestParams();
		params.put("session_id", session_id);//登陆成功返回的	session_id
		params.put("id", id);	//上单返回的id
		params.put("multipoint_load_price", multipoint_load_price);	//多点比装费用
		params.put("weigh_fee", weigh_fee);	//过磅费
		params.put("high_fee", high_fee);	//高速费
		params.put("night_fee", night_fee);	//压夜费
		params.put("land_fee", land_fee);	//过路费
		params.put("parking_fee", parking_fee);	//停车费
		params.put("pass_driver_book_fee",pass_driver_book_fee);	//司机本费
		
		params.put("driver_other_fee", driver_other_fee);	//其他费用
		params.put("driver_note", driver_note);	//备注
		params.put("check_fee", check_fee);	//查验
		try {
			// Only non-null files become parameters, so a slot that produced no file is left out
			// of the request rather than sent empty.
			if(isTons){
				if (map.get("loading_car_img")!= null) {
					params.put("loading_car_img", map.get("loading_car_img"));
				}
				if (map.get("car_top_img") != null) {
					params.put("car_top_img", map.get("car_top_img"));
				}
				if (map.get("lock_seal_img")!= null) {
					params.put("lock_seal_img", map.get("lock_seal_img"));
				}
			}else {
				// The one-lift fee is only sent for container orders, matching the row that only
				// they show.
				params.put("different_places_price", different_places_price);
				//pic_consignment_bill 托运单
				//pic_high_fee 高速费
				//pic_return_container 还柜纸照片
				if (map.get("pic_return_container")!= null) {
					params.put("pic_return_container", map.get("pic_return_container"));
				}
				if (map.get("pic_consignment_bill") != null) {
					params.put("pic_consignment_bill", map.get("pic_consignment_bill"));
				}
				if (map.get("pic_high_fee") != null) {
					params.put("pic_high_fee", map.get("pic_high_fee"));
				}
				if (map.get("car_top_img") != null) {
					params.put("car_top_img", map.get("car_top_img"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		AsyncHttpClient client = new AsyncHttpClient();
		// A connect timeout is set here but not on the driver-info request.
		client.setConnectTimeout(Constants.CONNECT_TIMOUT);
		client.post("https://www.freight-app.example/app/index.php?s=/Api/Order/driverSubmitOrderImgAndUpdate", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						try {
							String response = new String(arg2, "UTF-8");
							JSONObject obj = new JSONObject(response);
							LogManager.e(response);
							int status = obj.optInt("status");
							String msg = obj.optString("message");
							// On success the refresh flag is raised before MainActivity is opened;
							// other statuses only close the dialog, and a logged-out status also
							// runs the shared device-login handler.
							if(status==Constants.RESPONSE_SUCCESS){
								uploadDialog.dismiss();
								Constants.upload_ticket_refresh=true;
								Intent intent = new Intent(context,MainActivity.class);
								startActivity(intent);
							}else if(status==Constants.OVERDUE||status==Constants.ONEDEVICE){//账号在别处登陆
								uploadDialog.dismiss();
								DialogUtils.oneDeviceloginHanle(UploadTicketActivity.this, session_id, msg, false, status);
							}else{
								uploadDialog.dismiss();
							}
							// The server message is toasted for every status, success included.
							ToastUtils.toastCenter(context, msg);
						} catch (Exception e) {
							e.printStackTrace();
							uploadDialog.dismiss();
							ToastUtils.toastCenter(context,"网络繁忙，请稍后再试试");
						}
					}
					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						uploadDialog.dismiss();
						ToastUtils.toastCenter(context,"网络繁忙，请稍后再试试");
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwarded so the grid can store the path of a photo picked or taken for one of its
		// slots; skipped if the form was never built.
		if (photoGridView!=null) {
			photoGridView.onActivityResult(requestCode, resultCode, data);
		}
	}
	@Override
	protected void onDestroy() {
		if (photoGridView!=null) {
			// The grid is given the same uploadimg cache folder used for its images and for
			// compressed files.
			photoGridView.onDestroy(context.getExternalCacheDir().getAbsolutePath()+"/uploadimg/");
		}
		// Only drops the reference; a running compression thread still posts its message to the
		// handler.
		picThread=null;
		super.onDestroy();
	}

}
