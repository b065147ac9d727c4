package net.wr.jpush;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import net.wr.constants.Constants;

/**
 * @package net.wr.jpush
 * 极光推送开关：登录后以手机号为别名接收订单推送，退出后停止
 */
public class JPushUtils {
	/**
	 * 开启推送，别名为当前用户的手机号
	 */
	public static void acceptJPush(Context context) {
		JPushInterface.setAlias(context, Constants.user.getMobile());
		JPushInterface.resumePush(context);
	}

	/**
	 * 停止推送并清除别名
	 */
	public static void closeJPush(Context context) {
		JPushInterface.stopPush(context);
		JPushInterface.setAlias(context, "");
	}
}
