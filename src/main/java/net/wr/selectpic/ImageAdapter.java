package net.wr.selectpic;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.wr.huoguitondriver.R;

/**
 * 已上传图片的缩略图。每项的 "thumb" 为缩略图网址，"goods_img" 为大图网址，"title" 为标题；
 * 缩略图在后台线程下载，点一张打开大图（PhotoScaleActivity）。
 */
public class ImageAdapter extends BaseAdapter {
	private Activity context;
	private List<Map<String, String>> list;
	private LayoutInflater inflater;
	private Handler handler = new Handler(Looper.getMainLooper());
	/** 已下载的缩略图，按网址存 */
	private Map<String, Bitmap> thumbs = new HashMap<String, Bitmap>();
	/** 正在下载的网址 */
	private Set<String> loading = new HashSet<String>();

	public ImageAdapter(Activity context, List<Map<String, String>> list) {
		this.context = context;
		this.list = list;
		this.inflater = context.getLayoutInflater();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView iv = (ImageView) (convertView != null ? convertView
				: inflater.inflate(R.layout.item_roundcorner_iv, parent, false));
		final Map<String, String> item = list.get(position);
		String thumb = item.get("thumb");
		Bitmap bitmap = thumbs.get(thumb);
		if (bitmap != null) {
			iv.setImageBitmap(bitmap);
		} else {
			iv.setImageDrawable(null);
			loadThumb(thumb);
		}
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, PhotoScaleActivity.class);
				intent.putExtra("url", item.get("goods_img"));
				intent.putExtra("title", item.get("title"));
				context.startActivity(intent);
			}
		});
		return iv;
	}

	/** 后台下载缩略图，下完刷新格子 */
	private void loadThumb(final String url) {
		if (url == null || !loading.add(url)) {
			return;
		}
		new Thread() {
			@Override
			public void run() {
				final Bitmap bitmap = download(url);
				handler.post(new Runnable() {
					@Override
					public void run() {
						loading.remove(url);
						if (bitmap != null) {
							thumbs.put(url, bitmap);
							notifyDataSetChanged();
						}
					}
				});
			}
		}.start();
	}

	private static Bitmap download(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			try {
				if (conn.getResponseCode() != 200) {
					return null;
				}
				InputStream in = conn.getInputStream();
				try {
					return BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
			} finally {
				conn.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
