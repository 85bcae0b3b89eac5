/*
 * Shows a drawable in an image view whose matrix the user can pan, pinch, double-tap and fling,
 * and draws a dashed crop box on top that can be dragged or resized from its corners and edges;
 * getCroppedImage then cuts out the bitmap region under that box. Attaching registers a layout
 * listener. Its first pass with a drawable fits the image into the view and builds the default
 * box, so setProportion belongs before that pass, and reset repeats it later. Each touch reaches
 * the gesture detectors first. onTouch then picks one action from the handle found at ACTION_DOWN:
 * move the box, resize it about an anchor, or pan the image. mScaleMatrix is the single image
 * transform, shared by pinch, pan, the zoom and fling runnables and getCroppedImage, which reads
 * it back to turn box coordinates into drawable pixels.
 */
package io.dcloud.uniplugin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The view is its own touch, pinch and layout listener, so all gesture state lives in the fields
 * below and is shared by those callbacks and the two runnables.
 */
public class Cropper extends AppCompatImageView implements
        ScaleGestureDetector.OnScaleGestureListener,
        View.OnTouchListener, ViewTreeObserver.OnGlobalLayoutListener {

    private static final String TAG = "Cropper";
    /**
     * onGlobalLayout does its setup only while this is true; the first pass with a drawable clears
     * it and reset sets it again.
     */
    private boolean once = true;

    /**
     * Image transform; this class only scales and translates it, so its MSCALE_X entry is the
     * uniform zoom that getScale returns.
     */
    private final Matrix mScaleMatrix = new Matrix();

    /**
     * Reused buffer for getScale, so reading the zoom allocates nothing.
     */
    private float[] matrixValues = new float[9];

    private ScaleGestureDetector mScaleGestureDetector;

    /**
     * 剪切区域的坐标
     */
    private RectF cropRect;

    /**
     * Set by setProportion; when fixed, resizing keeps the box's ratio and the default box is
     * built from aspectX:aspectY.
     */
    private boolean fixed;
    private float aspectX;
    private float aspectY;

    private Paint cropRectPaint;
    private Paint borderPaint;
    private Paint circlePaint;
    /**
     * Scratch matrix, reset before each use, that moves or scales the crop box rather than the
     * image.
     */
    private Matrix cropMatrix;
    /**
     * Finger position at ACTION_DOWN; box moves and resizes apply the total offset from here to
     * startRect, the box copied at the same moment, instead of adding up per-event steps.
     */
    private float startX;
    private float startY;
    private RectF startRect;

    /**
     * Handle grabbed at ACTION_DOWN, kept in touchWhere; -1 means no handle, which lets the finger
     * pan or fling the image.
     */
    private static final int TOUCH_TOP_LEFT = 0;
    private static final int TOUCH_TOP = 1;
    private static final int TOUCH_TOP_RIGHT = 2;
    private static final int TOUCH_RIGHT = 3;
    private static final int TOUCH_BOTTOM_RIGHT = 4;
    private static final int TOUCH_BOTTOM = 5;
    private static final int TOUCH_BOTTOM_LEFT = 6;
    private static final int TOUCH_LEFT = 7;
    private static final int TOUCH_INSIDE = 8;

    /**
     * Half the size, in view pixels, of the square grab zone around each corner and of the strip
     * along each edge.
     */
    private static final int CROP_ACTION_DISTANCE = 50;

    private int touchWhere = -1;

    /**
     * True while a zoom animation runs; double taps are ignored until its last step clears it.
     */
    private boolean isAutoScale;

    /**
     * Fit-to-view zoom from onGlobalLayout; pinching stays between it and scaleMax, six times
     * larger, and double tap toggles with scaleMid, three times larger.
     */
    private float initScale;
    public float scaleMax;
    public float scaleMid;

    /**
     * Centroid of all pointers at the last handled step, the origin for image panning.
     */
    private float mLastX;
    private float mLastY;

    /**
     * A change in pointer count re-bases mLastX/mLastY and re-arms the slop check, so a finger
     * landing or lifting does not make the image jump; setting it to 0 forces that on the next
     * event.
     */
    private int lastPointerCount;

    private int mTouchSlop;

    private boolean isCanDrag;

    /**
     * Per axis, whether checkMatrixBounds pulls image edges back to the view edges; cleared when
     * the image is no larger than the view on that axis. Both panning and FlingRunnable write
     * these.
     */
    private boolean isCheckLeftAndRight;
    private boolean isCheckTopAndBottom;

    /**
     * Set by onScaleBegin and cleared on UP or a fling; while set, single-finger box moves and
     * resizes are skipped.
     */
    private boolean isScaleImage;

    /**
     * Set by checkTouchPosition when a corner or edge zone was hit.
     */
    private boolean isScaleCrop;

    /**
     * Fixed-ratio resizing: set once the box was capped at a view edge; further steps are ignored
     * until the finger brings the scale below lastCropScale.
     */
    private boolean touchBound;

    /**
     * Point that stays still while resizing: the opposite corner, or the midpoint of the opposite
     * edge for an edge handle.
     */
    private PointF scalePoint;

    /**
     * View size from onSizeChanged, used as the limits for the crop box.
     */
    private int width;
    private int height;

    private boolean isFling;

    private FlingRunnable runFling;

    private GestureDetector mGestureDetector;

    /**
     * Scale applied to the box on the last fixed-ratio resize step, after capping.
     */
    private float lastCropScale;

    /**
     * Smallest box size in view pixels during resizing; fixed mode enlarges one of them to match
     * the ratio.
     */
    private int minCropWidth = 200;
    private int minCropHeight = 200;

    /**
     * Maximum output width for getCroppedImage; -1 leaves the cut at full size.
     */
    private int targetWidth = -1;

    public Cropper(Context context) {
        this(context, null);
    }

    public Cropper(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScaleGestureDetector = new ScaleGestureDetector(context, this);
        // Double tap zooms to scaleMid when below it and otherwise back to initScale, animated
        // about the tap point; checkBound true makes the animation also push the crop box back
        // inside its limits.
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            /**
             * 双击的第二下Motion Event == ACTION_DOWN 时触发
             * */
            @Override
            public boolean onDoubleTap(MotionEvent e) {

                // A second animation is not started while one is still scaling the matrix.
                if (isAutoScale)
                    return true;

                float x = e.getX();
                float y = e.getY();

                Log.e("DoubleTap", getScale() + " , " + initScale);

                if (getScale() < scaleMid) {
                    post(new AutoScaleRunnable(scaleMid, x, y, true));
                    isAutoScale = true;
                } else {
                    post(new AutoScaleRunnable(initScale, x, y, true));
                    isAutoScale = true;
                }


                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {


                // Only a gesture that began on no handle flings the image; onTouch clears
                // touchWhere after this detector has seen ACTION_UP, so the value read here is
                // still the one chosen at ACTION_DOWN.
                if (touchWhere != -1)
                    return false;

                post(runFling = new FlingRunnable(velocityX, velocityY));

                isFling = true;

                //模拟新一次的滑动，防止惯性滑动和下次滑动冲突
                isScaleImage = false;
                // 0 makes the next event re-base mLastX/mLastY in onTouch.
                lastPointerCount = 0;

                return true;
            }

        });
        //获取认为是滑动的最小距离
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // setImageMatrix only takes effect in MATRIX scale type, which every image transform here
        // relies on.
        super.setScaleType(ScaleType.MATRIX);
        setOnTouchListener(this);
        cropRectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        cropRectPaint.setColor(0x77000000);
        cropRectPaint.setStyle(Paint.Style.FILL);

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStrokeWidth(8);
        borderPaint.setColor(Color.parseColor("#677BF4"));
        borderPaint.setStyle(Paint.Style.STROKE);
        // Dashes of 16 px with 16 px gaps, starting 10 px into the pattern.
        PathEffect pathEffect = new DashPathEffect(new float[]{16f, 16f}, 10f);
        borderPaint.setPathEffect(pathEffect);

        cropMatrix = new Matrix();

        scalePoint = new PointF();

        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setColor(Color.parseColor("#677BF4"));
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {

        float scale = getScale();
        float scaleFactor = detector.getScaleFactor();

        // Without a drawable nothing is scaled. Otherwise the pinch applies only when zooming in
        // below scaleMax or out above initScale, and the factor is cut so the result lands on the
        // limit: at scale 2 with initScale 1, a factor of 0.4 becomes 1 / 2 = 0.5.
        if (getDrawable() == null)
            return true;

        //缩放范围控制
        if ((scale < scaleMax && scaleFactor > 1.0f)
                || (scale > initScale && scaleFactor < 1.0f)) {
            //最小值最大值检查
            if (scaleFactor * scale < initScale) {
                scaleFactor = initScale / scale;
            }
            if (scaleFactor * scale > scaleMax) {
                scaleFactor = scaleMax / scale;
            }

            //设置缩放后最小也要覆盖裁剪区域
            RectF rect = getMatrixRectF();

            // When shrinking would leave the image no wider than the crop box, the factor is
            // raised so the image exactly spans the box; the height check runs next and can
            // replace it. Example: image 900 px wide, box 800, factor 0.8 gives 720, so the factor
            // becomes 800 / 900 ≈ 0.89.
            if (rect.width() * scaleFactor <= cropRect.width() && scaleFactor < 1.0f) {

                scaleFactor = cropRect.width() / rect.width();
            }
            if (rect.height() * scaleFactor <= cropRect.height() && scaleFactor < 1.0f) {
                scaleFactor = cropRect.height() / rect.height();
            }
            // Scales about the pinch focus, then re-clamps or re-centres before the matrix is
            // handed to the view.
            mScaleMatrix.postScale(scaleFactor, scaleFactor, detector.getFocusX(), detector.getFocusY());
            checkBorderAndCenterWhenScale();
            setImageMatrix(mScaleMatrix);
        }

        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        isScaleImage = true;
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {

    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draws the image first, then the dashed box and a 30 px dot on each corner; cropRect must
        // already exist, which onGlobalLayout provides once a drawable is laid out.
        super.onDraw(canvas);
        //绘制框框
        canvas.drawRect(cropRect, borderPaint);
        //绘制圆圈
        canvas.drawCircle(cropRect.left, cropRect.top, 30, circlePaint);
        canvas.drawCircle(cropRect.right, cropRect.top, 30, circlePaint);
        canvas.drawCircle(cropRect.left, cropRect.bottom, 30, circlePaint);
        canvas.drawCircle(cropRect.right, cropRect.bottom, 30, circlePaint);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Image bounds before this event changes anything; the pan branch uses them to lock axes
        // where the image fits the view.
        RectF rect = getMatrixRectF();
        // Both detectors see every event before the switch, so onScaleBegin and onFling can change
        // the flags read below.
        mGestureDetector.onTouchEvent(event);
        mScaleGestureDetector.onTouchEvent(event);

        // Centroid of all pointers: two fingers at (100,200) and (300,400) give (200,300).
        int pointerCount = event.getPointerCount();
        float x = 0;
        float y = 0;
        for (int i = 0; i < pointerCount; i++) {
            x += event.getX(i);
            y += event.getY(i);
        }

        x = x / pointerCount;
        y = y / pointerCount;

        // On the first ACTION_DOWN after an UP, this sets mLastX/mLastY to the touch point, which
        // checkTouchPosition then reads.
        if (pointerCount != lastPointerCount) {
            isCanDrag = false;
            mLastX = x;
            mLastY = y;
        }

        lastPointerCount = pointerCount;

        // getAction is not masked, so secondary-finger down and up events match no case; they only
        // reach the detectors and the re-basing above.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                Log.d(TAG, "ACTION_DOWN");

                /**
                 * 按下时停止尚未结束的惯性滑动
                 * */
                if (isFling) {
                    // A new touch stops a running fling by removing its pending step.
                    if (runFling != null) {
                        removeCallbacks(runFling);
                        isFling = false;
                    }
                }

                // Starting point and box copy for the whole gesture; every move and resize step
                // below is measured from these.
                startX = event.getX();
                startY = event.getY();
                startRect = new RectF(cropRect);

                // Picks the handle from mLastX/mLastY, which the re-basing above has just set to
                // this touch point.
                checkTouchPosition();

                break;
            case MotionEvent.ACTION_MOVE:

                Log.d(TAG, "ACTION_MOVE");

                /*1.移动*/
                if (!isScaleImage && pointerCount == 1 && touchWhere == TOUCH_INSIDE) {
                    // Moving the whole box: startRect shifted by the total finger offset, then
                    // pushed back inside the view by checkCropMatrixBounds.
                    float disX = x - startX;
                    float disY = y - startY;
                    //需要pre来调节比例
                    cropMatrix.reset();
                    cropMatrix.preTranslate(disX, disY);
                    cropMatrix.mapRect(cropRect, startRect);

                    /*检查裁剪框的边界*/
                    checkCropMatrixBounds();

                    // 记录当前坐标
                    mLastX = x;
                    mLastY = y;
                    postInvalidate();

                    return true;
                }

                /*如果是缩放的话*/
                if (!isScaleImage && isScaleCrop) {
                    // Resizing about scalePoint. The drag is measured from startX/startY, and its
                    // sign is flipped when the anchor sits on the right or bottom edge, so
                    // dragging away from the anchor enlarges the box.
                    float disX = x - startX;
                    float disY = y - startY;

                    /*判断方向*/
                    if (startRect.right > scalePoint.x) {
                        //positive
                    } else {
                        disX = -disX;
                    }
                    if (startRect.bottom > scalePoint.y) {
                        //positive
                    } else {
                        disY = -disY;
                    }

                    /*按拖动距离求出两个方向上的缩放比例*/
                    float scaleX = (startRect.width() + disX) / startRect.width();
                    // Ratio of new to old size per axis: for a box 400 px wide, left handle,
                    // anchor on the right, a finger 100 px to the left gives disX 100 and scaleX
                    // 500 / 400 = 1.25.
                    float scaleY = (startRect.height() + disY) / startRect.height();

                    cropMatrix.reset();

                    // Fixed ratio uses one scale for both axes: the vertical one for top and
                    // bottom handles, the horizontal one for left and right, and the larger of the
                    // two for corners.
                    if (fixed) {
                        //用状态判断
                        if (touchWhere == TOUCH_BOTTOM || touchWhere == TOUCH_TOP)
                            scaleX = scaleY;
                        else if (touchWhere != TOUCH_LEFT && touchWhere != TOUCH_RIGHT && scaleX < scaleY) {
                            scaleX = scaleY;
                        }

                        /*已经越界时，只有缩小才解除越界状态*/
                        if (touchBound) {
                            // After a cap, the box stays put until the finger shrinks it below the
                            // capped scale.
                            if (scaleX < lastCropScale) {
                                touchBound = false;
                            }
                        }

                        // tmpRect is a trial resize used only to detect crossing a view edge;
                        // while capped or with more than one finger the step is dropped and
                        // cropRect keeps its last value.
                        RectF tmpRect = new RectF(startRect);
                        cropMatrix.preScale(scaleX, scaleX, scalePoint.x, scalePoint.y);

                        cropMatrix.mapRect(tmpRect);

                        if (touchBound || pointerCount > 1)
                            return true;

                        // Growth past the left edge is capped so the box's left side lands at 0.
                        // With the anchor on the right edge the new width is scalePoint.x; with a
                        // centre anchor the new half-width is. Example: anchor x 500 on the right
                        // edge and width 400 give 1.25, while a centre anchor at 500 gives 2.5.
                        if (scaleX > 1 && tmpRect.left < 0
                                && scalePoint.x > startRect.left) {

                            if (scalePoint.x == startRect.right) {
                                scaleX = scalePoint.x / startRect.width();
                            } else {
                                scaleX = scalePoint.x / (0.5f * startRect.width());
                            }
                            touchBound = true;

                        } else if (scaleX > 1 && tmpRect.top < 0
                                && scalePoint.y > startRect.top) {

                            // Same cap for the top edge, using y and height.
                            if (scalePoint.y == startRect.bottom) {
                                scaleX = scalePoint.y / startRect.height();
                            } else {
                                scaleX = scalePoint.y / (0.5f * startRect.height());
                            }
                            touchBound = true;

                        } else if (scaleX > 1 && tmpRect.right > width
                                && scalePoint.x < startRect.right) {

                            // The right and bottom caps use the distance from the anchor to width
                            // or height instead.
                            if (scalePoint.x == startRect.left) {
                                scaleX = (width - scalePoint.x) / startRect.width();
                            } else {
                                scaleX = (width - scalePoint.x) / (0.5f * startRect.width());
                            }
                            touchBound = true;

                        } else if (scaleX > 1 && tmpRect.bottom > height
                                && scalePoint.y < startRect.bottom) {

                            if (scalePoint.y == startRect.top) {
                                scaleX = (height - scalePoint.y) / startRect.height();
                            } else {
                                scaleX = (height - scalePoint.y) / (0.5f * startRect.height());
                            }
                            touchBound = true;

                        } else {
                            /*此处再做一个最小切图区域的判断吧*/
                            if (scaleX < 1 && startRect.width() * scaleX < minCropWidth) {
                                // Shrinking stops at the minimum size: a 300 px wide box with
                                // minCropWidth 200 and scale 0.5 gets 200 / 300 ≈ 0.67. Only one
                                // of width or height is checked per step, width first.
                                scaleX = minCropWidth / startRect.width();
                            } else if (scaleX < 1 && startRect.height() * scaleX < minCropHeight) {
                                scaleX = minCropHeight / startRect.height();
                            }
                        }
                        // Kept even when capped, so the touchBound release compares against the
                        // capped scale.
                        lastCropScale = scaleX;

                        // Rebuilt from startRect with the final scale, since tmpRect was only a
                        // trial.
                        cropMatrix.reset();
                        cropMatrix.preScale(scaleX, scaleX, scalePoint.x, scalePoint.y);

                        cropMatrix.mapRect(cropRect, startRect);
                    } else {
                        /*拖动左右边只改变宽度，拖动上下边只改变高度*/

                        if (touchWhere == TOUCH_LEFT || touchWhere == TOUCH_RIGHT) {
                            // Free ratio: side handles change one axis only; corner handles keep
                            // both scales independently.
                            scaleY = 1;
                        }
                        if (touchWhere == TOUCH_TOP || touchWhere == TOUCH_BOTTOM) {
                            scaleX = 1;
                        }

                        RectF tmpRect = new RectF(startRect);
                        cropMatrix.preScale(scaleX, scaleY, scalePoint.x, scalePoint.y);
                        cropMatrix.mapRect(tmpRect);

                        if (pointerCount > 1) {
                            return true;
                        }

                        if (scaleX > 1 && tmpRect.left < 0
                                && scalePoint.x == startRect.right) {

                            // Width caps apply only when the anchor is the box's right or left
                            // side, which covers corners and side handles; top and bottom handles
                            // already have scaleX 1.
                            scaleX = scalePoint.x / startRect.width();
                            touchBound = true;

                        } else if (scaleX > 1 && tmpRect.right > width
                                && scalePoint.x == startRect.left) {

                            scaleX = (width - scalePoint.x) / startRect.width();
                            touchBound = true;

                        } else {
                            /*此处再做一个最小切图区域的判断吧*/
                            if (scaleX < 1 && startRect.width() * scaleX < minCropWidth) {
                                scaleX = minCropWidth / startRect.width();
                            }
                        }

                        // Height gets its own shrink limit and top and bottom caps, so width and
                        // height clamp independently in free mode.
                        if (scaleY < 1 && startRect.height() * scaleY < minCropWidth) {
                            scaleY = minCropWidth / startRect.height();
                        } else if (scaleY > 1 && tmpRect.top < 0
                                && scalePoint.y == startRect.bottom) {

                            scaleY = scalePoint.y / startRect.height();

                        } else if (scaleY > 1 && tmpRect.bottom > height
                                && scalePoint.y == startRect.top) {

                            scaleY = (height - scalePoint.y) / startRect.height();

                        }
                        cropMatrix.reset();
                        cropMatrix.preScale(scaleX, scaleY, scalePoint.x, scalePoint.y);
                        cropMatrix.mapRect(cropRect, startRect);
                    }
                    invalidate();

                    /*2.拖动判断条件*/
                } else {

                    // Image panning by the centroid's movement since the last handled step;
                    // nothing moves until that distance first reaches the touch slop.
                    float dx = x - mLastX;
                    float dy = y - mLastY;

                    if (!isCanDrag) {
                        //这个方法主要就是获取触发点能否移动，如果允许的话就更新
                        isCanDrag = isCanDrag(dx, dy);
                        Log.d(TAG, isCanDrag + "   dx=" + dx + "   dy=" + dy);
                    }

                    if (isCanDrag) {
                        if (getDrawable() != null) {

                            // On an axis where the image fits inside the view the offset is zeroed
                            // and no edge clamping is done; on the others checkMatrixBounds then
                            // closes gaps at the view edges.
                            isCheckTopAndBottom = isCheckLeftAndRight = true;

                            //如果宽度小于view
                            if (rect.width() <= getWidth()) {
                                isCheckLeftAndRight = false;
                                dx = 0;
                            }

                            //如果高度小于view
                            if (rect.height() <= getHeight()) {
                                isCheckTopAndBottom = false;
                                dy = 0;
                            }

                            mScaleMatrix.postTranslate(dx, dy);
                            checkMatrixBounds();
                            setImageMatrix(mScaleMatrix);
                        }
                        // mLastX/mLastY advance only once dragging, so the slop is measured from
                        // the last re-basing point.
                        mLastX = x;
                        mLastY = y;
                    }
                }

                return true;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:

                Log.d(TAG, "ACTION_UP");
                // 0 makes the next ACTION_DOWN re-base mLastX/mLastY; clearing touchWhere here
                // comes after the detectors have already seen this UP.
                lastPointerCount = 0;
                //重置状态
                touchBound = false;
                isScaleCrop = false;
                isScaleImage = false;
                touchWhere = -1;
                //整这一个来强制触发draw比较好
                postInvalidate();

                break;
        }

        return true;
    }

    /**
     * Tests zones in a fixed order: corners first, then edge strips that stop short of the corner
     * zones, and the interior last, so a touch within 50 px inside an edge resizes rather than
     * moves. If nothing matches, touchWhere stays -1 and the touch pans the image. Example: box
     * (100,100)-(500,400) touched at (120,130) hits the top-left corner, with anchor (500,400).
     */
    private void checkTouchPosition() {
        if (mLastX > cropRect.left - CROP_ACTION_DISTANCE && mLastX < cropRect.left + CROP_ACTION_DISTANCE
                && mLastY > cropRect.top - CROP_ACTION_DISTANCE && mLastY < cropRect.top + CROP_ACTION_DISTANCE

                ) {
            //左上角
            isScaleCrop = true;
            touchWhere = TOUCH_TOP_LEFT;
            scalePoint.set(cropRect.right, cropRect.bottom);
        } else if (mLastX > cropRect.right - CROP_ACTION_DISTANCE && mLastX < cropRect.right + CROP_ACTION_DISTANCE
                && mLastY > cropRect.top - CROP_ACTION_DISTANCE && mLastY < cropRect.top + CROP_ACTION_DISTANCE

                ) {
            //右上角
            isScaleCrop = true;
            touchWhere = TOUCH_TOP_RIGHT;
            scalePoint.set(cropRect.left, cropRect.bottom);
        } else if (mLastX > cropRect.right - CROP_ACTION_DISTANCE && mLastX < cropRect.right + CROP_ACTION_DISTANCE
                && mLastY > cropRect.bottom - CROP_ACTION_DISTANCE && mLastY < cropRect.bottom + CROP_ACTION_DISTANCE

                ) {
            //右下角
            isScaleCrop = true;
            touchWhere = TOUCH_BOTTOM_RIGHT;
            scalePoint.set(cropRect.left, cropRect.top);
        } else if (mLastX > cropRect.left - CROP_ACTION_DISTANCE && mLastX < cropRect.left + CROP_ACTION_DISTANCE
                && mLastY > cropRect.bottom - CROP_ACTION_DISTANCE && mLastY < cropRect.bottom + CROP_ACTION_DISTANCE

                ) {
            //左下角
            isScaleCrop = true;
            touchWhere = TOUCH_BOTTOM_LEFT;
            scalePoint.set(cropRect.right, cropRect.top);
        } else if (mLastX > cropRect.left + CROP_ACTION_DISTANCE && mLastX < cropRect.right - CROP_ACTION_DISTANCE
                && mLastY > cropRect.top - CROP_ACTION_DISTANCE && mLastY < cropRect.top + CROP_ACTION_DISTANCE

                ) {
            //上边
            isScaleCrop = true;
            touchWhere = TOUCH_TOP;
            // Edge handles anchor at the midpoint of the opposite edge.
            scalePoint.set(cropRect.left + cropRect.width() / 2, cropRect.bottom);
        } else if (mLastX > cropRect.right - CROP_ACTION_DISTANCE && mLastX < cropRect.right + CROP_ACTION_DISTANCE
                && mLastY > cropRect.top + CROP_ACTION_DISTANCE && mLastY < cropRect.bottom - CROP_ACTION_DISTANCE

                ) {
            //右边
            isScaleCrop = true;
            touchWhere = TOUCH_RIGHT;
            scalePoint.set(cropRect.left, cropRect.top + cropRect.height() / 2);
        } else if (mLastX > cropRect.left + CROP_ACTION_DISTANCE && mLastX < cropRect.right - CROP_ACTION_DISTANCE
                && mLastY > cropRect.bottom - CROP_ACTION_DISTANCE && mLastY < cropRect.bottom + CROP_ACTION_DISTANCE

                ) {
            //下边
            isScaleCrop = true;
            touchWhere = TOUCH_BOTTOM;
            scalePoint.set(cropRect.left + cropRect.width() / 2, cropRect.top);
        } else if (mLastX > cropRect.left - CROP_ACTION_DISTANCE && mLastX < cropRect.left + CROP_ACTION_DISTANCE
                && mLastY > cropRect.top + CROP_ACTION_DISTANCE && mLastY < cropRect.bottom - CROP_ACTION_DISTANCE

                ) {
            //左边
            isScaleCrop = true;
            touchWhere = TOUCH_LEFT;
            scalePoint.set(cropRect.right, cropRect.top + cropRect.height() / 2);

        } else if (mLastX >= cropRect.left && mLastX <= cropRect.right
                && mLastY >= cropRect.top && mLastY <= cropRect.bottom

                ) {
            touchWhere = TOUCH_INSIDE;
        }
    }


    /**
     * 图片边缘进入裁剪区域时，放大图片使其重新覆盖裁剪区域
     *
     * @param rect 缩放前图片的范围
     */
    private void checkBoundAfterScaleCrop(RectF rect) {

        // Zooms about the view centre just enough to close the gap on the first side found, with
        // 0.1 px tolerance, by growing the half-size by that gap. Example: an image 1000 px high
        // whose top sits 50 px below the box top gives scale × 550 / 500 = 1.1. Remaining sides
        // are handled by this same check when that animation ends.
        if (rect.top > cropRect.top + 0.1f) {
            float scale = getScale();
            scale = scale * ((0.5f * rect.height() + rect.top - cropRect.top)
                    / (0.5f * rect.height()));
            //如果图片上边进入了裁剪区域
            post(new AutoScaleRunnable(scale, width / 2, height / 2, false));
        } else if (rect.bottom < cropRect.bottom - 0.1f) {
            float scale = getScale();
            scale = scale * ((0.5f * rect.height() + cropRect.bottom - rect.bottom)
                    / (0.5f * rect.height()));
            //如果图片下边进入了裁剪区域
            post(new AutoScaleRunnable(scale, width / 2, height / 2, false));
        } else if (rect.left > cropRect.left + 0.1f) {
            float scale = getScale();
            scale = scale * ((0.5f * rect.width() + rect.left - cropRect.left)
                    / (0.5f * rect.width()));
            //如果图片左边进入了裁剪区域
            post(new AutoScaleRunnable(scale, width / 2, height / 2, false));
        } else if (rect.right < cropRect.right - 0.1f) {
            float scale = getScale();
            scale = scale * ((0.5f * rect.width() + cropRect.right - rect.right)
                    / (0.5f * rect.width()));
            //如果图片右边进入了裁剪区域
            post(new AutoScaleRunnable(scale, width / 2, height / 2, false));
        }
    }

    /**
     * Shifts the crop box back into its limits without resizing it. The limit is the whole view
     * while moving the box, otherwise the part of the image inside the view. When the box
     * overflows both sides of an axis, the bottom or right correction wins because it is applied
     * last.
     */
    private void checkCropMatrixBounds() {
        cropMatrix.reset();

        RectF imgRect = getMatrixRectF();

        //基准点
        float top = TOUCH_INSIDE == touchWhere ? 0 : Math.max(imgRect.top, 0);
        float left = TOUCH_INSIDE == touchWhere ? 0 : Math.max(imgRect.left, 0);
        float right = TOUCH_INSIDE == touchWhere ? width : Math.min(imgRect.right, width);
        float bottom = TOUCH_INSIDE == touchWhere ? height : Math.min(imgRect.bottom, height);

        float deltaX = 0f;
        float deltaY = 0f;
        if (cropRect.top < top) { // 向下移动裁剪框
            deltaY = top - cropRect.top;
        }
        if (cropRect.bottom > bottom) { // 向上移动裁剪框
            deltaY = bottom - cropRect.bottom;
        }
        if (cropRect.left < left) { // 向右移动裁剪框
            deltaX = left - cropRect.left;
        }
        if (cropRect.right > right) { // 向左移动裁剪框
            deltaX = right - cropRect.right;
        }

        cropMatrix.postTranslate(deltaX, deltaY);
        cropMatrix.mapRect(cropRect);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
    }

    /**
     * 拖动后让图片边缘贴回控件边缘
     */
    private void checkMatrixBounds() {
        //获得图片当前的范围，用于判断图片上下左右的位置
        RectF rect = getMatrixRectF();

        // Example: with the image wider than the view and its left edge at 30, deltaX becomes -30.
        // When both edges of an axis show gaps, the right or bottom one wins.
        float deltaX = 0;
        float deltaY = 0;

        //获得控件的宽度
        final float viewWidth = getWidth();
        //获得控件的高度
        final float viewHeight = getHeight();

        //当图片的顶部  大于 控件顶部
        if (rect.top > 0 && isCheckTopAndBottom) {
            deltaY = -rect.top;
        }
        //当图片的底部 小于 控件底部
        if (rect.bottom < viewHeight && isCheckTopAndBottom) {
            deltaY = viewHeight - rect.bottom;
        }
        //如果图片的左边 大于 控件左边时
        if (rect.left > 0 && isCheckLeftAndRight) {
            deltaX = -rect.left;
        }
        //如果图片的右边 小于 控件右边时
        if (rect.right < viewWidth && isCheckLeftAndRight) {
            deltaX = viewWidth - rect.right;
        }
        mScaleMatrix.postTranslate(deltaX, deltaY);
    }

    /**
     * 是否是拖动行为
     * 移动的距离大于某个值，就有效的理解为是拖动行为
     */
    private boolean isCanDrag(float dx, float dy) {
        // Euclidean distance against the system touch slop: dx 3 and dy 4 give 5 px.
        return Math.sqrt((dx * dx) + (dy * dy)) >= mTouchSlop;
    }

    /**
     * 当onGlobalLayout的时候调用，是侦听树型结构发生变化时的回调
     */
    @Override
    public void onGlobalLayout() {

        // Without a drawable it returns with once still true, so a later layout pass retries.
        if (once) {
            Drawable d = getDrawable();
            if (d == null)
                return;

            Log.d(TAG, d.getIntrinsicWidth() + " , " + d.getIntrinsicHeight());
            int width = getWidth();
            int height = getHeight();
            //拿到图片的宽和高
            int dw = d.getIntrinsicWidth();
            int dh = d.getIntrinsicHeight();

            // Fit-inside scale: one side too large uses that side's ratio; both too large or both
            // small use the smaller ratio, which also enlarges small images. Example: a 1000 x
            // 1500 view and a 2000 x 1000 image give 0.5, a 1000 x 500 image.
            float scale = 1.0f;
            //如果图片的宽或者高大于控件的宽高 测量时的尺寸，而不是手机屏幕真正的宽高。剪切图要以控件为参照物。
            if (dw > width && dh <= height) {
                scale = width * 1.0f / dw;
            }
            if (dh > height && dw <= width) {
                scale = height * 1.0f / dh;
            }

            //图片宽高都小于控件的宽高或者都高于控件的宽高
            if (dw >= width && dh >= height || dw <= width && dh <= height) {
                scale = Math.min(width * 1.0f / dw, height * 1.0f / dh);
            }

            //获得初始化的缩放值

            initScale = scale;
            scaleMax = 6.0f * initScale;
            scaleMid = 3.0f * initScale;
            //计算出 把图片放置在控件中央的偏移量
            mScaleMatrix.postTranslate((width - dw) / 2, (height - dh) / 2);
            mScaleMatrix.postScale(scale, scale, getWidth() / 2, getHeight() / 2);
            //图片移动至屏幕中心
            setImageMatrix(mScaleMatrix);
            once = false;


            // cropMatrix may still hold a gesture's transform, so it is cleared before building
            // the default box.
            cropMatrix.reset();

            // The default box is 80% of the view width with a 4:3 shape (800x600 for a 1000 px
            // wide view), or square in fixed mode, moved to the view centre.
            cropRect = new RectF(0, 0, width * 0.8f, width * 0.8f * (fixed ? 1 : 0.75f));
            cropMatrix.preTranslate((width - cropRect.width()) / 2, (height - cropRect.height()) / 2);
            // In fixed mode the square is shrunk about the view centre along the ratio's shorter
            // side, and the minimum sizes grow to match. For example, 3:2 gives xS = 1.5, an
            // 800x533 box for a 1000 px wide view and a minimum of 300x200.
            if (fixed) {
                float xS = 1;
                float yS = 1;
                if (aspectX > aspectY) {
                    xS = aspectX / aspectY;
                } else {
                    yS = aspectY / aspectX;
                }
                minCropWidth = (int) (xS * 200);
                minCropHeight = (int) (200 * yS);
                cropMatrix.postScale(1 / yS, 1 / xS, width / 2, height / 2);
            }
            // Replaces cropRect with the moved, and in fixed mode scaled, box.
            cropMatrix.mapRect(cropRect);

            invalidate();
        }
    }

    /**
     * 获得图片放大缩小的比例
     */
    public final float getScale() {
        mScaleMatrix.getValues(matrixValues);
        return matrixValues[Matrix.MSCALE_X];
    }

    /**
     * Animates mScaleMatrix to a target zoom in 10 ms steps over 100 ms, then applies a final
     * correction.
     */
    private class AutoScaleRunnable implements Runnable {
        /**
         * 缩放的目标值
         */
        private float mTargetScale;
        /**
         * 缩放的中心点  可以边放大边移动，而不是还在中心点。
         */
        private float x;
        private float y;

        /**
         * 缩放 的时候执行的时长
         */
        final static int TOTAL_DURATION = 100;
        /**
         * 运行一次run 方法的间隔时间
         */
        private float refreshTime = 10f;
        private int duration = 0;
        /**
         * 根据TOTAL_DURATION 和REFRESH_TIME 计算出来 每次缩放 所需要的比例大小
         */
        private float tmpScale;

        /**
         * 缩放完毕后执行检测操作
         */
        private boolean checkBound;

        public AutoScaleRunnable(float targetScale, float x, float y, boolean checkBound) {
            this.mTargetScale = targetScale;
            this.x = x;
            this.y = y;

            // Per-step factor (target / current)^(10/100), so ten steps multiply to the target:
            // going from 1 to 3, each step is 3^0.1 ≈ 1.116.
            tmpScale = getScale();
            //按照上面获得比例要来求的的算法   目标值应该怎么处理
            tmpScale = (float) Math.pow((mTargetScale / tmpScale), refreshTime / TOTAL_DURATION);

            this.checkBound = checkBound;

        }


        @Override
        public void run() {
            // Each step scales about (x, y), then re-clamps or re-centres before showing the
            // result.
            mScaleMatrix.postScale(tmpScale, tmpScale, x, y);

            /*检查边界并在图片小于控件时居中*/
            checkBorderAndCenterWhenScale();

            setImageMatrix(mScaleMatrix);

            // Double-tap zooms also keep the crop box inside the image after every step.
            if (checkBound) {
                checkCropMatrixBounds();
            }

            RectF tempRect = getMatrixRectF();
            float currentScale = getScale();
            //累计动画已执行的时长
            duration += refreshTime;
            // duration counts up by 10, so the tenth run is the last. The animation also ends
            // early when shrinking has brought the image down to the box's width or height.
            if (duration < TOTAL_DURATION && !((tempRect.width() <= cropRect.width() || tempRect.height() <= cropRect.height()) && tmpScale < 1)) {
                //近似认为每次执行post 的时间是10ms
                postDelayed(this, (long) refreshTime);

            } else {
                // Final correction: the leftover ratio, so the zoom lands on the target. When
                // shrinking made the image no larger than the box, it is instead the ratio that
                // makes the image span the box exactly.
                float delta = mTargetScale / currentScale;

                if (tempRect.width() <= cropRect.width() && tmpScale < 1) {
                    delta = cropRect.width() / tempRect.width();
                } else if (tempRect.height() <= cropRect.height() && tmpScale < 1) {
                    delta = cropRect.height() / tempRect.height();
                }
                mScaleMatrix.postScale(delta, delta, x, y);

                /*还是要映射吧，因为可能缩小以后控件大小不够了*/
                checkBorderAndCenterWhenScale();
                if (checkBound) {
                    checkCropMatrixBounds();
                }
                setImageMatrix(mScaleMatrix);
                // Cleared only at the end, which re-enables double tap.
                isAutoScale = false;

                if (!checkBound) {
                    //如果是缩放导致的动画——缩放导致的边界进入裁剪区域回弹
                    checkBoundAfterScaleCrop(tempRect);
                }
            }
        }
    }

    /**
     * 极限值的判断
     * 如果图片的宽高不足以覆盖控件宽高，或者小于控件的宽高，会出现居中的状况
     */
    private void checkBorderAndCenterWhenScale() {
        // On each axis where the image is at least view size, edge gaps are closed; where it is
        // smaller, it is centred. Example: a view 1000 px wide and an image spanning 100 to 700
        // (centre 400) give deltaX 100.
        RectF rect = getMatrixRectF();

        float deltaX = 0;
        float deltaY = 0;
        //求出控件的宽高
        int width = getWidth();
        int height = getHeight();

        //图片宽度不小于控件时,进行左右边界检查
        if (rect.width() >= width) {
            if (rect.left > 0) {
                deltaX = -rect.left;
            }
            if (rect.right < width) {
                deltaX = width - rect.right;
            }
        }
        //图片高度不小于控件时,进行上下边界检查
        if (rect.height() >= height) {
            if (rect.top > 0) {
                deltaY = -rect.top;
            }
            if (rect.bottom < height) {
                deltaY = height - rect.bottom;
            }
        }

        //如果图片的宽或者高度小于控件的宽或者高度，则让其居中

        if (rect.width() < width) {
            deltaX = width * 0.5f - rect.right + 0.5f * rect.width();

        }
        if (rect.height() < height) {
            deltaY = height * 0.5f - rect.bottom + 0.5f * rect.height();

        }
        Log.e(TAG, "deltaX = " + deltaX + " , deltaY = " + deltaY);
        mScaleMatrix.postTranslate(deltaX, deltaY);

    }

    /**
     * 获取至Matrix矩阵映射后的矩形
     * Matrix * 原始矩形
     * <p>
     * 根据当前缩放的值去算
     */
    private RectF getMatrixRectF() {
        // A new rect per call; empty at the origin when there is no drawable.
        RectF rectF = new RectF();
        Drawable d = getDrawable();
        if (null != d) {
            rectF.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            //按照现在的比例，映射原图
            mScaleMatrix.mapRect(rectF);
        }
        return rectF;
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The layout listener is registered only while attached.
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    public void setProportion(float x, float y) {
        // -1 for either value selects a free ratio. fixed is also read while resizing, but the
        // default box and minimum sizes are built from these values only when once is true, so
        // they take effect at the first layout or after reset.
        if (x == -1 || y == -1) {
            fixed = false;
        } else {
            fixed = true;
            aspectX = x;
            aspectY = y;
        }
    }

    public Bitmap getCroppedImage() {

        // The drawable must be a BitmapDrawable for this cast.
        Bitmap bitmap = ((BitmapDrawable) getDrawable()).getBitmap();

        float scale = getScale();
        RectF rect = getMatrixRectF();

        // Only the part of the box over the image is cut; the box may reach past a letterboxed
        // image, since it moves and resizes within the whole view.
        RectF box = new RectF(cropRect);
        box.intersect(rect);
        //计算切图坐标
        int left = (int) ((box.left - rect.left) / scale);
        int top = (int) ((box.top - rect.top) / scale);
        int width = (int) (box.width() / scale);
        int height = (int) (box.height() / scale);

        bitmap = Bitmap.createBitmap(bitmap, left, top, width, height);

        // Downscaled only when a target width is set and smaller than the cut; the height keeps
        // the ratio in integer math, so 1600 x 1200 with target 800 gives 800 x 600.
        if (targetWidth != -1 && targetWidth < bitmap.getWidth()) {
            int targetHeight = targetWidth * bitmap.getHeight() / bitmap.getWidth();
            bitmap = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true);
        }

        return bitmap;
    }

    public RectF getRectF() {
        // Returns the field itself, so changes by the caller move the drawn box.
        return cropRect;
    }

    public int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform's status bar height dimension by name; the result is 0 when the
        // resource is not found.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public void reset() {
        // Rebuilds the fitted zoom and the default box by running the first-layout setup directly;
        // this needs a drawable and a laid-out size.
        mScaleMatrix.reset();
        once = true;
        onGlobalLayout();
    }

    public void setQuality(int targetWidth) {
        // -1 turns the downscale off.
        this.targetWidth = targetWidth;
    }

    /**
     * Glides the image after a fling, decelerating each axis at 10000 px/s² against its start
     * velocity, one 10 ms step per post.
     */
    private class FlingRunnable implements Runnable {

        private float refreshTime = 10f;

        private float velocityX;
        private float velocityY;

        private int accelerationX; //x轴的加速度
        private int accelerationY; //y轴的加速度

        private FlingRunnable(float velocityX, float velocityY) {
            this.velocityX = velocityX;
            this.velocityY = velocityY;

            /**
             * 计算加速度的方向
             * */
            RectF rect = getMatrixRectF();
            // Shares the axis flags with panning: an axis where the image fits the view gets no
            // motion and no clamping.
            isCheckLeftAndRight = isCheckTopAndBottom = true;
            if (rect.width() <= getWidth()) {
                isCheckLeftAndRight = false;
            }
            if (rect.height() <= getHeight()) {
                isCheckTopAndBottom = false;
            }

            accelerationX = velocityX > 0 ? -10000 : 10000;
            accelerationY = velocityY > 0 ? -10000 : 10000;

        }

        @Override
        public void run() {
            // Each step removes 100 px/s: a start speed of 2000 px/s moves 19 px on the first step
            // and reaches 0 on the twentieth.
            velocityX = isCheckLeftAndRight ? (velocityX + accelerationX * refreshTime / 1000) : 0;
            velocityY = isCheckTopAndBottom ? (velocityY + accelerationY * refreshTime / 1000) : 0;

            /**
             * 速度方向与加速度方向相同，表明速度已减到0
             * */
            if ((accelerationX < 0 && velocityX < 0) || (accelerationX > 0 && velocityX > 0))
                velocityX = 0;

            // A velocity that crosses zero, or one that starts at 0 and is pushed the other way,
            // is set to 0.
            if ((accelerationY < 0 && velocityY < 0) || (accelerationY > 0 && velocityY > 0))
                velocityY = 0;

            float dx = velocityX * refreshTime / 1000;
            float dy = velocityY * refreshTime / 1000;

            // Stopping clears isFling, and clearing lastPointerCount makes the next touch re-base.
            if (velocityX == 0 && velocityY == 0) {
                lastPointerCount = 0;
                isFling = false;
                return;
            }//速度为0时结束

            // Each step pans and clamps the same way a drag does.
            mScaleMatrix.postTranslate(dx, dy);
            checkMatrixBounds();
            setImageMatrix(mScaleMatrix);

            postDelayed(this, (long) refreshTime);
        }
    }
}
