/*
 * Downloads a file over HTTP into a local directory and reports progress in whole kilobytes to a
 * downhandler. getLength asks the server once for the content length and caches it as kilobytes,
 * rounded up. down2sd streams the body into dir/name in 4 KB reads and calls setSize with each
 * newly begun kilobyte. It calls setResult with processing first, then with canceled or
 * successful.
 */
package com.dalvonor.kuaishua.menu.reader.bluetooth;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 固件下载：HTTP 下载到指定目录，进度以 KB 为单位通过 downhandler 回报
 */
public class FwDownload {

    private String url;
    /**
     * -1 means not fetched yet; any result of getLength, including 0, is cached, so the server is
     * asked only once per instance.
     */
    private int length = -1;

    public FwDownload(String url) {
        this.url = url;
    }

    /**
     * 文件大小(KB)，文件不存在时为 0；网络不通时抛出 RuntimeException
     */
    public int getLength() {
        if (length < 0) {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(10000);
                // A non-200 reply counts as 0 bytes; an unknown length of -1 gives (-1+1023)/1024
                // = 0, and 5000 bytes give (5000+1023)/1024 = 5.
                int size = conn.getResponseCode() == HttpURLConnection.HTTP_OK ? conn.getContentLength() : 0;
                conn.disconnect();
                length = (size + 1023) / 1024;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return length;
    }

    /**
     * 下载到 dir/name；线程被中断时删除已下载部分并回报取消
     */
    public void down2sd(String dir, String name, downhandler handler) throws Exception {
        handler.setResult(FwUpgradeActivity.State.S_DOWNLOAD_PROCESSING);
        new File(dir).mkdirs();
        File file = new File(dir, name);
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        InputStream in = conn.getInputStream();
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            byte[] buffer = new byte[4096];
            int total = 0, kb = 0, n;
            while ((n = in.read(buffer)) != -1) {
                if (Thread.interrupted()) {
                    out.close();
                    file.delete();
                    handler.setResult(FwUpgradeActivity.State.S_DOWNLOAD_CANCELED);
                    return;
                }
                out.write(buffer, 0, n);
                total += n;
                // Reports only the growth in started kilobytes: after reads of 4096 and 1000
                // bytes, kb goes 4 then 5, so setSize gets 4 and then 1, summing to
                // ceil(total/1024).
                if ((total + 1023) / 1024 > kb) {
                    handler.setSize((total + 1023) / 1024 - kb);
                    kb = (total + 1023) / 1024;
                }
            }
        } finally {
            in.close();
            if (out != null)
                out.close();
            conn.disconnect();
        }
        handler.setResult(FwUpgradeActivity.State.S_DOWNLOAD_SUCCESSFUL);
    }

    public abstract class downhandler {
        public abstract void setSize(int size);

        public abstract void setResult(int result);
    }
}
