/*
 * Downloads a URL over HTTP into a folder under the app's storage root and reports progress
 * through OnDownloadListener. get() lazily creates one shared instance, whose single OkHttpClient
 * runs every request. download enqueues the call, so all listener callbacks arrive on OkHttp's
 * background thread, and callers must switch threads themselves before touching views.
 */
package com.norbelor.TypeS.Backup_Dashcam;

import com.norbelor.TypeS.Backup_Dashcam.utils.GlobalVars;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadUtil {
    public static DownloadUtil instance;
    public final OkHttpClient httpClient = new OkHttpClient();

    public static DownloadUtil get() {
        if (instance == null) {
            instance = new DownloadUtil();
        }
        return instance;
    }

    public void download(String fileName,  String Url, final String saveDir,final OnDownloadListener listener) {

        Request request = new Request.Builder().url(Url).build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // 下载失败
                listener.onDownloadFailed();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;
                InputStream is = null;

                if (response.isSuccessful()){
                    // 储存下载文件的目录
                    File downloadFile = new File(GlobalVars.default_storage_root_path + "/Type_S_Drive/", saveDir);
                    // mkdirs returns false when the folder already exists or cannot be made; in
                    // either case createNewFile is then tried on the same path.
                    if (!downloadFile.mkdirs()) {
                        downloadFile.createNewFile();
                    }
                    String savePath = downloadFile.getAbsolutePath();
                    try {
                        is = response.body().byteStream();
                        // contentLength is -1 when the server sends no length, which makes the
                        // progress value below negative.
                        long total = response.body().contentLength();
                        File file = new File(savePath, fileName);
                        fos = new FileOutputStream(file);
                        long sum = 0;
                        while ((len = is.read(buf)) != -1) {
                            fos.write(buf, 0, len);
                            sum += len;
                            // Whole percent of bytes received so far, truncated: 2048 of 10000
                            // bytes gives 20.48, reported as 20.
                            int progress = (int) (sum * 1.0f / total * 100);
                            // 下载中
                            listener.onDownloading(progress);
                        }
                        fos.flush();
                        // Success needs at least one byte read by this download, so an empty body
                        // reports failure.
                        if(sum>0){
                            listener.onDownloadSuccess();
                        }else{
                            listener.onDownloadFailed();
                        }
                    } catch (Exception e) {
                        // 下载失败
                        listener.onDownloadFailed();
                    } finally {
                        try {
                            // Both streams are closed after success or failure alike; close errors
                            // are ignored because the outcome has already been reported.
                            if (is != null)
                                is.close();
                        } catch (IOException e) {
                        }
                        try {
                            if (fos != null)
                                fos.close();
                        } catch (IOException e) {
                        }
                    }
                }else {
                    // A non-2xx response reports failure without creating any folder or file.
                    listener.onDownloadFailed();

                }
            }

        });
    }


    /**
     * Receives callbacks from download: onDownloading after each chunk written, with success or
     * failure reported when the transfer ends.
     */
    public interface OnDownloadListener {
        void onDownloadSuccess();
        void onDownloading(int progress);
        void onDownloadFailed();
    }
}
