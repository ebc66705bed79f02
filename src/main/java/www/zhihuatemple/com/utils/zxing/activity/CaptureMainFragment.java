/*
 * Runs a camera preview on a SurfaceView, decodes QR codes from the preview frames, and hands the
 * text back as a fragment result before popping itself. The camera opens from onResume or from the
 * permission result, and surfaceCreated marks the surface ready. startPreview runs only once both
 * a camera and a surface exist, so whichever comes last starts it. The finished flag stops further
 * decoding once a result or the manual-input choice is taken. onPause, onDestroyView and both
 * result paths release the camera.
 */
package www.zhihuatemple.com.utils.zxing.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import www.zhihuatemple.com.R;
import www.zhihuatemple.com.base.BaseBackFragment;
import www.zhihuatemple.com.utils.ToastUtils;

/**
 * 扫描二维码Fragment；
 * 打开相机预览，从预览帧中解码二维码：成功后以结果码 1213 返回 {"qr_scan_result": 文本} 并关闭；
 * 点击 toolbar 上的"输入编号"以结果码 3333 返回（改为手动输入展品编号）。
 */
public class CaptureMainFragment extends BaseBackFragment implements View.OnClickListener, SurfaceHolder.Callback, Camera.PreviewCallback {
    public static final int RESULT_SCAN = 1213;          //扫码成功
    public static final int RESULT_INPUT_NUMBER = 3333;  //改为手动输入编号
    private static final int REQUEST_CAMERA = 201;

    private Gson gson = new Gson();
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    /**
     * Set by the surface callbacks. startPreview checks it because setPreviewDisplay needs a
     * created surface.
     */
    private boolean hasSurface;
    /**
     * Makes onResume ask for permission only once per fragment instance. Without it, a denial
     * could trigger the request again each time the permission dialog pauses and resumes the
     * fragment.
     */
    private boolean permissionAsked;
    /**
     * True between a successful startPreview and a stop, so stopPreview runs only on a running
     * preview and startPreview is not repeated.
     */
    private boolean previewing;
    /**
     * Volatile so a write is seen by whichever thread delivers preview frames.
     */
    private volatile boolean finished; //已得到结果，不再解码
    private Camera camera;
    private TextView tvCaptureNumber;
    /**
     * Runs onDecoded on the main thread. onDestroyView clears its pending messages so a queued
     * result does not run after the view is gone.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Arguments are passed straight through to setArguments, so the caller decides what the Bundle
     * holds.
     */
    public static CaptureMainFragment newInstance(Bundle args) {
        CaptureMainFragment fragment = new CaptureMainFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_capture, container, false);
        // The layout must contain a Toolbar with id toolbar, because the cast and navigation setup
        // run on it directly.
        initToolbarNav((Toolbar) view.findViewById(R.id.toolbar));
        return attachToSwipeBack(view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs here rather than in onCreateView because getView() only returns the inflated
        // view once onCreateView has returned.
        initView(getView());
        Bundle bundle = getArguments();
    }

    private void initView(View view) {
        // The returned TextView is the manual-input button handled in onClick.
        tvCaptureNumber = initNumberHomeToolBar(view, false, false, getString(R.string.scan), null);
        tvCaptureNumber.setOnClickListener(this);
        surfaceView = (SurfaceView) view.findViewById(R.id.preview_view);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
    }


    @Override
    public void onClick(View v) {
        if (v == tvCaptureNumber) {
            //手动输入编号
            finished = true;
            releaseCamera();
            // An empty Bundle is sent, because the result code alone tells the caller to switch to
            // manual input.
            setFragmentResult(RESULT_INPUT_NUMBER, new Bundle());
            pop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Once a result is taken, the camera is not reopened if the fragment resumes before it is
        // popped.
        if (finished) return;
        if (ContextCompat.checkSelfPermission(_mActivity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else if (!permissionAsked) {
            permissionAsked = true;
            // Requested through the fragment, so the answer comes back to
            // onRequestPermissionsResult below.
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CAMERA) return;
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // isResumed keeps the camera from opening for a fragment that has already been paused.
            if (isResumed()) openCamera();
        } else {
            ToastUtils.show(_mActivity, "请允许使用相机后再扫描二维码", Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onPause() {
        // Releasing in onPause frees the camera for other apps, and onResume opens it again.
        releaseCamera();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        releaseCamera();
        mainHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    /**
     * 打开相机并设置预览帧回调；预览画面在 surface 就绪后开始
     */
    private void openCamera() {
        // Returns early when a camera is already open, so repeated onResume or permission
        // callbacks do not open a second one.
        if (camera != null) return;
        try {
            // Camera.open() opens the first back-facing camera or returns null when there is none.
            // The catch covers a camera that is busy or blocked.
            camera = Camera.open();
        } catch (Exception e) {
            e.printStackTrace();
            camera = null;
        }
        if (camera == null) {
            ToastUtils.show(_mActivity, "无法打开相机", Toast.LENGTH_SHORT);
            return;
        }
        // Failures in parameters or orientation are logged but do not stop the preview. Continuous
        // focus is set only when the device lists it.
        try {
            Camera.Parameters parameters = camera.getParameters();
            if (parameters.getSupportedFocusModes() != null
                    && parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(parameters);
            }
            // Rotates the on-screen preview 90 degrees for portrait display. The frame bytes
            // passed to onPreviewFrame keep the camera's own orientation.
            camera.setDisplayOrientation(90);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The frame callback is set before the preview starts, so decoding begins with the first
        // frame.
        camera.setPreviewCallback(this);
        // If the surface does not exist yet this returns at once, and surfaceCreated starts the
        // preview later.
        startPreview();
    }

    private void startPreview() {
        if (camera == null || !hasSurface || previewing) return;
        try {
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
            previewing = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void releaseCamera() {
        if (camera == null) return;
        try {
            // Clearing the frame callback first stops further onPreviewFrame calls before the
            // camera is released.
            camera.setPreviewCallback(null);
            if (previewing) camera.stopPreview();
            camera.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The state is reset even if release threw, so a later openCamera can try again.
        previewing = false;
        camera = null;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        if (finished || data == null) return;
        // Falls back to the field when the callback passes no camera.
        Camera c = cam != null ? cam : camera;
        if (c == null) return;
        final String text;
        try {
            // Frames are decoded at the preview size the camera reports, since the byte data has
            // that layout.
            Camera.Size size = c.getParameters().getPreviewSize();
            text = QRDecoder.decode(data, size.width, size.height);
        } catch (Exception e) {
            // A frame that fails to decode is dropped, and the next frame is tried.
            return;
        }
        if (text == null) return;
        // Set before posting, so frames that arrive before the main thread runs onDecoded are
        // skipped.
        finished = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onDecoded(text);
            }
        });
    }

    private void onDecoded(String text) {
        releaseCamera();
        Bundle bundle = new Bundle();
        bundle.putString("qr_scan_result", text);
        setFragmentResult(RESULT_SCAN, bundle);
        pop();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // If the camera opened before the surface existed, this is where the preview starts.
        hasSurface = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
        // The camera stays open and only the preview stops; a later surfaceCreated restarts it.
        if (camera != null && previewing) {
            try {
                camera.stopPreview();
            } catch (Exception e) {
                e.printStackTrace();
            }
            previewing = false;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }
}
