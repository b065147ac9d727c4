/*
 * Sends the tracking service's HTTP requests and routes their responses. The three public request
 * overloads set the request type according to the listener's class. The private request appends
 * the common parameters and starts an HttpRequestThread. That thread calls back into readStream
 * and dispatchResponse, which decodes the body and delivers it according to the type. protocolType
 * and the cached cuid are static and shared by every request.
 */
package com.baidu.trace.c;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.trace.OnEntityListener;
import com.baidu.trace.OnGeoFenceListener;
import com.baidu.trace.OnTrackListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.util.regex.Pattern;

/**
 * 请求处理类
 *
 *
 */
public final class RequestDispatcher {

    /**
     * https协议
     */
    public static int PROTOCOL_HTTPS = 1;

    /**
     * http协议
     */
    public static int PROTOCOL_HTTP = 0;

    /**
     * 当前使用的协议
     */
    public static int protocolType = 1;

    /**
     * Cached CommonParams.getCuid(context). Empty means it has not been fetched yet, so the fetch is retried on
     * each request until it returns a non-empty value.
     */
    private static String cuid = "";

    /**
     * 发起鹰眼track请求
     *
     * @param requestCode
     *        请求标识
     * @param baseUrl
     *        请求url
     * @param method
     *        http请求方法
     * @param params
     *        请求参数
     * @param listener
     *        轨迹请求采用OnTrackListener接口
     */
    public static void request(Context context, String baseUrl, String method,
            int requestCode, String params, OnTrackListener listener) {

        // Passes null in place of the listener, so the thread receives no listener for track
        // requests.
        request(context, "track", baseUrl, method, requestCode, params, null);
    }

    /**
     * 发起鹰眼entity请求
     *
     * @param requestCode
     *        请求标识
     * @param baseUrl
     *        请求url
     * @param method
     *        http请求方法
     * @param params
     *        请求参数
     * @param listener
     *        实体请求采用OnEntityListener接口
     */
    public static void request(Context context, String baseUrl, String method,
            int requestCode, String params, OnEntityListener listener) {

        // Only the entity overload passes its listener on, so only entity results reach caller
        // code.
        request(context, "entity", baseUrl, method, requestCode, params, listener);
    }

    /**
     * 发起地理围栏geofence请求
     *
     * @param requestCode
     *        请求标识
     * @param baseUrl
     *        请求url
     * @param method
     *        http请求方法
     * @param params
     *        请求参数
     * @param listener
     *        地理围栏请求采用OnGeoFenceListener接口
     */
    public static void request(Context context, String baseUrl, String method,
            int requestCode, String params, OnGeoFenceListener listener) {

        // As with track, the listener is replaced by null.
        request(context, "geofence", baseUrl, method, requestCode, params, null);
    }

    /**
     * 发起请求
     *
     * @param requestType
     *        请求类型
     * @param requestCode
     *        请求标识
     * @param baseUrl
     *        请求url
     * @param method
     *        请求方法
     * @param params
     *        请求参数
     * @param listener
     *        请求监听器
     */
    private static void request(Context context, String requestType, String baseUrl, String method, int requestCode,
            String params, Object listener) {

        // params must be non-null, and it should already hold a pair because the common fields
        // start with '&'. For example, "a=1" becomes "a=1&os=..&sdk_version=..&cuid=..&pcn=..".
        StringBuffer stringBuffer = new StringBuffer(params);

        // 操作系统type：andriod、ios等
        stringBuffer.append("&os").append("=").append(CommonParams.getOs());

        // sdk 版本
        stringBuffer.append("&sdk_version").append("=").append(CommonParams.getSdkVersion());

        // getCuid never returns null, so the cache always holds a string. While it is empty, every
        // call queries Settings again.
        if(TextUtils.isEmpty(cuid)) {
            cuid = CommonParams.getCuid(context);
        }

        stringBuffer.append("&cuid").append("=").append(cuid);

        stringBuffer.append("&pcn").append("=").append(CommonParams.getPackageName(context));

        String httpParams = stringBuffer.toString();

        // Each request gets a new thread, so requests are not queued and two calls may complete in
        // either order.
        HttpRequestThread httpRequestThread = new HttpRequestThread();
        httpRequestThread.requestType = requestType;
        httpRequestThread.requestCode = requestCode;
        httpRequestThread.baseUrl = baseUrl;
        httpRequestThread.method = method;
        httpRequestThread.params = httpParams;
        httpRequestThread.listener = listener;

        // Each request runs on a new thread, so results arrive on that thread and not on the
        // caller's.
        httpRequestThread.start();
    }

    /**
     * 按请求类型分发响应内容
     *
     * @param response
     *        响应内容
     * @param requestType
     *        请求类型
     * @param requestCode
     *        请求标识
     * @param listener
     *        请求监听器
     */
    static void dispatchResponse(String response, String requestType, int requestCode, Object listener) {
        // Geofence bodies are URL-decoded, while entity and track bodies go through decodeUnicode
        // for backslash-u escapes.
        if ("geofence".equals(requestType)) {
            try {
                // URLDecoder turns '+' into a space and %XX sequences into bytes. A malformed %
                // sequence throws and is reported as code 0 with a parse-failure message.
                com.baidu.trace.TraceLog.geoFenceResult(requestCode, URLDecoder.decode(response, "UTF-8"));
            } catch (Exception ex) {
                com.baidu.trace.TraceLog.geoFenceResult(0, "请求响应解析失败");
            }
        } else if ("entity".equals(requestType)) {
            try {
                // Any exception here, including one thrown from inside EntityResult.deliver, leads
                // to a second deliver with code 0.
                com.baidu.trace.EntityResult.deliver(requestCode, decodeUnicode(response), (OnEntityListener) listener);
            } catch (Exception ex) {
                com.baidu.trace.EntityResult.deliver(0, "请求响应解析失败", (OnEntityListener) listener);
            }
        } else if ("track".equals(requestType)) {
            try {
                com.baidu.trace.TrackResult.deliver(requestCode, decodeUnicode(response));
            } catch (Exception ex) {
                com.baidu.trace.TrackResult.deliver(0, "请求响应解析失败");
            }
        }
    }

    /**
     * 读取InputStream的全部内容，逐行拼接（不含换行符）
     */
    static String readStream(InputStream inputStream) {

        // The result starts empty, so a body with no lines gives an empty string, which run treats
        // as success.
        String result = "";
        String line = "";

        if (inputStream == null) {
            return result;
        }

        BufferedReader reader = new BufferedReader(new InputStreamReader(
                inputStream));

        try {
            // readLine drops both \n and \r\n endings, so "a", newline, "b" becomes "ab". The
            // reader decodes with the platform default charset.
            while ((line = reader.readLine()) != null) {
                result += line;
            }
        } catch (Exception e) {
            // a body cut short is no response
            result = null;
        } finally {
            try {
                // Closing the reader also closes the connection's input stream, which readResponse
                // then closes a second time.
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {

            }
        }
        return result;
    }

    /**
     * 对包含\\uxxx格式的String unicode 解码
     *
     * @param theString
     *        包含\\uxxx格式的String
     * @return 标准的String
     */
    static String decodeUnicode(String theString) {
        // Both null and empty input give an empty string.
        if (TextUtils.isEmpty(theString)) {
            return "";
        }

        char aChar;
        int len = theString.length();
        StringBuilder sb = new StringBuilder("");
        for (int i = 0; i < len; i++) {
            aChar = theString.charAt(i);

            // A backslash as the last character fails this test and is copied unchanged by the
            // else branch.
            if (aChar == '\\' && i < (len - 1)) {
                aChar = theString.charAt(++i);

                // Four chars must follow the 'u', which means i must be at most len-5.
                if (aChar == 'u' && i <= (len - 5)) {
                    // 读取16进制的4位数字，u7684=的
                    String xxxx = theString.substring(i + 1, i + 5);
                    // Example: for a backslash followed by u0041, the digits "0041" parse to 65
                    // and 'A' is appended.
                    if (HEX_DIGITS.matcher(xxxx).find()) {
                        // The cast keeps one UTF-16 unit, so a character outside the BMP needs two
                        // consecutive escapes, one per surrogate.
                        sb.append((char) Integer.parseInt(xxxx, 16));
                        // Skips the four hex digits. The loop's i++ then moves past the last one.
                        i += 4;
                        
                        continue;
                    }
                }
                // When the escape is not a valid backslash-u sequence, the backslash and the next
                // char are kept. A backslash-u with fewer than four chars after it at the end
                // stays unchanged. A doubled backslash is copied as a pair, so a u after it is not
                // decoded.
                sb.append('\\').append(aChar);
            } else {
                sb.append(aChar);
            }
        }
        return sb.toString();
    }

    /**
     * The input is always four chars, so find() here amounts to a full match.
     */
    private static final Pattern HEX_DIGITS = Pattern
            .compile("[0-9A-Fa-f]{4}");
}
