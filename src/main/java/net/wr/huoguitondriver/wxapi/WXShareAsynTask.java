package net.wr.huoguitondriver.wxapi;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.wr.constants.Constants;
import net.wr.mydialog.LoadingDialog;

/**
 * 下载缩略图后，把网页分享到微信朋友圈，完成后关闭对话框
 */
public class WXShareAsynTask extends AsyncTask<Void, Void, Bitmap> {
	private static final int THUMB_SIZE = 150;
	private LoadingDialog dialog;
	private Activity ctx;
	private String title;
	private String description;
	private String webpageUrl;
	private String thumbUrl;

	public WXShareAsynTask(LoadingDialog dialog, Activity ctx, String title, String description,
			String webpageUrl, String thumbUrl) {
		this.dialog = dialog;
		this.ctx = ctx;
		this.title = title;
		this.description = description;
		this.webpageUrl = webpageUrl;
		this.thumbUrl = thumbUrl;
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(thumbUrl).openConnection();
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(15 * 1000);
			InputStream in = conn.getInputStream();
			Bitmap bmp = BitmapFactory.decodeStream(in);
			in.close();
			conn.disconnect();
			if (bmp != null) {
				return Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;// 没有缩略图也分享
	}

	@Override
	protected void onPostExecute(Bitmap thumb) {
		IWXAPI api = WXAPIFactory.createWXAPI(ctx, Constants.WX_APP_ID, true);
		api.registerApp(Constants.WX_APP_ID);
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = webpageUrl;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = description;
		if (thumb != null) {
			msg.setThumbImage(thumb);
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneTimeline;// 朋友圈
		api.sendReq(req);
		dialog.dismiss();
	}
}
