/*
 * Checks the capture module: show() displays the page's pixels inside a box, dismiss() saves the
 * boxed part as a PNG and calls back with its path, and cancel() calls back nothing. The round
 * runs twice on one module to show it can be reused.
 */
package io.dcloud.uniplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.UniSDKInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CaptureModuleTest {

    @Test
    public void dismissSavesTheBoxAsPngAndCancelCallsNothing() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().visible().get();
        View content = new View(page);
        content.setBackgroundColor(Color.GREEN);
        page.setContentView(content);
        // Idling lays out and draws the green view so that show() captures green rather than an
        // empty page.
        shadowOf(Looper.getMainLooper()).idle();
        CaptureModule module = new CaptureModule();
        module.mUniSDKInstance = new UniSDKInstance(page, null);
        RecordingCallback callback = new RecordingCallback();
        JSONObject area = JSONObject.parseObject("{\"x\":0,\"y\":0,\"width\":300,\"height\":400}");
        for (int i = 0; i < 2; i++) {
            module.show(area, callback);
            shadowOf(Looper.getMainLooper()).idle();
            // The dialog's image must hold the captured page: its middle pixel is the green
            // background.
            Bitmap shown = ((BitmapDrawable) module.captureDialog.getImageView().getDrawable()).getBitmap();
            assertEquals(Color.GREEN, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
            // The box is copied before dismiss() because the saved PNG is compared against the box
            // as it was when saved.
            RectF box = new RectF(module.captureDialog.getImageView().getRectF());
            module.dismiss();
            shadowOf(Looper.getMainLooper()).idle();
            // Payload i belongs to round i: each dismiss adds exactly one payload.
            String path = JSON.parseObject(callback.payloads.get(i)).getString("path");
            assertEquals(page.getExternalFilesDir(Environment.DIRECTORY_PICTURES), new File(path).getParentFile());
            Bitmap png = BitmapFactory.decodeFile(path);
            // PNG sizes equal the box sizes truncated to int, so a 300.7-wide box gives a
            // 300-pixel PNG.
            assertEquals((int) box.width(), png.getWidth());
            assertEquals((int) box.height(), png.getHeight());
        }
        module.show(area, callback);
        module.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        // A second cancel with no dialog showing still adds nothing; the count stays at the two
        // payloads from the dismiss rounds.
        module.cancel();
        assertEquals(2, callback.payloads.size());
    }
}
