/*
 * Shows short toasts centered or at the bottom, with optional offsets; null or the text "null" is
 * replaced by an empty string first.
 */
package net.wr.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/*
 * 吐司的封装
 */
public class ToastUtils {
	//居中出现吐司
	public static void toastCenter(Context context ,String string){
		if (string == null || string.equals("null")) {
			string = "";
		}
		Toast toast = Toast.makeText(context, string, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	//底部出现吐司
	public static void toastBottom(Context context ,String string){
		if (string == null || string.equals("null")) {
			string = "";
		}
		Toast toast = Toast.makeText(context, string, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.BOTTOM, 0, 0);
		toast.show();
	}
	//底部出现吐司，带偏移
	public static void toastBottomOffset(Context context ,String string,int xOffset,int yOffset){
		if (string == null || string.equals("null")) {
			string = "";
		}
		Toast toast = Toast.makeText(context, string, Toast.LENGTH_SHORT);
		// With BOTTOM gravity, yOffset moves the toast up from the bottom edge, in pixels.
		toast.setGravity(Gravity.BOTTOM, xOffset, yOffset);
		toast.show();
	}
}
