/*
 * Sends form and multipart POSTs through one lazily built OkHttpClient and delivers the results on
 * the main thread. post and upbyHandler build a Request, turning any builder exception into
 * onError, and pass it to send. send enqueues the request; its callback maps network failure, a
 * non-2xx status, an empty body or a parse failure to onError, and otherwise posts the bean to
 * onSuccess. Every delivery goes through runOnMain and its single shared Handler. For uploads,
 * ProgressBody reports percent as bytes are written.
 */
package com.obtemex.utils.net;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.obtemex.utils.JsonUtil;
import com.obtemex.utils.net.bean.BaseBean;
import com.obtemex.utils.net.callback.IHttpCallBack;
import com.obtemex.utils.net.callback.IUploadCallBack;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * description：网络请求。参数以表单 POST，响应 JSON 解析为 BaseBean（或给定的类），
 * 回调在主线程。网络、HTTP 状态或解析失败都走 onError，且参数不为 null；callback 可为 null。
 */
public class HttpUtils {
    private static final String TAG = "HttpUtils";
    /**
     * init() returns this one shared object. It has no fields of its own, so every caller uses the
     * same static client and handler.
     */
    private static final HttpUtils instance = new HttpUtils();
    /**
     * Both are created on first use under the class lock: client by getClient, handler by
     * runOnMain.
     */
    private static OkHttpClient client;
    private static Handler handler;

    public static HttpUtils init() {
        return instance;
    }

    /**
     * The one client of the app (requests and Glide's image loads), with the server setting.
     */
    public static synchronized OkHttpClient getClient() {
        // synchronized makes concurrent first calls build only one client, so API requests and
        // Glide share one interceptor chain and connection pool.
        if (client == null) {
            client = new OkHttpClient.Builder().addInterceptor(new ServerInterceptor()).build();
        }
        return client;
    }

    /**
     * Parses into BaseBean and sends no extra headers. As with every post, success is not checked,
     * so a body whose success is "false" still reaches onSuccess.
     */
    public void postbyHandler(String url, Map<String, String> params, IHttpCallBack<BaseBean> callBack) {
        post(url, params, null, BaseBean.class, callBack);
    }

    public <T> void postbyHandler(String url, Map<String, String> params, Class<T> clazz, IHttpCallBack<T> callBack) {
        post(url, params, null, clazz, callBack);
    }

    /**
     * Form POST with optional headers; every parsed body goes to onSuccess.
     */
    public <T> void post(String url, Map<String, String> params, Map<String, String> headers, Class<T> clazz, IHttpCallBack<T> callBack) {
        Request request;
        try {
            FormBody.Builder form = new FormBody.Builder();
            if (params != null) {
                for (Map.Entry<String, String> e : params.entrySet()) {
                    // Entries with a null key or value are skipped, so a null in the map never
                    // reaches the form builder.
                    if (e.getKey() != null && e.getValue() != null) {
                        form.add(e.getKey(), e.getValue());
                    }
                }
            }
            // A malformed or null URL makes url() throw a RuntimeException. The catch below
            // reports it through onError instead of throwing to the caller.
            Request.Builder builder = new Request.Builder().url(url).post(form.build());
            if (headers != null) {
                for (Map.Entry<String, String> e : headers.entrySet()) {
                    if (e.getKey() != null && e.getValue() != null) {
                        // header() replaces any earlier value, so each header name carries one
                        // value.
                        builder.header(e.getKey(), e.getValue());
                    }
                }
            }
            request = builder.build();
        } catch (RuntimeException e) {
            error(callBack, "请求地址或参数错误");
            return;
        }
        // needSuccess is false here, so every body that parses goes to onSuccess.
        send(request, clazz, callBack, false);
    }

    /**
     * Multipart POST of the file (part "file") and the extra fields, reporting 0..100 to
     * onProgress. A body whose success is not "true" goes to onError.
     */
    public <T> void upbyHandler(String url, File file, Map<String, String> params, Class<T> clazz, final IUploadCallBack<T> callBack) {
        Request request;
        try {
            MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
            if (params != null) {
                for (Map.Entry<String, String> e : params.entrySet()) {
                    if (e.getKey() != null && e.getValue() != null) {
                        body.addFormDataPart(e.getKey(), e.getValue());
                    }
                }
            }
            if (file != null) {
                // The file is sent as an octet-stream part named "file" under the file's own name.
                // A null file sends only the fields.
                body.addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), file));
            }
            // ProgressBody wraps the whole multipart body, so the percent counts field bytes and
            // boundaries as well as the file.
            request = new Request.Builder().url(url).post(new ProgressBody(body.build(), callBack)).build();
        } catch (RuntimeException e) {
            error(callBack, "上传参数错误");
            return;
        }
        // needSuccess is true, so a BaseBean whose success is not "true" is routed to onError in
        // send.
        send(request, clazz, callBack, true);
    }

    private <T> void send(Request request, final Class<T> clazz, final IHttpCallBack<T> callBack, final boolean needSuccess) {
        // enqueue runs the callbacks on OkHttp's dispatcher thread, so neither callback touches
        // callBack directly; both go through error or runOnMain.
        getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, request.url() + " " + e);
                error(callBack, "网络连接失败");
            }

            @Override
            public void onResponse(Call call, Response response) {
                final T bean;
                // try-with-resources closes the body on every path, including the early return for
                // a non-2xx status.
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        error(callBack, "服务器错误（" + response.code() + "）");
                        return;
                    }
                    // string() reads the whole body into memory.
                    String text = body == null ? "" : body.string();
                    // Blank text skips parsing and yields null, which the check below reports as a
                    // parse failure.
                    bean = text.trim().isEmpty() ? null : JsonUtil.toBean(text, clazz);
                } catch (Exception e) {
                    Log.e(TAG, request.url() + " " + e);
                    error(callBack, "数据解析失败");
                    return;
                }
                if (bean == null) {
                    error(callBack, "数据解析失败");
                    return;
                }
                // bean is final and assigned on every path that reaches here, so the lambda can
                // capture it.
                runOnMain(() -> {
                    if (callBack == null) {
                        return;
                    }
                    // Only uploads check success, and only when the target class is BaseBean or a
                    // subclass. The same body with success "false" goes to onError from
                    // upbyHandler but to onSuccess from post.
                    if (needSuccess && bean instanceof BaseBean && !"true".equals(((BaseBean) bean).success)) {
                        callBack.onError((BaseBean) bean);
                        return;
                    }
                    // An exception thrown inside onSuccess is logged and followed by onError with
                    // a generic message. The same callback can therefore see a partly run
                    // onSuccess and then onError.
                    try {
                        callBack.onSuccess(bean);
                    } catch (Exception e) {
                        Log.e(TAG, "onSuccess " + e);
                        callBack.onError(new BaseBean("数据解析失败", "false"));
                    }
                });
            }
        });
    }

    /**
     * Every error is a BaseBean with success "false". The null check on callBack runs later, on
     * the main thread.
     */
    private static void error(final IHttpCallBack<?> callBack, final String message) {
        runOnMain(() -> {
            if (callBack != null) {
                callBack.onError(new BaseBean(message, "false"));
            }
        });
    }

    /**
     * Called from both the dispatcher and the main thread, hence synchronized. The Runnable is
     * always posted, even from the main thread, so it runs on a later pass of the main loop.
     */
    private static synchronized void runOnMain(Runnable r) {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.post(r);
    }

    /**
     * Counts the bytes written and reports each new whole percent on the main thread.
     */
    private static class ProgressBody extends RequestBody {
        private final RequestBody delegate;
        private final IUploadCallBack<?> callBack;

        ProgressBody(RequestBody delegate, IUploadCallBack<?> callBack) {
            this.delegate = delegate;
            this.callBack = callBack;
        }

        @Override
        public MediaType contentType() {
            return delegate.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return delegate.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            // total is -1 when the length is unknown, and the percent then stays 0.
            final long total = contentLength();
            // Each write goes through to the real sink first and is then counted.
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                long written;
                int last = -1;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    written += byteCount;
                    // For example, with total 2000, a running count of 500 gives 25. A later count
                    // of 510 is still 25, so no new report is posted.
                    final int percent = total > 0 ? (int) (written * 100 / total) : 0;
                    // last starts at -1, so the first write always reports, even at 0 percent.
                    if (percent != last && callBack != null) {
                        last = percent;
                        runOnMain(() -> callBack.onProgress(percent));
                    }
                }
            });
            delegate.writeTo(counting);
            // Without this flush, the last bytes would stay in the counting buffer and neither the
            // tail of the body nor the final 100 would go out.
            counting.flush();
        }
    }
}
