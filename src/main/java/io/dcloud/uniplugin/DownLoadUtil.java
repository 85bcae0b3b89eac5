/*
 * Downloads a URL into an internal-storage "pdf" folder. The file is named after the text
 * following the URL's last slash. The saved file's absolute path, or an exception message, is
 * reported through the callback. All work, including the network read, runs blocking on the
 * calling thread, so it must be called off the main thread. On the main thread, Android's
 * network-on-main-thread exception lands in the catch block and is reported as a failure.
 */
package io.dcloud.uniplugin;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownLoadUtil {


    public static void downloadFile(String url,Context mContext,DownLoadCallBack mDownLoadCallBack){

        try {
            File dir=new File(mContext.getFilesDir().getPath(),"/pdf");
            if(!dir.exists()){
                dir.mkdirs();
            }
            String mFilePath = dir.getAbsolutePath();
            // For example, ".../docs/report.pdf" gives "report.pdf". A query string stays in the
            // name, and a URL ending in "/" gives an empty name.
            String fileName=url.substring(url.lastIndexOf("/")+1);
            Log.d("文件名称",fileName);
            URL urlnet = new URL(url);
            URLConnection conn = urlnet.openConnection();
            conn.connect();
            InputStream is = conn.getInputStream();
            if (null == is) {
                mDownLoadCallBack.onFaile("stream is null");

                throw new RuntimeException("stream is null");
            }
            File fileDirectory = new File(mFilePath);
            //判断文件夹是否存在
            if (!fileDirectory.exists())
                fileDirectory.mkdirs();
            // A file that already exists under this name is overwritten.
            File myTempFile = new File(mFilePath, fileName);



            //创建文件
            // both streams are closed on every path
            try (InputStream in = is; FileOutputStream fos = new FileOutputStream(myTempFile)) {
                //把数据存入路径+文件名
                byte[] buf = new byte[1024];
                int len = 0;
                // Copies in 1 KB chunks until read returns -1 at end of stream.
                while ((len = in.read(buf)) != -1) {
                    fos.write(buf, 0, len);
                }
            }
            mDownLoadCallBack.onSucess(myTempFile.getAbsolutePath());
        } catch (Exception e) {
            // Any exception, such as a malformed URL or an I/O error, ends up here. Its message
            // may be null.
            mDownLoadCallBack.onFaile(e.getMessage());

            Log.d("aaa",e.toString());
        }
    }








    public interface DownLoadCallBack{

       void onSucess(String path);

        void onFaile(String msg);


    }


}
