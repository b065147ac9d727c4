package net.wr.activity.me;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间戳的格式化
 */
public class TestDate {

	/**
	 * @param cc_time 服务器给的时间戳（秒）
	 * @return yyyy-MM-dd HH:mm
	 */
	public static String getStrTime(String cc_time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return sdf.format(new Date(Long.valueOf(cc_time) * 1000L));
	}
}
