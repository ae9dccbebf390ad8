/*
 * Creates FileDownloader connections after passing each URL through ServerInterceptor.rewrite, so
 * downloads follow the same app.server redirect as OkHttp requests.
 */
package com.obtemex.utils.net;

import com.liulishuo.filedownloader.connection.FileDownloadConnection;
import com.liulishuo.filedownloader.connection.FileDownloadUrlConnection;

import java.io.IOException;

import okhttp3.HttpUrl;

/**
 * description：FileDownloader 的连接工厂，与 ServerInterceptor 同样遵循 app.server 设置：
 * .example 主机的下载改发到该地址，path 与 query 不变；未设置时 URL 原样发出。
 */
public class ServerConnectionCreator extends FileDownloadUrlConnection.Creator {

    public ServerConnectionCreator(FileDownloadUrlConnection.Configuration configuration) {
        super(configuration);
    }

    @Override
    public FileDownloadConnection create(String url) throws IOException {
        HttpUrl parsed = HttpUrl.parse(url);
        // Text that HttpUrl cannot parse, such as a non-http scheme, is passed on unchanged.
        return super.create(parsed == null ? url : ServerInterceptor.rewrite(parsed).toString());
    }
}
