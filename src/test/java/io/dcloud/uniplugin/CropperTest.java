/*
 * Drives a Cropper through synthetic touch events and checks its box, scale and cropped output.
 * Each test starts from setUp's 600x800 view holding a blue 1000x800 image with a 20x20 red square
 * at (100,100). Touches go through dispatchTouchEvent with a shared down time, so the Cropper sees
 * each down, move and up as one gesture.
 */
package io.dcloud.uniplugin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * A 1000x800 image in a 600x800 Cropper: it fits at scale 0.6 as 600x480 from y = 160, and the
 * default box is 480x360 at (60, 220).
 */
@RunWith(RobolectricTestRunner.class)
public class CropperTest {
    /**
     * Built fresh for each test by setUp.
     */
    private Cropper cropper;
    /**
     * Set on ACTION_DOWN and reused for the rest of the gesture, as real touch streams do.
     */
    private long downTime;

    @Before
    public void setUp() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().visible().get();
        cropper = new Cropper(page);
        Bitmap image = Bitmap.createBitmap(1000, 800, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.BLUE);
        for (int i = 0; i < 400; i++) {
            image.setPixel(100 + i % 20, 100 + i / 20, Color.RED);
        }
        cropper.setImageBitmap(image);
        page.setContentView(cropper, new ViewGroup.LayoutParams(600, 800));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sends one touch event; each pair of floats is a pointer's x and y. */
    private void touch(int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = SystemClock.uptimeMillis();
        }
        // The extra arguments are meta state, button state, x and y precision of 1, device 0, edge
        // flags, source and flags.
        cropper.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, count, properties, coords,
                0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
        // Spacing events 50 ms apart on the clock keeps taps and moves apart in time.
        SystemClock.sleep(50);
    }

    private void assertBox(float left, float top, float right, float bottom) {
        RectF box = cropper.getRectF();
        // Both sides are rounded and compared as text, so values within half a pixel count as
        // equal.
        assertEquals(new RectF(left, top, right, bottom).toString(),
                new RectF(Math.round(box.left), Math.round(box.top), Math.round(box.right), Math.round(box.bottom)).toString());
    }

    private void drag(float fromX, float fromY, float toX, float toY) {
        touch(MotionEvent.ACTION_DOWN, fromX, fromY);
        touch(MotionEvent.ACTION_MOVE, toX, toY);
        touch(MotionEvent.ACTION_UP, toX, toY);
    }

    @Test
    public void boxMovesWithinTheViewAndResizesWithinItsLimits() {
        // Grabbing the centre (300,400) moves the whole box; the box is clamped to the view, not
        // the image: right 600 gives left 120, and top 0 gives bottom 360.
        drag(300, 400, 1300, -1000);
        assertBox(120, 0, 600, 360);
        Bitmap overImage = cropper.getCroppedImage();
        // Above y = 160 there is no image, so the crop is clipped: view rows 160..360 are 200/0.6
        // ≈ 333 image rows, and 480/0.6 = 800 columns.
        assertEquals(800, overImage.getWidth(), 1);
        assertEquals(333, overImage.getHeight(), 1);

        cropper.reset();
        // Dragging the bottom-right corner toward (0,0) stops at a 200x200 box, the smallest
        // free-form size.
        drag(540, 580, 0, 0);
        assertBox(60, 220, 260, 420);
        // Grabbing the right edge at mid-height moves only that edge, and it stops at the view
        // edge at 600.
        drag(260, 320, 900, 320);
        assertBox(60, 220, 600, 420);
    }

    @Test
    public void fixedRatioKeepsTheShapeAndItsMinimum() {
        cropper.setProportion(3, 2);
        cropper.reset();
        // At 3:2 the default box is 480 wide, so it is 320 high.
        RectF box = new RectF(cropper.getRectF());
        float ratio = box.width() / box.height();
        assertEquals(1.5f, ratio, 0.001f);
        assertEquals(480, box.width(), 0.01f);
        drag(box.right, box.bottom, box.right - 100, box.bottom);
        assertEquals(ratio, cropper.getRectF().width() / cropper.getRectF().height(), 0.001f);
        box = new RectF(cropper.getRectF());
        // The corner drag toward (0,0) stops at 300x200: the shape stays 1.5 while the box reaches
        // its smallest size.
        drag(box.right, box.bottom, 0, 0);
        assertEquals(300, cropper.getRectF().width(), 0.01f);
        assertEquals(ratio, cropper.getRectF().width() / cropper.getRectF().height(), 0.001f);
    }

    @Test
    public void doubleTapAndPinchScaleWithinBounds() {
        // Each pair of quick taps toggles the scale: from the fit scale 0.6 to 1.8, three times as
        // large, then back to 0.6.
        for (float expected : new float[]{1.8f, 0.6f}) {
            touch(MotionEvent.ACTION_DOWN, 300, 100);
            touch(MotionEvent.ACTION_UP, 300, 100);
            touch(MotionEvent.ACTION_DOWN, 300, 100);
            touch(MotionEvent.ACTION_UP, 300, 100);
            // Advancing the main looper a second runs any scale work still pending from the double
            // tap before the scale is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(expected, cropper.getScale(), 0.001f);
        }

        touch(MotionEvent.ACTION_DOWN, 250, 400);
        // The second finger (pointer index 1) comes down 100 px to the right of the first.
        touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 250, 400, 350, 400);
        // The fingers end up to 4100 px apart, far enough to hit the scale limit.
        for (int spread = 100; spread <= 2000; spread += 100) {
            touch(MotionEvent.ACTION_MOVE, 250 - spread, 400, 350 + spread, 400);
        }
        assertEquals(cropper.scaleMax, cropper.getScale(), 0.001f);
        for (int spread = 2000; spread >= 0; spread -= 100) {
            touch(MotionEvent.ACTION_MOVE, 250 - spread, 400, 350 + spread, 400);
        }
        // Closing the fingers again brings the scale down no further than the fit scale.
        assertEquals(0.6f, cropper.getScale(), 0.001f);
    }

    @Test
    public void croppedImageIsTheBoxedPartAtTheGivenQuality() {
        // The default box 480x360 at (60,220) maps to 800x600 image pixels starting at image
        // (100,100).
        Bitmap cropped = cropper.getCroppedImage();
        assertEquals(800, cropped.getWidth(), 1);
        assertEquals(600, cropped.getHeight(), 1);
        // Output pixel (10,10) is image pixel (110,110), inside the red square.
        assertEquals(Color.RED, cropped.getPixel(10, 10));
        // A quality of 400 sets the output width to 400, and the height follows the box shape: 400
        // * 360/480 = 300.
        cropper.setQuality(400);
        cropped = cropper.getCroppedImage();
        assertEquals(400, cropped.getWidth());
        assertEquals(300, cropped.getHeight(), 1);
    }
}
