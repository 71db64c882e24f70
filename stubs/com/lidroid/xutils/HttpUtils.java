// Small replacement of the outside xUtils 2 library, written from the app's callers: sends a request
// with HttpURLConnection (so the JVM's http.proxyHost/http.proxyPort apply) on a worker thread and
// reports to the callback on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {

    private static final int TIMEOUT = 15000;

    /**
     * Returns nothing, where the library returns an HttpHandler that can cancel the request.
     */
    public void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
                     final RequestCallBack<String> callBack) {
        final Handler main = new Handler(Looper.getMainLooper());
        callBack.onStart();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body = null;
                HttpException error = null;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod(method.name());
                    conn.setConnectTimeout(TIMEOUT);
                    conn.setReadTimeout(TIMEOUT);
                    // Upload and download progress each come as a single call, with current equal
                    // to total, once the transfer is done; the library reports progress in steps.
                    main.post(loading(callBack, params.writeTo(conn), true));
                    int code = conn.getResponseCode();
                    if (code >= 300) {
                        throw new HttpException("HTTP " + code + " " + conn.getResponseMessage(), null);
                    }
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    InputStream in = conn.getInputStream();
                    try {
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            bytes.write(buffer, 0, n);
                        }
                    } finally {
                        in.close();
                    }
                    main.post(loading(callBack, bytes.size(), false));
                    body = bytes.toString("UTF-8");
                } catch (HttpException e) {
                    error = e;
                } catch (Exception e) {
                    error = new HttpException(e.getMessage(), e);
                }
                final String result = body;
                final HttpException failure = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (failure == null) {
                            callBack.onSuccess(new ResponseInfo<String>(result));
                        } else {
                            callBack.onFailure(failure, failure.getMessage());
                        }
                    }
                });
            }
        }).start();
    }

    private static Runnable loading(final RequestCallBack<String> callBack, final long size, final boolean isUploading) {
        return new Runnable() {
            @Override
            public void run() {
                callBack.onLoading(size, size, isUploading);
            }
        };
    }
}
