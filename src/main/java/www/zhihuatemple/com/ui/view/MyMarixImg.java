/*
 * An image view that loads a fixed drawable, scales it to fit the screen area left after the
 * status bar and a fixed nav height, and centers it. After that it moves the picture with one
 * finger and zooms it with two, by changing the image matrix. onTouchEvent copies the matrix into
 * savedMatrix when a gesture starts and rebuilds currentMatrix from that copy on each move.
 * nowMapCenter follows the map center on screen and is the pivot for zooming, and each applied
 * move or zoom step is passed to the listener when one is set.
 */
package www.zhihuatemple.com.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.WindowManager;

import www.zhihuatemple.com.R;
import www.zhihuatemple.com.ui.view.listener.OnMyMarixChangeListener;
import www.zhihuatemple.com.utils.DensityUtil;
import www.zhihuatemple.com.utils.LoggerUtil;

/**
 * 可移动缩放的imageView控件
 */

public class MyMarixImg extends AppCompatImageView {

    private Context mContext;

    /** 缩放的临时变量 ***/
    private float oldDis = 1.0f;

    /** 模式定义 ***/
    private static final int MODE_NONE = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_ZOOM = 2;

    /**
     * Set to DRAG when the first finger goes down, to ZOOM when a second finger lands more than 10
     * px away, and to NONE when any finger lifts. ACTION_MOVE acts only in DRAG with one pointer
     * or in ZOOM with two.
     */
    private int mode = MODE_NONE;

    /** 覆盖范围和地图实际大小参数**/

    private int coverWidth = 0;
    /**
     * Set by resetMapHW to the screen width and to the screen height minus the status bar and nav
     * height; a drag may not take the map center outside this area.
     */
    private int coverHeight = 0;

    private int initMapWidth = 0;
    private int initMapHeight = 0;

    private int initScaleMapWidth = 0;
    private int initScaleMapHeight = 0;

    private float initScale = 1.0f;
    private float currentScale = 1.0f;

    /** 能否移动至边界的最小大小**/

    private float moveX = 0f;
    private float moveY = 0f;
    private float moveScale = 1.0f;

    /** 移动的中心点位置参数，初始时三者完全相同**/
    private PointF mapCenter = new PointF();
    private PointF screenCenter = new PointF();
    /**
     * nowMapCenter starts at the cover center and moves with each accepted drag, while mapCenter
     * and screenCenter keep the starting center.
     */
    private PointF nowMapCenter = new PointF();

    private PointF startF = new PointF();
    private PointF midF;

    /** 移动用的临时变量***/
    private Matrix currentMatrix;
    /**
     * Copy of currentMatrix taken at the start of a gesture; every move step is applied to this
     * copy, not added onto the last step.
     */
    private Matrix savedMatrix;
    private Matrix initMatrix;

    private long lastTouch;

    /** 移动的临时变量 ***/
    private float oldRawX;
    private float oldRawY;

    private float oldScale = 1f;
    private float newScale = 1f;
    /**
     * oldScale holds the pinch scale last applied in the current pinch and goes back to 1 when a
     * finger lifts; totalScale multiplies the steps of all pinches and is the value the 0.8 and 2
     * limits check.
     */
    private float totalScale = 1.0f;

    /** 监听器 ***/
    private OnMyMarixChangeListener onMyMarixChangeListener;

    public MyMarixImg(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    /**
     * 获取状态栏的高度
     *
     * @return 状态栏高度
     */
    private int getStatusBarHeight() {
        Resources resources = getContext().getResources();
        // getIdentifier returns 0 when the name is not found, and getDimensionPixelSize then
        // throws Resources.NotFoundException.
        int result = resources.getDimensionPixelSize(resources.getIdentifier("status_bar_height", "dimen", "android"));

        Log.v("dbw", "Status height:" + result);

        return result;
    }


    /**
     * 获取虚拟按键的高度
     *
     * @return 虚拟按键高度
     */
    private int getNavigationBarHeight() {
        Resources resources = getContext().getResources();
        int result = resources.getDimensionPixelSize(resources.getIdentifier("navigation_bar_height", "dimen", "android"));

        Log.v("dbw", "Navi height:" + result);

        return result;
    }


    /**
     * 获取当前界面的nav高度，和系统高度不是一个概念，这个是横竖屏之分的，系统的nav高度始终是48dp
     *
     * @return
     */
    private int getNavHeight() {
        // Always 48 passed through DensityUtil.dip2px, whatever height the system reports.
        return DensityUtil.dip2px(getContext(), 48);
    }

    public void setOnMyMarixChangeListener(OnMyMarixChangeListener onMyMarixChangeListener) {
        this.onMyMarixChangeListener = onMyMarixChangeListener;
    }

    /**
     * 初始化系列参数
     */
    private void init() {

        currentMatrix = new Matrix();
        savedMatrix = new Matrix();
        initMatrix = new Matrix();

        //获取手机屏幕分辨率
        DisplayMetrics dm = new DisplayMetrics();    //获取分辨率
        WindowManager wManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        wManager.getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;

        int statusBarHeight = getStatusBarHeight();
        int navigationBarHeight = getNavigationBarHeight();
        int navHeight = getNavHeight();
        Bitmap map = BitmapFactory.decodeResource(getResources(), R.drawable.bird_eye_img);

        int mapHeight = map.getHeight();
        int mapWidth = map.getWidth();

        initMapHeight = mapHeight;
        initMapWidth = mapWidth;

        LoggerUtil.i("####pic#####params", "screen h=" + screenHeight + ";w=" + screenWidth + "；pic h =" + mapHeight + ";w=" + mapWidth +
                ";statusBarHeight=" + statusBarHeight + ";navigationBarHeight=" + navigationBarHeight + ";navHeight=" + navHeight);

            //重新适应初始化界面，按去掉nav高度和状态栏高度后的可用区域计算初始缩放比例
            initScale = resetMapHW(screenHeight, screenWidth, mapHeight, mapWidth, navHeight, statusBarHeight);
            currentScale = initScale;

            //初始化中心点
            int newMapHeight = (int) (mapHeight * initScale);
            int newMapWidth = (int) (mapWidth * initScale);

            initScaleMapHeight = newMapHeight;
            initScaleMapWidth = newMapWidth;

            screenCenter.set(coverWidth / 2, coverHeight / 2);
            mapCenter.set(coverWidth / 2, coverHeight / 2);

            LoggerUtil.i("####pic#####params", "###sacle###" + initScale + "mapHegiht=" + newMapHeight + "mapWidth=" + newMapWidth);

            // The bitmap is resized once here, so the matrix starts with no scale, only the
            // centering translation.
            Bitmap newBitMap = Bitmap.createScaledBitmap(map, newMapWidth, newMapHeight, true);
            //将图片放入ImageView中
            setImageBitmap(newBitMap);

            Bitmap temp = ((BitmapDrawable) getDrawable()).getBitmap();

        // For example, a cover of 1080 by 1704 and a scaled map of 1080 by 540 give initX 0 and
        // initY 582, which centers the map vertically; a map larger than the cover gets negative
        // offsets.
        int initX = -(initScaleMapWidth - coverWidth) / 2;
        int initY = -(initScaleMapHeight - coverHeight) / 2;

        initMatrix.postTranslate(initX, initY);
            setImageMatrix(initMatrix);

            LoggerUtil.i("bitmap", "newBitMapWidth" + temp.getHeight() + ";--" +
                    temp.getWidth() + "___" + getX() + "___" + getY());

            midF = new PointF(mapCenter.x, mapCenter.y);

            nowMapCenter.set(coverWidth / 2, coverHeight / 2);

            lastTouch = System.currentTimeMillis();

            // currentMatrix starts from initMatrix, so the copy taken at the first touch includes
            // the centering.
            currentMatrix.set(initMatrix);

        }



    /**
     * 提供给外部初始位置信息
     */
    public MarixParam getInitMarixParam() {
        // Reports only the starting state: the sizes after the starting scale, plus the view's own
        // center point objects.
        MarixParam marixParam = new MarixParam();
        marixParam.setCoverHeight(coverHeight);
        marixParam.setCoverWidth(coverWidth);
        marixParam.setInitMapHeight(initMapHeight);
        marixParam.setInitMapWidth(initMapWidth);
        marixParam.setCurrentMapHeight(initScaleMapHeight);
        marixParam.setCurrentMapWidth(initScaleMapWidth);
        marixParam.setStartScale(initScale);
        marixParam.setMapCenter(mapCenter);
        marixParam.setScreenCenter(screenCenter);
        return marixParam;
    }





    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //获取点击事件的类型，按位与
        switch (event.getAction() & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN:
                oldRawX = event.getRawX();
                oldRawY = event.getRawY();
                //记录matrix位置
                savedMatrix.set(currentMatrix);
                startF.set(event.getX(), event.getY());
                mode = MODE_DRAG;
                break;
            case MotionEvent.ACTION_UP:

                oldRawX = event.getRawX();
                oldRawY = event.getRawY();
                mode = MODE_NONE;
                // Reset so that the next pinch measures its steps from 1 again.
                oldScale = 1;
                break;
            case MotionEvent.ACTION_MOVE:

                //单指时移动
                if (mode == MODE_DRAG && event.getPointerCount() == 1) {
                    // The matrix moves by the offset in view coordinates since the finger went
                    // down, while nowMapCenter moves by the raw change since the last accepted
                    // move.
                    float offsetWidth = event.getX() - startF.x;
                    float offsetHeight = event.getY() - startF.y;

                    float x = event.getRawX();
                    float y = event.getRawY();

                    float newX = nowMapCenter.x + (x - oldRawX);
                    float newY = nowMapCenter.y + (y - oldRawY);

                    //中心点仍在覆盖范围内时才移动
                    if (!(newX > coverWidth || newX < 0 || newY > coverHeight || newY < 0)) {
                        currentMatrix.set(savedMatrix);
                        currentMatrix.postTranslate(offsetWidth, offsetHeight);

                        nowMapCenter.x = nowMapCenter.x + (x - oldRawX);
                        nowMapCenter.y = nowMapCenter.y + (y - oldRawY);

                        LoggerUtil.i("move single", "dx =" + (x - oldRawX) + ";dy=" + (y - oldRawY));

                        oldRawX = x;
                        oldRawY = y;

                        setImageMatrix(currentMatrix);

                        if (onMyMarixChangeListener != null) {
                            LoggerUtil.i("realWidth-1", "" + getRealWidth(currentMatrix));

                            onMyMarixChangeListener.resetMove(nowMapCenter);

                        }

                    }

                } else if (mode == MODE_ZOOM && event.getPointerCount() == 2) {
                    float newDis = calDis(event);

                    currentMatrix.set(savedMatrix);

                    LoggerUtil.i("realWidth", "" + getRealWidth(currentMatrix));

                    // Distances of 10 px or less are skipped, so a near-zero distance never drives
                    // the ratio.
                    if (newDis > 10f) {

                        // The scale counts from the start of the pinch; for example, oldDis 200
                        // and newDis 300 give 1.5, then newDis 360 gives 1.8, a step of 1.2 that
                        // takes totalScale from 1.5 to 1.8 and is passed to restScale.
                        float scale = newDis / oldDis;

                        // Zooming in is allowed only while totalScale < 2, and zooming out only
                        // while it is > 0.8. The direction is that of the step since the last
                        // move. A single step may overshoot either bound.
                        if ((scale >= oldScale && totalScale < 2) || (scale <= oldScale && totalScale > 0.8f)) {
                            //以中心点进行缩放
                            newScale = scale;

                            totalScale = (newScale / oldScale) * totalScale;

                            // The whole scale since the pinch began is applied to the saved copy,
                            // pivoting on the current map center.
                            currentMatrix.postScale(scale, scale, nowMapCenter.x, nowMapCenter.y);

                            LoggerUtil.i("scale single", "oldScale=" +
                                    oldScale + ";newScale=" + newScale + ";totalScale" + totalScale);

                            setImageMatrix(currentMatrix);

                            if (onMyMarixChangeListener != null) {
                                onMyMarixChangeListener.restScale(nowMapCenter, (newScale / oldScale));
                            }

                            oldScale = newScale;

                        } else {
                            // A rejected step rebuilds currentMatrix at the last accepted scale
                            // without showing it, so currentMatrix stays equal to what is on
                            // screen and the next saved copy matches.
                            currentMatrix.postScale(oldScale, oldScale, nowMapCenter.x, nowMapCenter.y);
                        }
                    }
                }
                break;
            //多指
            case MotionEvent.ACTION_POINTER_DOWN:
                oldRawX = event.getRawX();
                oldRawY = event.getRawY();
                // oldDis is the base for every ratio in this pinch; if the fingers are 10 px apart
                // or less, mode is left unchanged, and with two pointers the drag branch does not
                // run.
                oldDis = calDis(event);
                if (oldDis > 10f) {
                    savedMatrix.set(currentMatrix);
                    //确定缩放事件
                    mode = MODE_ZOOM;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP://多指离开屏幕
                // startF is moved to the finger that remains, checking only pointer indices 0 and
                // 1; mode becomes NONE, so that finger does not move the map until a new
                // ACTION_DOWN.
                oldScale = 1;
                oldRawX = event.getRawX();
                oldRawY = event.getRawY();
                LoggerUtil.i("realWidth - 2", "" + getRealWidth(savedMatrix));
                if (event.getActionIndex() == 0) {
                    startF.set(event.getX(1), event.getY(1));
                } else if (event.getActionIndex() == 1) {
                    startF.set(event.getX(0), event.getY(0));
                }
                mode = MODE_NONE;
                break;
            default:
                break;
        }
        // Returning true keeps this view receiving the rest of each gesture.
        return true;
    }


    /**
     * 两点点的距离
     */
    private float calDis(MotionEvent event) {
        // Distance between the first two pointers, in view coordinates.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * 重置mapHeight和map
     */
    private float resetMapHW(int screenHeight, int screenWidth, int mapHeight, int mapWidth, int navHeight, int statusBarHeight) {
        float proHeight = 0;
        float proWidth = 0;

        // The smaller ratio is used so that the whole picture fits; a 2000 by 1000 map in a 1080
        // by 1704 cover gives 0.54 against 1.704, so the result is 0.54.
        proWidth = (float) screenWidth / (float) mapWidth;
        proHeight = (float) (screenHeight - navHeight - statusBarHeight) / (float) mapHeight;

        coverHeight = screenHeight - navHeight - statusBarHeight;
        coverWidth = screenWidth;

        return proWidth < proHeight ? proWidth : proHeight;
    }

    /**
     * 计算缩放中间点
     */
    private PointF calMidPoint(MotionEvent event) {
        // Midpoint of the first two pointers, in view coordinates.
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        return new PointF(x / 2, y / 2);
    }

    private float getRealWidth(Matrix matrix) {
        // Drawable bound width times the matrix x scale gives the width shown on screen; for
        // example, 1080 at scale 1.5 gives 1620.
        Rect rect = getDrawable().getBounds();

        float[] f = new float[9];
        matrix.getValues(f);

        float scaleX = f[Matrix.MSCALE_X];
        float width = rect.width() * scaleX;

        return width;
    }

}
