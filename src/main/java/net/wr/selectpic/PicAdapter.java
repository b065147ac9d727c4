/*
 * Binds a grid of picture cells to a position-to-path map shared with the caller. A cell whose
 * value is the string "null" shows its placeholder drawable from list; any other value is read as
 * a file path and decoded on a background thread. Tapping an empty cell opens PicDialog, whose
 * camera choice captures into a new file under path + "camera/". Tapping a filled cell opens
 * CameraDeleteActivity. Both are started for a result on the Activity, which must pass results on
 * to onActivityResult; posClick and temp_path carry the tapped cell and the photo file until then.
 */
package net.wr.selectpic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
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

public class PicAdapter extends BaseAdapter{
	private LayoutInflater inflater;
	/**
	 * Placeholder drawable resource ids, one per cell; its size sets the cell count.
	 */
	private List<Integer> list;
	private PictureGridView gridView;
	private PicDialog dialog;
	private Activity context;
	private String uploadPath_camera = "";
	/**
	 * Absolute path of the file the latest camera launch was told to write, read back when the
	 * camera result arrives.
	 */
	private String temp_path = "";
	//删除图片回调码
	private final int DELETE_REQUEST = 1001;
	//拍照回调码
	private final int CAMERA_REQUEST = 1002;
	
	/**
	 * Position of the last tapped cell, -1 before any tap; onActivityResult applies its result to
	 * this position.
	 */
	private int posClick = -1;
	/**
	 * Replaced by the constructor's map, so changes here are seen by whoever passed it in; each
	 * position is expected to map to "null" or to a file path.
	 */
	private Map<Integer, String> map=new HashMap<Integer, String>();
	
	public PicAdapter(Activity context, PictureGridView gridView, Map<Integer, String> map,
			List<Integer> list,String path){
		this.context=context;
		this.gridView = gridView;
		this.inflater = context.getLayoutInflater();
		// No separator is inserted, so path should end with one: "base/" gives "base/camera/".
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
		// Returns the position itself, boxed, not the path stored for it.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		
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

		// A fresh listener on each bind ties the click to the position this recycled view now
		// shows.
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
			// Recorded before any launch so the later result lands on this cell.
			posClick = pos;
			if ("null".equals(map.get(pos))) {
				dialog = new PicDialog(context,R.style.MyDialogStyle);
				dialog.setImgListener(new PicDialog.ImgListener() {
					@Override
					public void oClick(int item) {
						// Item values match PicDialog.CANCEL (0) and PicDialog.CAMERA (1).
						switch (item) {
						case 0:
							dialog.dismiss();
							break;
						case 1:
							// mkdirs also creates missing parent directories; the random UUID name
							// gives each capture its own file.
							File uploadFile = new File(uploadPath_camera);
							if (!uploadFile.exists()) {
									uploadFile.mkdirs();
							}
							File tempFile = new File(uploadFile, UUID
									.randomUUID().toString() + ".jpg");
							// Kept here because the camera result carries no path; a later camera
							// launch replaces it.
							temp_path = tempFile.getAbsolutePath();
							Uri uri = Uri.fromFile(tempFile);
							Intent intent = new Intent(
									"android.media.action.IMAGE_CAPTURE");
							// 指定调用相机拍照后照片的存储路径
							intent.putExtra("camerasensortype", 2);
							intent.putExtra("autofocus", true);
							intent.putExtra("fullScreen", false);
							intent.putExtra("showActionIcons", false);
							intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
							context.startActivityForResult(intent, CAMERA_REQUEST);
							dialog.dismiss();						
							break;
						default:
							break;
						}
					}
				});
				dialog.show();
			} else {
				// A one-element list goes out under "paths" with id 0; the returned "paths" list
				// is read in onActivityResult.
				ArrayList<String> listPath = new ArrayList<String>();
				listPath.add(map.get(pos));
				Intent intent = new Intent(context,CameraDeleteActivity.class);
				intent.putStringArrayListExtra("paths",listPath);
				intent.putExtra("id",0);
				context.startActivityForResult(intent, DELETE_REQUEST);
			}
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The camera is started with EXTRA_OUTPUT, so its result may carry no data Intent. That is
		// why the camera branch is the else branch, with or without one.
		if (data != null && requestCode != CAMERA_REQUEST) {
			if (requestCode==DELETE_REQUEST&& resultCode==Activity.RESULT_OK) {					
				List<String> paths = data.getStringArrayListExtra("paths");
				//已全部删除
				if (paths.size()==0) {
					//还原删除图片
					map.remove(Integer.valueOf(posClick));
					map.put(posClick, "null");
					// The placeholder is set straight on the grid child at index posClick instead
					// of rebinding, so that child must be the tapped cell's view.
					ImageView iv = (ImageView) gridView.getChildAt(posClick).findViewById(R.id.item_grida_image);
					iv.setImageResource(list.get(posClick));
				}				
			}
		} else {
			if (requestCode == CAMERA_REQUEST&& resultCode==Activity.RESULT_OK) {
				map.remove(Integer.valueOf(posClick));
				// notifyDataSetChanged rebinds the cells, so getView loads the new file for
				// posClick.
				map.put(posClick, temp_path);
				notifyDataSetChanged();
			}
		}
	}
	
	private class Holder{
		ImageView iv;
	}
	
	@SuppressLint("NewApi")
	public void setImageBitmap(final String path,final ImageView iv){
		// The Handler binds to the calling thread's Looper, the main thread when called from
		// getView, so handleMessage may touch the ImageView.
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
				// When the file is missing, no message is sent and the view keeps what it showed.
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
		// only the top entry's delete result is returned. A path that does not exist gives false.
		File file=new File(path);
		if (file.isFile()) {
			//删除单个文件
			return file.delete();
		}else if (file.isDirectory()) {
			//删除文件夹
			File[] fileList=file.listFiles();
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
