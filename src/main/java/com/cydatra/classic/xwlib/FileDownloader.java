/*
 * Downloads a URL into a file through HttpUtil's shared client. It streams the body in 8 KB
 * chunks, so the whole body never sits in memory.
 */
package com.cydatra.classic.xwlib;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import okhttp3.Request;
import okhttp3.Response;

/**
 * URL 의 내용을 파일로 저장
 */
public class FileDownloader {
    /**
     * False on any failure; a partly written file is removed.
     */
    public static boolean download(String url, String path) {
        File file = new File(path);
        try {
            Response response = HttpUtil.client.newCall(new Request.Builder().url(url).build()).execute();
            // A non-success status returns before the file is opened, so a file already at path is
            // left as it was.
            if (!response.isSuccessful()) {
                response.close();
                return false;
            }
            // Creates missing parent directories. If that fails, FileOutputStream throws and the
            // catch handles it.
            file.getParentFile().mkdirs();
            InputStream in = response.body().byteStream();
            FileOutputStream out = new FileOutputStream(file);
            byte[] buf = new byte[8192];
            int n;
            // read returns -1 at the end of the body, which stops the loop.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            out.close();
            response.close();
            return true;
        } catch (Exception e) {
            LogUtil.logError("FileDownloader", url + " : " + e.getMessage());
            // Removes whatever was written. delete on a missing file just returns false.
            file.delete();
            return false;
        }
    }
}
