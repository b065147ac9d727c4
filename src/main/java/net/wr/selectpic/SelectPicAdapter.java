/*
 * Binds a grid of picture cells to a position-to-path map shared with the caller. A cell holding
 * the string "null" is empty and shows its placeholder drawable from list; any other value is a
 * file path decoded on a background thread. Tapping an empty cell opens SelectPicDialog to pick
 * from the gallery or to take a photo into a new file under path + "camera/". Tapping a filled
 * cell opens CameraDeleteActivity. Each is started for a result on the Activity, which must
 * forward results to onActivityResult; posClick and temp_path hold the tapped cell and the camera
 * file until then.
 */
package net.wr.selectpic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.wr.huoguitondriver.R;
import net.wr.utils.MyBitmapUtils;
import net.wr.utils.ValidateUtils;

public class SelectPicAdapter extends BaseAdapter{
	private LayoutInflater inflater;
	/**
	 * Placeholder drawable resource ids, one per cell; getCount returns its size.
	 */
	private List<Integer> list;
	private CustomGridView gridView;
	private SelectPicDialog dialog;
	private Activity context;
	private String uploadPath_camera = "";
	/**
	 * Absolute path of the file the latest camera launch was told to write.
	 */
	private String temp_path = "";
	//删除图片回调码
	private final int DELETE_REQUEST = 1001;
	//拍照回调码
	private final int CAMERA_REQUEST = 1002;
	//相册回调码
	private final int ALBUM_REQUEST = 1003;
	//点击的条目
	private int posClick = -1;
	/**
	 * Replaced by the constructor's map and returned as is by getUrls, so the caller sees every
	 * change; each position is expected to map to "null" or to a path.
	 */
	private Map<Integer, String> map=new HashMap<Integer, String>();
	
	
	
	public SelectPicAdapter(Activity context, CustomGridView gridView, Map<Integer, String> map,
			List<Integer> list,String path){
		this.context=context;
		this.gridView = gridView;
		this.inflater = context.getLayoutInflater();
		// No separator is added, so path should end with one: "base/" gives "base/camera/".
		this.uploadPath_camera = path + "camera/";
		this.map=map;
		this.list = list;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, boxed, not its path.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		
		// Inflates only when no recycled view is offered; the Holder kept in the tag spares the
		// lookup on reuse.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_post_gv, null);
			holder = new Holder();
			holder.iv = (ImageView) convertView.findViewById(R.id.item_grida_image);
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		
		if("null".equals(map.get(position))){
			holder.iv.setImageResource(list.get(position));
		}else{
			setImageBitmap(map.get(position), holder.iv);
		}

		// A new listener per bind ties the click to the position this recycled view now shows.
		holder.iv.setOnClickListener(new MyClickListener(position));
		// Only position 7, the eighth cell, is shown or hidden by lastVisible.
		if (lastVisible) {
			if (position == 7) {
				holder.iv.setVisibility(View.VISIBLE);
			}
		}else {
			if (position == 7) {
				holder.iv.setVisibility(View.GONE);
			}
		}
		return convertView;
	}
	
	private boolean lastVisible = true;

	private class MyClickListener implements View.OnClickListener{
		private int pos = 0;

		public MyClickListener(int pos) {
			this.pos = pos;
		}

		@SuppressWarnings("deprecation")
		@Override
		public void onClick(View v) {
			posClick = pos;
			//原图为空，则添加图片
			if ("null".equals(map.get(pos))) {
				// A new dialog on each tap; the listener treats item 0 as cancel, 1 as album and 2
				// as camera.
				dialog = new SelectPicDialog(context,R.style.MyDialogStyle);
				dialog.setSelectImgListener(new SelectPicDialog.SelectImgListener() {
					@Override
					public void oClick(int item) {
						switch (item) {
						case 0:
							dialog.dismiss();
							break;
						case 1:
							Intent intent = new Intent();
							intent.setAction(Intent.ACTION_PICK);
							intent.setType("image/*");
							context.startActivityForResult(intent, ALBUM_REQUEST);
							dialog.dismiss();
							break;
						case 2:
							File uploadFile = new File(uploadPath_camera);
							if (!uploadFile.exists()) {
									uploadFile.mkdirs();
							}
							// The random UUID name gives each capture its own file, so earlier
							// photos stay.
							File tempFile = new File(uploadFile, UUID.randomUUID().toString() + ".jpg");
							// Stored before launch because the camera result carries no path; a
							// later camera launch overwrites it.
							temp_path = tempFile.getAbsolutePath();
							Uri uri = Uri.fromFile(tempFile);
							Intent intent1 = new Intent("android.media.action.IMAGE_CAPTURE");
							// 指定调用相机拍照后照片的存储路径
							intent1.putExtra("camerasensortype", 2);
							intent1.putExtra("autofocus", true);
							intent1.putExtra("fullScreen", false);
							intent1.putExtra("showActionIcons", false);
							// With EXTRA_OUTPUT the camera writes the picture to this file URI.
							intent1.putExtra(MediaStore.EXTRA_OUTPUT, uri);
							context.startActivityForResult(intent1, CAMERA_REQUEST);
							dialog.dismiss();						
							break;
						default:
							break;
						}
					}
				});
				dialog.show();
			} else {
				ArrayList<String> listPath = new ArrayList<String>();
				// A one-element list goes out under "paths" with id 0; the returned "paths" list
				// is checked in onActivityResult.
				listPath.add(map.get(pos));
				Intent intent = new Intent(context,CameraDeleteActivity.class);
				intent.putStringArrayListExtra("paths",listPath);
				intent.putExtra("id",0);
				context.startActivityForResult(intent, DELETE_REQUEST);
			}
		}
	}

	/**
	 * 接收activity回调-用于刷新适配器
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Album and delete results come with a data Intent. The camera result, started with
		// EXTRA_OUTPUT, is handled in the else branch, with or without one.
		if (data != null && requestCode != CAMERA_REQUEST) {
			if (requestCode == ALBUM_REQUEST&&resultCode==Activity.RESULT_OK) {
				String uri = data.getData().toString();
				String path = "";
				Cursor cursor=null;
				if (uri.contains("file://")) {//通过文件路径选取图片
					//文件路径为  file:///mnt/sdcard/Pictures/xdsds.jpng
					path = uri.substring(7, uri.length());
				} else {//通过浏览文件选取图片或通过相机拍摄
					Uri selectedImage = data.getData();
					String[] filePathColumn = { MediaStore.Images.Media.DATA };
					// Asks the provider for the DATA column of the picked row; path stays "" when
					// no row comes back and becomes null when the column is absent.
					cursor = context.getContentResolver().query(selectedImage,filePathColumn, null, null, null);
					if (cursor != null && cursor.moveToFirst()) {
						int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
						path = columnIndex < 0 ? null : cursor.getString(columnIndex);
					}
				}
				// Only the content branch opens a cursor, so it is closed here after both
				// branches.
				if (cursor!=null) {
					cursor.close();
				}
				if (ValidateUtils.isEmpty(path)) { // no file behind the pick: the cell stays as it was
					return;
				}
				map.remove(Integer.valueOf(posClick));
				// notifyDataSetChanged rebinds, so the cell decodes the picked file.
				map.put(posClick, path);
				notifyDataSetChanged();
			}else if (requestCode==DELETE_REQUEST&& resultCode==Activity.RESULT_OK) {					
				List<String> paths = data.getStringArrayListExtra("paths");
				//已全部删除
				if (paths.size()==0) {
					//还原删除图片
					map.remove(Integer.valueOf(posClick));
					map.put(posClick, "null");
					// The placeholder is set on the grid child at index posClick instead of
					// rebinding, so that child must be the tapped cell's view.
					ImageView iv = (ImageView) gridView.getChildAt(posClick).findViewById(R.id.item_grida_image);
					iv.setImageResource(list.get(posClick));
				}				
			}
		}
		else {
			// A camera result counts when RESULT_OK arrives. temp_path then points at the file
			// the camera wrote.
			if (requestCode == CAMERA_REQUEST&& resultCode==Activity.RESULT_OK) {
				map.remove(Integer.valueOf(posClick));
				map.put(posClick, temp_path);
				// Rebinding makes getView decode the new photo for posClick.
				notifyDataSetChanged();
			}
		}
	}
	
	private class Holder{
		ImageView iv;
	}
	
	@SuppressLint("NewApi")
	public void setImageBitmap(final String path,final ImageView iv){
		// The Handler binds to the calling thread's Looper, the main thread from getView, so
		// handleMessage may update the ImageView.
		final Handler handler=new Handler(){
			@SuppressLint("NewApi")
			@Override
			public void handleMessage(Message msg) {
				Bitmap bitmap=(Bitmap) msg.obj;
				if (bitmap!=null&&iv!=null) {
					iv.setImageBitmap(bitmap);
				}
			}
		};
		new Thread() {
			@Override
			public void run() {
				// A missing file sends no message, leaving the view as it was; otherwise
				// MyBitmapUtils decodes it off the main thread with photo_width as both bounds.
				if (new File(path).exists()) {
					Bitmap bitmap=MyBitmapUtils.compressBitmapAndRotate(context, path,
							context.getResources().getDimension(R.dimen.photo_width),
							context.getResources().getDimension(R.dimen.photo_width));
					Message msg=new Message();
					msg.obj=bitmap;
					handler.sendMessage(msg);
				}
			};
		}.start();
	}
	
	//获取当前所有图片的路径
	public Map<Integer, String> getUrls(){
		// Returns the live map, not a copy.
		return map;
	}
	
	/*
	 * 删除单个文件-文件或文件夹
	 */
	public boolean deleteFile(String path){
		// Deletes depth first, children before their directory; child failures are ignored and
		// only the top entry's result is returned. A path that does not exist gives false.
		File file=new File(path);
		if (file.isFile()) {
			//删除单个文件
			return file.delete();
		}else if (file.isDirectory()) {
			//删除文件夹
			File[] fileList=file.listFiles();
			// listFiles returns null when the directory cannot be listed; the delete is then tried
			// directly.
			if (fileList==null||fileList.length==0) {
				return file.delete();
			}else {
				for (int i = 0; i < fileList.length; i++) {
					deleteFile(fileList[i].getAbsolutePath());
				}
				return file.delete();
			}
		}
		return false;
	}
	
	public void setLastVisible(boolean visible){
		lastVisible = visible;
		// getView shows or hides position 7 by the flag
		notifyDataSetChanged();
	}
}
