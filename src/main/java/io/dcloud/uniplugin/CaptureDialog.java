/*
 * Shows a bitmap inside a Cropper view, in a borderless, non-cancelable dialog pinned to the top
 * of the screen. The JSON "x", "y", "width" and "height" values set the dialog's position and
 * size. The owner builds the dialog with that JSON and hands it the image through setResource. It
 * then reads the crop rectangle back through getImageView, or cuts the region out with getCapture.
 * The onlyCancel flag is only stored here. The owner reads it when the dialog is dismissed to
 * decide whether to produce a result.
 */
package io.dcloud.uniplugin;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONObject;

import uni.dcloud.io.uniplugin_module.R;

public class CaptureDialog extends Dialog {
    Bitmap bmt;
    Cropper imageView;
    /**
     * Set by the owner before dismissing. True means the dismissal should yield no capture.
     */
    private boolean onlyCancel;

    public boolean isOnlyCancel() {
        return onlyCancel;
    }

    public void setOnlyCancel(boolean onlyCancel) {
        this.onlyCancel = onlyCancel;
    }

    public CaptureDialog(Context context, JSONObject param) {
        super(context, R.style.unFocusDialog);
        this.mContext = context;

        WindowManager.LayoutParams lp;
        // Neither the back key nor an outside tap closes the dialog, so only code calling dismiss
        // ends it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            dialogWindow.setGravity(Gravity.TOP);
            // The window never takes key focus, and touches outside its bounds are not held by it,
            // so they reach the window behind.
            dialogWindow.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            dialogWindow.setWindowAnimations(-1);
            // 去除系统默认留边
            dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
            dialogWindow.setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
            dialogWindow.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // 对话框宽高
            dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            // Fastjson's getIntValue gives 0 for a missing key, so an absent "width" or "height"
            // produces a zero-sized window.
            int w = param.getIntValue("width");
            int h = param.getIntValue("height");
            int x = param.getIntValue("x");
            int y = param.getIntValue("y");

            lp = dialogWindow.getAttributes();
            lp.y = y;
            lp.x = x;
            // These sizes replace the MATCH_PARENT and WRAP_CONTENT size set just above, because
            // setAttributes is applied after setLayout.
            lp.width = w;
            lp.height = h;
            dialogWindow.setAttributes(lp);
        }

        setContentView(R.layout.dialog_capture);
        imageView = findViewById(R.id.imageView);

    }

    public Bitmap getBitmap() {
        return bmt;
    }

    public Cropper getImageView() {
        return imageView;
    }


    /**
     * Draws this dialog's whole decor view into a full-size ARGB bitmap, then cuts out the
     * Cropper's rectangle with each float truncated to an int. For example, r = (10.7, 20.2,
     * 110.9, 70.5) gives x 10, y 20, width 100 and height 50. A rectangle reaching outside the
     * bitmap makes createBitmap throw.
     */
    public Bitmap getCapture(){
        RectF r = imageView.getRectF();

        View decorview =getWindow().getDecorView();
        Bitmap  bmp=Bitmap.createBitmap(decorview.getWidth(),decorview.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        decorview.draw(canvas);
        decorview.setDrawingCacheEnabled(false);
        return Bitmap.createBitmap(bmp, (int)r.left,(int) r.top, (int)r.width(),(int)r.height(), null, true);
    }

    private Bitmap screenshotView2() {
        Bitmap bm = Bitmap.createBitmap(imageView.getWidth(), imageView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        imageView.draw(canvas);
        return bm;

    }

    public void setResource(Bitmap bmp){
        imageView.setImageBitmap(bmp);

    }

    /**
     * dp转px
     */
    public static int dp2px(Context context, int dpValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dpValue, context.getResources().getDisplayMetrics());
    }

    private Context mContext;

    /**
     * Sizes the Cropper in pixels, with x and y as its left and top margins. These params take
     * effect only if the Cropper's parent is a LinearLayout.
     */
    public void initView(JSONObject param) {
        int w = param.getIntValue("width");
        int h = param.getIntValue("height");
        int x = param.getIntValue("x");
        int y = param.getIntValue("y");

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w,h);
        lp.leftMargin = x;
        lp.topMargin = y;
        imageView.setLayoutParams(lp);
    }

}
