/*
 * A uni-app JS module that screenshots the host activity and shows the shot in a CaptureDialog so
 * the user can mark a region. When the dialog is dismissed, it draws the activity again, cuts out
 * that region, saves it as a PNG and returns {"path"} to the JS callback. show stores the callback
 * and the dialog in fields that the dismiss listener reads later. dismiss and cancel both close
 * the dialog through destroy. cancel sets onlyCancel first, so the listener skips the capture and
 * never calls the callback. The context is cast to Activity, so the module must run in an
 * activity.
 */
package io.dcloud.uniplugin;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniDestroyableModule;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CaptureModule extends UniDestroyableModule {
    private static final String TAG = "CaptureModule";
    UniJSCallback mCallback;
    CaptureDialog captureDialog;

    /**
     * Each call replaces mCallback and captureDialog. A dialog still open from an earlier call is
     * not closed here.
     */
    @UniJSMethod(uiThread = true)
    public void show(JSONObject param, UniJSCallback cb) {
        Log.e(TAG, param.toJSONString());
        mCallback = cb;
        captureDialog = new CaptureDialog(mUniSDKInstance.getContext(), param);
        captureDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The listener reads the captureDialog field when the dismissal happens, not the
                // dialog built in this call.
                if(!captureDialog.isOnlyCancel()){
                    // The region comes from a fresh drawing of the activity window, not from the
                    // screenshot shown in the dialog.
                    Bitmap bmp = getCapture();
                    String uri = saveBitmap(bmp);
                    JSONObject result = new JSONObject();
                    result.put("path",uri);
                    // If saving failed, "path" is the empty string.
                    mCallback.invoke(result);
                }
                // Clearing the field turns destroy and cancel into no-ops until the next show.
                captureDialog = null;

            }
        });
        // The screenshot is taken before the dialog is shown, so the dialog never appears in it.
        Bitmap img = screenshotView();
        captureDialog.setResource(img);
        captureDialog.setOnlyCancel(false);
        captureDialog.show();
    }

    /**
     * The Cropper's rectangle is read as pixel coordinates of the activity decor view, and each
     * float is truncated to an int, as in CaptureDialog.getCapture.
     */
    public Bitmap getCapture(){
        Activity activity = (Activity) mUniSDKInstance.getContext();
        RectF r = captureDialog.getImageView().getRectF();

        View decorview =activity.getWindow().getDecorView();
        Bitmap  bmp=Bitmap.createBitmap(decorview.getWidth(),decorview.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        decorview.draw(canvas);
        decorview.setDrawingCacheEnabled(false);
       return Bitmap.createBitmap(bmp, (int)r.left,(int) r.top, (int)r.width(),(int)r.height(), null, true);

    }

    /**
     * 获取状态栏的高度
     */
    public int getStatusBarHeight() {
        Context context = mUniSDKInstance.getContext();
        // A result of 0 means the system has no such resource, so the method returns 0 and
        // screenshotView crops nothing.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (id > 0) {
            return context.getResources().getDimensionPixelSize(id);
        }
        return 0;
    }



    private String saveBitmap(Bitmap bmp) {
        try {
            // Names the file after the current second, so two saves within the same second write
            // the same name and the later one overwrites the earlier.
            SimpleDateFormat filenameFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.CHINA);
            String filename = filenameFormat.format(new Date());
            String fn =  mUniSDKInstance.getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/" + filename + ".png";
            File file = new File(fn);
            try (FileOutputStream out = new FileOutputStream(file)) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
            }
            // Asks the media scanner to index the new file once it is fully written.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(file);
            intent.setData(uri);
            mUniSDKInstance.getContext().sendBroadcast(intent);
            Log.i(TAG, "screen image saved");
            return fn;

        } catch (IOException e) {
            e.printStackTrace();

            return "";
        }
    }

    /**
     * Drops the top statusBarHeight rows. For example, a 1080x2340 window with a 72 px status bar
     * gives a 1080x2268 bitmap that starts at row 72.
     */
    private Bitmap screenshotView() {
        //获取当前的View
        Activity activity = (Activity) mUniSDKInstance.getContext();
        View view = activity.getWindow().getDecorView();
        //创建一个相同大小的Bitmap
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // 根据statusBar高度来裁剪
        int statusBarHeight = this.getStatusBarHeight();
        return Bitmap.createBitmap(bitmap, 0, statusBarHeight, bitmap.getWidth(), bitmap.getHeight() - statusBarHeight, null, true);
    }

    /**
     * Closes the dialog with onlyCancel still false, so the dismiss listener captures, saves and
     * calls back.
     */
    @UniJSMethod(uiThread = true)
    public void dismiss() {
        destroy();
    }

    @UniJSMethod(uiThread = true)
    public void cancel() {
        // The flag must be set before destroy, because the dismiss listener reads it while dismiss
        // runs.
        if (captureDialog != null) {
            captureDialog.setOnlyCancel(true);
        }
        destroy();
    }

    /**
     * Acts only while a dialog is showing, so repeated calls after dismissal do nothing.
     */
    @Override
    public void destroy() {
        if (captureDialog != null && captureDialog.isShowing()) {
            captureDialog.dismiss();
        }
    }
}
