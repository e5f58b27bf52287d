/*
 * Shows a drawable through its own Matrix so it can be fitted, pinch-zoomed, double-tap zoomed and
 * panned. On the first global layout with a drawable, onGlobalLayout fits and centres the image
 * and sets baseScale, doubleTapScale (2x) and maxScale (4x), which the gesture handlers depend on.
 * onTouch feeds each event to a double-tap detector, then to the scale detector, whose onScale
 * keeps zoom in range, and then pans by the pointers' centroid. Double taps post a ZoomRunnable
 * that steps the scale every 16 ms. Each change goes to the shared matrix, is pulled back to the
 * view's edges or centre, and is then applied with setImageMatrix.
 */
package com.norbelor.TypeS.Backup_Dashcam;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewpager.widget.ViewPager;

import app.util.TextHelper;

/**
 * 自定义可以缩放，自由移动的ImageV iew
 */
public class ZoomImageView extends AppCompatImageView //
        implements ViewTreeObserver.OnGlobalLayoutListener, ScaleGestureDetector.OnScaleGestureListener, View.OnTouchListener
{

    /**
     * 初始化时的缩放比例，如果图片宽或高大雨控件的宽高，变为原来的MATCH_PARENT
     */
    public float baseScale;
    /**
     * 最大的缩放比例
     */
    public float maxScale;

    /**
     * 双击缩放动画是否正在进行
     */
    public boolean isAutoScaling;

    /**
     * 双击放大时到达的值
     */
    public float doubleTapScale;

    /**
     * 缩放的手势检测
     */
    public ScaleGestureDetector scaleDetector;
    /**
     * 图片的变换矩阵
     */
    public Matrix matrix = new Matrix();

    /**
     * 是否第一次
     */
    public boolean initialized;

    /**
     * 记录上一次多点触控的数量
     */
    public int lastPointerCount;

    /**
     * Centroid of the pointers at the previous event; a move pans by how far the centroid has
     * moved since then.
     */
    public float lastFocusX;
    public float lastFocusY;

    /**
     * System touch slop in pixels: a move must go past it before the image starts panning, and
     * isDragging then stays true until the pointer count changes.
     */
    public int touchSlop;
    public boolean isDragging;

    /**
     * 是否能上下左右移动
     */
    public boolean canScrollHorizontally;
    /**
     * Recomputed on each drag step: false on an axis where the image is smaller than the view,
     * which locks that axis and skips its edge snapping.
     */
    public boolean canScrollVertically;

    /**
     * 双击监测
     */
    public GestureDetector gestureDetector;



    public ZoomImageView(Context context)
    {
        this(context, null);
    }

    public ZoomImageView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public ZoomImageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        // Called on super so the scale type is MATRIX, the only type in which setImageMatrix
        // controls how the drawable is drawn.
        super.setScaleType(ImageView.ScaleType.MATRIX);
        setOnTouchListener(this);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scaleDetector = new ScaleGestureDetector(context, this);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener()
        {
            @Override
            public boolean onDoubleTap(MotionEvent e)
            {

                // Taps that arrive while a zoom animation runs are consumed but start nothing, so
                // two runnables never scale the matrix at once.
                if(isAutoScaling){
                    return true;
                }
                float x = e.getX();
                float y = e.getY();
                // Below doubleTapScale the image zooms in to it, otherwise back to baseScale: with
                // baseScale 0.5, a tap at 0.5 goes to 1.0, and a tap at 1.8 after pinching goes
                // back to 0.5. The zoom centres on the tap point.
                if (getScale() < doubleTapScale)
                {
                    postDelayed(new ZoomRunnable(doubleTapScale, x, y), 16);
                    // ZoomRunnable clears this flag when it reaches its target.
                    isAutoScaling=true;

                } else
                {
                    postDelayed(new ZoomRunnable(baseScale, x, y), 16);
                    isAutoScaling=true;
                }
                return true;
            }
        });
    }

    @Override
    public void onGlobalLayout()
    {
        // Runs after every layout pass but does its work once; with no drawable yet it returns
        // before setting initialized, so a later layout tries again.
        if (!initialized)
        {
            int width = getWidth();
            int height = getHeight();
            // 拿到图片
            Drawable drawable = getDrawable();
            if (drawable == null)
                return;
            // 图片宽高
            int dw = drawable.getIntrinsicHeight();
            // dw holds the intrinsic height and dh the intrinsic width, so the tests below pair dh
            // with the view width and dw with the view height.
            int dh = drawable.getIntrinsicWidth();

            //决定初始值的时候保证在容器边界内
            //初始值只做不超出范围的初始值不需要理会是否是大于、小于、等于
            float scale = 1.0f;
            if(dh > width&&dw<height) {//宽超出
                scale = width * 1.0f / dh;
            }
            if(dw > height&&dh<width){//高超出
                scale=height*1.0f/dw;
            }
            // Example: in a 1080x1920 view, a 4000x3000 image exceeds both sides and gets
            // min(1080/4000, 1920/3000) = min(0.27, 0.64) = 0.27; a 500x400 image fits both and is
            // enlarged to min(2.16, 4.8) = 2.16.
            if(dh>width&&dw>height) {//宽高均超出
                //只需按照宽高比例小的截断
                scale = Math.min(width * 1.0f / dh, height * 1.0f / dw);
            }
            if(dh<width&&dw<height) {//宽高均未超出
                //只需按照宽高比例小的扩展
                scale = Math.min(width * 1.0f / dh, height * 1.0f / dw);
            }
            // 初始化基础缩放比例
            baseScale = scale;
            // 初始化最大缩放比例
            maxScale = baseScale * 4;
            // 初始化双击后缩放比例
            doubleTapScale = baseScale * 2;

            // 将图片移动控件中心
            int dx = getWidth() / 2 - dh / 2 ;
            // Centres the unscaled image first and then scales around the view centre, so it stays
            // centred: a 4000-pixel-wide image in a 1080-wide view gets dx = 540 - 2000 = -1460.
            // Integer division can leave it half a pixel off.
            int dy = getHeight() / 2 - dw / 2 ;
            matrix.postTranslate(dx, dy);
            // 缩放后
            matrix.postScale(scale, scale, width / 2, height / 2);
            // 别忘了这一步哦
            setImageMatrix(matrix);

            // Once this is set, later layout changes such as a resize do not refit the image.
            initialized = true;
        }
    }

    /**
     * 获取当前缩放值
     *
     * @return
     */
    public float getScale()
    {
        // Reads only the x scale; every postScale here uses equal x and y factors and nothing
        // rotates, so that value stands for both axes.
        float[] values = new float[9];
        matrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        // 双击手势处理
        if(gestureDetector.onTouchEvent(event))
            return true;
        // A double tap consumed by the gesture detector returns above, skipping scaling and
        // panning for that event; otherwise the scale detector sees every event, even during a
        // drag.
        scaleDetector.onTouchEvent(event);

        float x = 0, y = 0;
        // 多点触控的个数
        int pointerCount = event.getPointerCount();
        for (int i = 0; i < pointerCount; i++)
        {
            x += event.getX(i);
            y += event.getY(i);
        }
        // Centroid example: fingers at (100, 200) and (300, 400) give (200, 300).
        x = x / pointerCount;
        y /= pointerCount;
        // 每当触控点改变，重置状态
        if (lastPointerCount != pointerCount)
        {
            // When a finger goes down or up the centroid jumps; resetting the focus here keeps
            // that jump from being taken as a pan.
            isDragging = false;
            lastFocusX = x;
            lastFocusY = y;
        }
        lastPointerCount = pointerCount;
        // 获得此时图片的矩阵区域
        RectF rect = getMatrixRectF();
        // getAction() is not masked, so secondary-pointer down and up events match none of these
        // cases; they only update the pointer count above.
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                // When the image is larger than the view on either side, a parent ViewPager is
                // asked not to intercept, so the gesture pans the image instead of switching
                // pages. The 0.01 margin keeps an image that fits only up to float rounding from
                // blocking page swipes.
                if (rect.width() > getWidth() + 0.01 || rect.height() > getHeight() + 0.01)
                {
                    if (getParent() instanceof ViewPager)
                    {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }

                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (rect.width() > getWidth() + 0.01 || rect.height() > getHeight() + 0.01)
                {
                    if (getParent() instanceof ViewPager)
                    {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }

                }
                float dx = x - lastFocusX;
                float dy = y - lastFocusY;

                // lastFocus is updated after every move, so the slop test compares consecutive
                // events rather than the distance from touch-down.
                if (!isDragging)
                {
                    // 是否是移动手势
                    isDragging = Math.sqrt(dx * dx + dy * dy) > touchSlop;
                }
                if (isDragging && getDrawable() != null)
                {
                    canScrollHorizontally = true;
                    canScrollVertically = true;
                    if (rect.width() < getWidth())
                    {
                        dx = 0;
                        canScrollHorizontally = false;
                    }
                    if (rect.height() < getHeight())
                    {
                        dy = 0;
                        canScrollVertically = false;
                    }
                    matrix.postTranslate(dx, dy);
                    // 检查边界，只在可移动的方向上贴回控件边缘
                    RectF movedRect = getMatrixRectF();
                    float edgeDeltaX = 0;
                    float edgeDeltaY = 0;
                    // Snaps a gap on a movable axis back to the edge. Example: with a 1600-wide
                    // image at left -100 in a 1080-wide view, dragging 150 to the right puts left
                    // at 50, so edgeDeltaX is -50 and left returns to 0. The bottom and right
                    // tests run after top and left, so their values win when both hold.
                    if (movedRect.top > 0 && canScrollVertically)
                    {
                        edgeDeltaY = -movedRect.top;
                    }
                    if (movedRect.bottom < getHeight() && canScrollVertically)
                    {
                        edgeDeltaY = getHeight() - movedRect.bottom;
                    }
                    if (movedRect.left > 0 && canScrollHorizontally)
                    {
                        edgeDeltaX = -movedRect.left;
                    }
                    if (movedRect.right < getWidth() && canScrollHorizontally)
                    {
                        edgeDeltaX = getWidth() - movedRect.right;
                    }
                    matrix.postTranslate(edgeDeltaX, edgeDeltaY);
                    setImageMatrix(matrix);

                }
                lastFocusX = x;
                lastFocusY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Resetting the count makes the first event of the next gesture reset the focus.
                lastPointerCount = 0;
                break;
        }
        // Always consumes the event, so the view keeps receiving the rest of each gesture.
        return true;
    }




    /**
     * 获得图片放大或缩小之后的矩阵区域
     *
     * @return
     */
    private RectF getMatrixRectF()
    {
        Matrix matrix = this.matrix;
        // 保存放大或缩小后的矩阵作用于图片矩阵变化后的矩阵
        RectF rectF = new RectF();
        // 获取图片
        Drawable d = getDrawable();
        // Without a drawable the rect stays all zeros, so its width and height read 0.
        if (d != null)
        {
            // 设置矩阵变化大小为0-intrinsic
            rectF.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            // 图片矩阵区域作用于放大或缩小矩阵
            matrix.mapRect(rectF);
        }
        return rectF;
    }

    /**
     * 在缩放时，进行图片显示范围的控制
     */
    public final void checkBorder()
    {
        // Axes at least as large as the view are shifted to close any gap at an edge; smaller axes
        // are centred instead. Centring example: view width 1080 and rect from 100 to 700 (width
        // 600, centre 400) give deltaX = 540 - 700 + 300 = 140.
        RectF rect = getMatrixRectF();

        float deltaX = 0;
        float deltaY = 0;

        int width = getWidth();
        int height = getHeight();

        // 如果宽或高大于屏幕，则控制范围
        if (rect.width() >= width)
        {
            if (rect.left > 0)
            {
                deltaX = -rect.left;
            }
            if (rect.right < width)
            {
                deltaX = width - rect.right;
            }
        }
        if (rect.height() >= height)
        {
            if (rect.top > 0)
            {
                deltaY = -rect.top;
            }
            if (rect.bottom < height)
            {
                deltaY = height - rect.bottom;
            }
        }

        // 如果宽或高小于屏幕，则让其居中
        if (rect.width() < width)
        {
            deltaX = width / 2f - rect.right + rect.width() / 2f;
        }
        if (rect.height() < height)
        {
            deltaY = height / 2f - rect.bottom + rect.height() / 2f;
        }
        // Only the matrix changes here; callers apply it with setImageMatrix afterwards.
        matrix.postTranslate(deltaX, deltaY);
    }


    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        //防止系统字体影响导致界面失衡
        if (res.getConfiguration().fontScale != 1) {
            // Any font scale other than 1 makes each call replace the resources' configuration
            // with TextHelper's default one.
            res.updateConfiguration(TextHelper.createDefaultConfiguration(), res.getDisplayMetrics());
        }
        return res;
    }



    /**
     * 注册全局布局监听，在布局完成时进行初始缩放
     */
    @Override
    public void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // Registered on every attach and removed on detach, so the layout callback is active only
        // while the view is attached.
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    /**
     * 从窗口移除时，将回调函数移除
     */
    @Override
    public void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector)
    {
        // Returning true lets the detector go on calling onScale for this gesture.
        return true;
    }

    /**
     * 监听器
     * 获得当前的缩放比例
     * getScale() < maxScale:放大后的比例
     * getScale() > baseScale：控件加载时的比例
     * detector.getScaleFactor():比例值>1.0f放大，缩小<1.0f：双手指的刻度；
     * (getScale() < maxScale && scaleFactor > 1.0f) || (getScale() > baseScale && scaleFactor < 1.0f)
     * 综上条件：大于baseScale缩小，小于maxScale放大
     */
    @Override
    public boolean onScale(ScaleGestureDetector scaleGestureDetector)
    {

        float scale = getScale();
        float scaleFactor = scaleGestureDetector.getScaleFactor();
        // With no drawable the gesture is consumed and nothing changes.
        if (getDrawable() == null)
            return true;
        // 缩放范围的控制
        if ((scale < maxScale && scaleFactor > 1.0f)
                || (scale > baseScale && scaleFactor < 1.0f))
        {
            // Zooming out is clamped to baseScale: at scale 0.6, base 0.5 and factor 0.8 the new
            // scale would be 0.48, so the factor becomes 0.5 / 0.6 ≈ 0.833 and the result lands on
            // 0.5. Zooming in is not clamped, so one step can pass maxScale, after which further
            // zoom-in is refused.
            float newScale=scale*scaleFactor;
            if(newScale< baseScale){
                scaleFactor = baseScale / scale;
            }
            // 原理类似于双击
            matrix.postScale(scaleFactor, scaleFactor,
                    scaleGestureDetector.getFocusX(), scaleGestureDetector.getFocusY());
            // checkBorder runs before the matrix is applied, so the drawn frame already has the
            // image pulled back to the view's edges or centre.
            checkBorder();
            setImageMatrix(matrix);
        }
        return true;
    }

    /**
     * 缩放结束时，会有函数回调
     */
    @Override
    public void onScaleEnd(ScaleGestureDetector scaleGestureDetector)
    {
    }

    /**
     * 双击时，延时放大，避免放大一步到位，以便看动画，这个工具类会根据view绘制周期性地调用函数。
     *
     */
    public class ZoomRunnable implements Runnable
    {
        public float targetScale;
        public float tmpScale;
        public float focusX, focusY;

        /**
         * 参数代表放大缩小的位移
         * 流程 targetScale指的是放大的最大值；则每一次绘制周期执行方法delay 16ms
         *
         * @param targetScale
         * @param x
         * @param y
         */
        public ZoomRunnable(float targetScale, float x, float y)
        {
            this.targetScale = targetScale;
            this.focusX = x;
            this.focusY = y;
            // Picks a 7% step per frame in the needed direction.
            if (getScale() < targetScale)
            {
                tmpScale = 1.07f;
            }
            if (getScale() > targetScale)
            {
                tmpScale = 0.93f;
            }

        }

        @Override
        public void run()
        {
            // 进行缩放
            matrix.postScale(tmpScale, tmpScale, focusX, focusY);

            checkBorder();
            setImageMatrix(matrix);

            // Going from 0.5 to 1.0, ten steps reach 0.5 x 1.07^10 ≈ 0.98 and the eleventh
            // overshoots to about 1.05; the else branch then scales by 1.0 / 1.05 to land exactly
            // on the target, about 11 frames of 16 ms.
            float currentScale = getScale();
            if ((tmpScale > 1.0f && currentScale < targetScale)
                    || (tmpScale < 1.0f && currentScale > targetScale))
            {

                // Reposts itself while the target has not yet been reached.
                ZoomImageView.this.postDelayed(this, 16);//如果缩放没有结束延迟再次进行
            } else
            {
                // 设置为目标的缩放比例

                float deltaScale = targetScale / currentScale;
                matrix.postScale(deltaScale, deltaScale, focusX, focusY);
                checkBorder();
                setImageMatrix(matrix);
                // Clearing the flag lets onDoubleTap start another animation.
                isAutoScaling=false;
            }
        }
    }
}
