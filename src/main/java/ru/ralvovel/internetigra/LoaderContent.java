/*
 * Single shared HTTPS client for the app, covering GET requests that return page text, image
 * downloads, a form POST of test results, and a network check. GET and image requests use
 * HttpsURLConnection with a 10-second connect timeout, while sendData uses an Apache HttpClient
 * built by getNewHttpClient around MySSLSocketFactory. Shared fields keep outcomes: result holds
 * the last text or FAIL_CONNECT, and cookie holds the Set-Cookie values from the latest loader
 * call, read back through getResult and getCookie.
 */
package ru.ralvovel.internetigra;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

import ru.ralvovel.internetigra.DataForTest.ApiApp;

public class LoaderContent {

    /**
     * Sentinel that loader returns and stores in result on any failure, letting callers tell a
     * failed request apart from page text.
     */
    public static final String FAIL_CONNECT = "NO_CONNECT";

    private static final LoaderContent loaderContent = new LoaderContent();
    private String result = "";
    private String cookie;

    public static LoaderContent getInstance() {
        return loaderContent;
    }

    /**
     * Follows 301 and 302 redirects itself, looping with each Location header as the new path
     * until a 200 or another status arrives. Operation 1 captures the response cookies, operation
     * 2 sends the stored authentication cookie, and other values do neither. Returns the body text
     * or FAIL_CONNECT and stores the same value in result.
     */
    public String loader(String path, int operation) {
        cookie = "";
        try {
            while (true) {
                HttpsURLConnection connection = (HttpsURLConnection) new URL(path).openConnection();
                // With automatic following off, 3xx responses reach the code below, and each hop
                // is a fresh connection that gets the operation 2 cookie again.
                connection.setInstanceFollowRedirects(false);
                connection.setRequestMethod("GET");
                connection.setConnectTimeout(1000 * 10);
                if (operation == 2) {
                    connection.addRequestProperty("cookie", ApiApp.cookieAuth);
                }
                // The stream is opened before the status is read; in HttpURLConnection a status of
                // 400 or above makes getInputStream throw, so such responses end in the
                // IOException branch.
                BufferedReader br = new BufferedReader(new InputStreamReader(
                        connection.getInputStream(), "UTF-8"));
                int code = connection.getResponseCode();
                if (code == 302 || code == 301) {
                    // The Location value is reused as sent; it is already a URL.
                    br.close();
                    path = connection.getHeaderField("Location");
                } else if (code == 200) {
                    if(operation == 1) {
                        Map<String, List<String>> map = connection.getHeaderFields();
                        for (Map.Entry<String, List<String>> entry : map.entrySet()) {
                            if (entry.getKey() != null && entry.getKey().equalsIgnoreCase("Set-Cookie")) {
                                // Each Set-Cookie value is appended with a semicolon, so values
                                // a=1 and b=2 give a=1;b=2; and the trim below leaves a=1;b=2.
                                for (String item : entry.getValue()) cookie += item+";";
                            }
                        }
                        // drop the trailing separator
                        if (!cookie.isEmpty()) cookie = cookie.substring(0, cookie.length() - 1);
                    }
                    result = convertToText(br);
                    br.close();
                    return result;
                } else {
                    br.close();
                    result = FAIL_CONNECT;
                    return FAIL_CONNECT;
                }
            }
        } catch (MalformedURLException e) {
            // Malformed URLs and I/O failures, including timeouts and error statuses, all collapse
            // to FAIL_CONNECT with no detail kept.
            result = FAIL_CONNECT;
        } catch (IOException t) {
            result = FAIL_CONNECT;
        }
        return result;
    }

    /**
     * Downloads and decodes an image in one step and returns null when the request fails or the
     * bytes cannot be decoded; a request failure also sets result to FAIL_CONNECT.
     */
    public Bitmap loaderPic(String path) {
        InputStream inputStream = null;
        Bitmap bitmap = null;
        try {
            HttpsURLConnection connection = (HttpsURLConnection) new URL(path).openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(1000 * 10);
            inputStream = connection.getInputStream();
            bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
        } catch (MalformedURLException e) {
            result = FAIL_CONNECT;
        } catch (IOException t) {
            result = FAIL_CONNECT;
        }
        return bitmap;
    }


    /**
     * Returns the open response stream unread, so the caller owns it and must close it; returns
     * null on failure, with result set to FAIL_CONNECT.
     */
    public InputStream loaderPicStream(String path) {
        InputStream inputStream = null;
        try {
            HttpsURLConnection connection = (HttpsURLConnection) new URL(path).openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(1000 * 10);
            inputStream = connection.getInputStream();
            return inputStream;
        } catch (MalformedURLException e) {
            result = FAIL_CONNECT;
        } catch (IOException t) {
            result = FAIL_CONNECT;
        }
        return null;
    }

    /**
     * POSTs the four fields as a UTF-8 form body with the authentication cookie and returns the
     * response text. The local result shadows the field, so this call never changes getResult, and
     * any caught exception yields an empty string.
     */
    public String sendData(String url, String sessionId, String testId, String bonusResult, String key) {
        String result = "";
        // Создаем новый HttpClient и Post заголовок
        try {
            HttpClient httpclient = getNewHttpClient();
            HttpPost httppost = new HttpPost(url);

            // Добавляем данные
            List<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair("statisticsId", sessionId));
            nameValuePairs.add(new BasicNameValuePair("testId", testId));
            nameValuePairs.add(new BasicNameValuePair("bonusResult", bonusResult));
            nameValuePairs.add(new BasicNameValuePair("key", key));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
            httppost.addHeader("Cookie", ApiApp.cookieAuth);

            // Выполняем HTTP Post запрос
            HttpResponse response = httpclient.execute(httppost);
            BufferedReader br = new BufferedReader(new InputStreamReader(
                    response.getEntity().getContent()));
            result = convertToText(br);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Builds a client that uses MySSLSocketFactory for https on port 443 and plain sockets for
     * http on port 80, behind a thread-safe connection manager set to HTTP/1.1 and UTF-8. The key
     * store is loaded empty, and any exception during setup falls back to a plain
     * DefaultHttpClient.
     */
    public HttpClient getNewHttpClient() {
        try {
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            trustStore.load(null, null);

            SSLSocketFactory sf = new MySSLSocketFactory(trustStore);
            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", sf, 443));

            ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);

            return new DefaultHttpClient(ccm, params);
        } catch (Exception e) {
            return new DefaultHttpClient();
        }
    }

    public boolean isInternet(){
        ConnectivityManager cm = (ConnectivityManager)App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Reads to the end of the stream and joins lines with their terminators removed, so a body
     * with the lines a and b comes back as ab.
     */
    private String convertToText (BufferedReader br) throws IOException {
        StringBuilder sb = new StringBuilder();
        String out;
        while ((out = br.readLine()) != null) sb.append(out);
        return sb.toString();
    }

    public String getResult() {
        return result;
    }

    public String getCookie() {
        return cookie;
    }
}
