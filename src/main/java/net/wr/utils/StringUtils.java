/*
 * Null-tolerant string helpers: one removes a separator from a string, the others parse text into
 * float, int or long. Null, empty text and the text "null" become 0, or an empty string for
 * spliteString; parse failures are logged and also give 0.
 */
package net.wr.utils;

import android.widget.TextView;

import java.math.BigDecimal;

/**
 * @FileName: StringUtils.java
 */
//项目中涉及到字符串操作的文件类
public class StringUtils {
	//根据指定符分割字符串的方法
	public static String spliteString(String str,String reg){
		if(str == null || str.equals("null"))
		{
			return "";
		}
		else
		{
			 StringBuffer sb =new StringBuffer("");  
			 // split treats reg as a regular expression: splitting "1,234,567" on "," and joining
			 // gives "1234567".
			 String[] bufs = str.split(reg);
			 if(bufs!=null){
				 for (String buf :bufs){
					sb.append(buf);
				}
			 } 
			return sb.toString();
		}
	}
	
	//字符串转换float(BigDecimal四舍五入)
	public static float stringToFloat(String str,int scale) {
		if(str == null || str.equals("") || str.equals("null"))
			return 0;
		float temp = 0f;
		try {
			// Parses to double, then rounds half up at the given scale with BigDecimal before
			// narrowing to float: "1.25" with scale 1 gives 1.3.
			temp = new BigDecimal(Double.parseDouble(str)).setScale(scale, BigDecimal.ROUND_HALF_UP).floatValue(); 
		} catch (Exception e) {
			e.printStackTrace();
		}
		return temp;
	}
	
	//重载文本框值类型转换
	public static float stringToFloat(TextView edt,int scale){
		float temp = 0f;
		if(edt == null || edt.getText()==null || edt.getText().toString()==null)
			return temp;
		String str = edt.getText().toString();
		if(str == null || str.equals("") || str.equals("null"))
			return temp;
		try {
			temp = new BigDecimal(Double.parseDouble(str)).setScale(scale, BigDecimal.ROUND_HALF_UP).floatValue();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return temp;
	}

	//字符串转换int
	public static int stringToInt(String str,int round_half_up) {
		if(str == null || str.equals("") || str.equals("null"))
			return 0;
		int temp = 0;
		try {
			if(round_half_up==1){
				float f = Float.parseFloat(str);
				// Math.round on a float rounds half up, so "2.5" gives 3 and "-2.5" gives -2. Any
				// other mode value truncates toward zero, so "2.9" gives 2.
				temp = Math.round(f);
			}else{
				temp = (int)Float.parseFloat(str);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return temp;
	}

	//字符串转换long
	public static long stringToLong(String str,int round_half_up) {
		if(str == null || str.equals("") || str.equals("null"))
			return 0;
		long temp = 0;
		try {
			// Same rule as stringToInt, through double, so that long values such as millisecond
			// timestamps keep their digits.
			if(round_half_up==1){
				double f = Double.parseDouble(str);
				temp = Math.round(f);
			}else{
				temp = (long)Double.parseDouble(str);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return temp;
	}
}
