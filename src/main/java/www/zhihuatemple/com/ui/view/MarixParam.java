/*
 * Plain holder for the map view's starting geometry: the cover area size, the picture's original
 * size, its size after the starting scale, that scale, and the map and screen centers.
 * MyMarixImg.getInitMarixParam fills it, and toString writes every field into one line for
 * logging.
 */
package www.zhihuatemple.com.ui.view;

import android.graphics.PointF;

public class MarixParam {

    private int coverWidth;
    private int coverHeight;
    private int initMapWidth;
    private int initMapHeight;
    /**
     * getInitMarixParam fills these with the size after the starting scale, not the size after
     * later zooming.
     */
    private int currentMapWidth;
    private int currentMapHeight;

    /**
     * Both points are stored by reference, so the holder shares the PointF objects it is given,
     * and a change made through either side is seen by the other.
     */
    private PointF screenCenter;
    private PointF mapCenter;

    /**
     * The factor that turns the original size into the current size; for example, a width of 2000
     * times 0.54 gives 1080.
     */
    private float startScale;

    public int getCoverWidth() {
        return coverWidth;
    }

    public void setCoverWidth(int coverWidth) {
        this.coverWidth = coverWidth;
    }

    public int getCoverHeight() {
        return coverHeight;
    }

    public void setCoverHeight(int coverHeight) {
        this.coverHeight = coverHeight;
    }

    public int getInitMapWidth() {
        return initMapWidth;
    }

    public void setInitMapWidth(int initMapWidth) {
        this.initMapWidth = initMapWidth;
    }

    public int getInitMapHeight() {
        return initMapHeight;
    }

    public void setInitMapHeight(int initMapHeight) {
        this.initMapHeight = initMapHeight;
    }

    public int getCurrentMapWidth() {
        return currentMapWidth;
    }

    public void setCurrentMapWidth(int currentMapWidth) {
        this.currentMapWidth = currentMapWidth;
    }

    public int getCurrentMapHeight() {
        return currentMapHeight;
    }

    public void setCurrentMapHeight(int currentMapHeight) {
        this.currentMapHeight = currentMapHeight;
    }

    public PointF getScreenCenter() {
        return screenCenter;
    }

    public void setScreenCenter(PointF screenCenter) {
        this.screenCenter = screenCenter;
    }

    public PointF getMapCenter() {
        return mapCenter;
    }

    public void setMapCenter(PointF mapCenter) {
        this.mapCenter = mapCenter;
    }

    public float getStartScale() {
        return startScale;
    }

    public void setStartScale(float startScale) {
        this.startScale = startScale;
    }

    @Override
    public String toString() {
        return "MarixParam{" +
                "coverWidth=" + coverWidth +
                ", coverHeight=" + coverHeight +
                ", initMapWidth=" + initMapWidth +
                ", initMapHeight=" + initMapHeight +
                ", currentMapWidth=" + currentMapWidth +
                ", currentMapHeight=" + currentMapHeight +
                ", screenCenter=" + screenCenter +
                ", mapCenter=" + mapCenter +
                ", startScale=" + startScale +
                '}';
    }
}
