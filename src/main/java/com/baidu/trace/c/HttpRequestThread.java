/*
 * Carries out one HTTP request that RequestDispatcher has set up. run builds the URL from the
 * method and params, and opens an HTTPS or HTTP connection according to
 * RequestDispatcher.protocolType. It then sets the method and timeouts, sends any body and reads
 * the whole response. Any failure along the way leaves the response null, and run reports that
 * under the request type with code 0. A non-null response goes to
 * RequestDispatcher.dispatchResponse together with the request code. The fields must be set before
 * start, because run reads them on the new thread.
 */
package com.baidu.trace.c;

import com.baidu.trace.OnEntityListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * http请求类
 *
 *
 */
final class HttpRequestThread extends Thread {
    /**
     * Filled in by RequestDispatcher before start(): request type, request code, base url, HTTP method, encoded
     * params and listener.
     */
    String requestType;
    int requestCode;
    String baseUrl;
    String method;
    String params;
    /**
     * Only the entity failure path and dispatchResponse's entity path cast this to
     * OnEntityListener; track and geofence ignore it.
     */
    Object listener;

    /**
     * 构造url
     *
     * @return URL url 地址
     */
    private URL buildUrl() {

        // GET carries the params in the query string and POST carries them in the body. Any other
        // method gives null, and run then reports failure.
        URL targetURL = null;

        try {
            if ("GET".equals(this.method)) {
                // The params are appended as given. For example, base B with params
                // "a=1&os=android" gives "B?a=1&os=android".
                targetURL = new URL(this.baseUrl + "?" + this.params);
            } else if ("POST".equals(this.method)) {
                targetURL = new URL(this.baseUrl);
            }
        } catch (MalformedURLException ex) {
            // A malformed URL is only logged. The null return makes run skip the connection
            // entirely.
            com.baidu.trace.TraceLog.error("creates a new URL instance failed");
        }

        return targetURL;
    }

    /**
     * 配置 HttpURLConnection
     *
     * @param urlConnection HttpURLConnection
     *
     * @return boolean 配置成功返回true，否则返回false
     */
    private boolean configure(HttpURLConnection urlConnection) {

        boolean result = true;

        try {
            // setRequestMethod throws ProtocolException, a subclass of IOException, for a method
            // it does not accept. Then false is returned and no request is made.
            urlConnection.setRequestMethod(this.method);
            // 10 s to connect and 15 s for each read.
            urlConnection.setConnectTimeout(10000);
            urlConnection.setReadTimeout(15000);
        } catch (IOException ex) {
            com.baidu.trace.TraceLog.error("init HttpURLConnection  failed");
            result = false;
        }

        return result;
    }

    /**
     * 解析响应报文
     *
     * @param urlConnection HttpURLConnection
     *
     * @return String 返回解析的内容
     */
    private String readResponse(HttpURLConnection urlConnection) {

        // Returns null on an exception or a GET with a non-200 status, which run reports as
        // failure.
        String responseString = null;
        InputStream input = null;

        try {
            input = null;
            if (urlConnection instanceof HttpURLConnection) {
                if ("GET".equals(this.method)) {
                    // For GET, only status 200 yields a body. Any other status leaves input null,
                    // so the response stays null and run reports failure.
                    if (urlConnection.getResponseCode() == 200) {
                        input = urlConnection.getInputStream();
                    }
                } else if ("POST".equals(this.method)) {
                    // Output must be enabled before getOutputStream, which sends the request.
                    urlConnection.setDoOutput(true);
                    OutputStream os = urlConnection.getOutputStream();
                    // getBytes uses the platform default charset, which is UTF-8 on Android.
                    os.write(this.params.getBytes());
                    os.flush();
                    os.close();

                    // POST reads the body without checking the status. An error status makes
                    // getInputStream throw an IOException, which is caught below and leaves the
                    // response null.
                    input = urlConnection.getInputStream();
                }
            } else if (urlConnection instanceof HttpsURLConnection) {// https
                // post和get两种请求方式
                if ("POST".equals(this.method)) {
                    byte[] postData = this.params.getBytes();
                    urlConnection.setRequestProperty("Content-Type",
                            "application/x-www-form-urlencoded;charset=UTF-8");
                    urlConnection.setRequestProperty("Content-Length",
                            String.valueOf(postData.length));
                    urlConnection.setRequestMethod(this.method);
                    urlConnection.setDoOutput(true);
                    urlConnection.setDoInput(true);
                    OutputStream os = urlConnection.getOutputStream();
                    os.write(postData);
                    os.flush();
                    os.close();

                    input = urlConnection.getInputStream();
                } else if ("GET".equals(this.method)) {
                    urlConnection.setRequestProperty("Content-Type",
                            "application/x-www-form-urlencoded;charset=UTF-8");
                    urlConnection.setRequestMethod(this.method);

                    // As in the plain branch, a GET with any status other than 200 leaves input
                    // null.
                    if (urlConnection.getResponseCode() == 200) {
                        input = urlConnection.getInputStream();
                    }
                }
            }

            if (input != null) {
                // readStream joins the lines without line breaks and returns null if reading fails
                // partway through.
                responseString = RequestDispatcher.readStream(input);
            }

        } catch (Exception ex) {
            com.baidu.trace.TraceLog.error("parse https or http response failed");
        } finally {
            // The input is closed even when reading failed.
            if (input != null) {
                try {
                    input.close();
                } catch (IOException ex) {
                }
            }
        }

        return responseString;
    }

    @Override
    public final void run() {

        // Stays null on any failure before or during the exchange, and that selects the failure
        // report below.
        String responseString = null;

        try {
            // RequestDispatcher.protocolType selects the protocol: 1 opens HTTPS and 0 opens plain HTTP. Any other value
            // sends nothing and reports failure. With 1 the url must be https, or the cast throws
            // and failure is reported.
            if (RequestDispatcher.PROTOCOL_HTTPS == RequestDispatcher.protocolType) {
                URL url = buildUrl();

                if (url != null) {
                    HttpsURLConnection conn = (HttpsURLConnection) url
                            .openConnection();
                    // If configuration fails, reading is skipped and responseString stays null.
                    if (configure(conn)) {
                        responseString = readResponse(conn);
                    }
                }

            } else if (RequestDispatcher.protocolType == RequestDispatcher.PROTOCOL_HTTP) {
                URL url = buildUrl();
                if (url != null) {
                    HttpURLConnection urlConnection = (HttpURLConnection) url
                            .openConnection();

                    if (configure(urlConnection)) {
                        responseString = readResponse(urlConnection);
                    }
                }
            }

        } catch (Exception ex) {
            // Logs once for any exception thrown while opening or casting the connection. The
            // failure itself is reported below, because responseString is still null.
            com.baidu.trace.TraceLog.error("open https or http connection failed");
        }

        // null means no usable response. Failure is reported under the listener for the request
        // type.
        if (responseString == null) {
            // Failure is always reported with code 0, while a success carries the request code. A
            // request type other than these three reports nothing.
            if ("geofence".equals(this.requestType)) {
                com.baidu.trace.TraceLog.geoFenceResult(0, "请求失败");
            } else if ("entity".equals(this.requestType)) {
                // Only entity failures reach a listener. Geofence and track failures are only
                // logged.
                com.baidu.trace.EntityResult.deliver(0, "请求失败",
                        (OnEntityListener) this.listener);
            } else if ("track".equals(this.requestType)) {
                com.baidu.trace.TrackResult.deliver(0, "请求失败");
            }

        } else {
            // Success path, including an empty body, which goes through per-type parsing.
            RequestDispatcher.dispatchResponse(responseString, this.requestType, this.requestCode, this.listener);
        }
    }
}
