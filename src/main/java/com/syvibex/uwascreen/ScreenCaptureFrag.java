/*
 * Captures the screen at reduced size through MediaProjection and passes frames as Bitmaps to a
 * callback, and optionally to a JPG file. The fragment asks the user for capture consent when its
 * activity is created. On consent it either hands the result to CaptureScreenService on API 26 and
 * above, or calls start itself. Both start overloads build a virtual display backed by an
 * ImageReader, whose listener turns frames into Bitmaps. When the projection stops, the stop
 * callback releases the display and reader, then either restarts from the saved grant or returns
 * to IDLE.
 */
package com.syvibex.uwascreen;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;

import java.nio.ByteBuffer;

public class ScreenCaptureFrag extends Fragment {

    public static final int RECORD_REQUEST_CODE = 1000;
    private MediaProjectionManager projectionManager;
    private MediaProjection mediaProjection;
    private VirtualDisplay virtualDisplay;
    private ImageReader imageReader;
    private static ScreenCaptureFrag instance;
    /**
     * Creates one shared fragment on first call. The pre-API-26 branch of onActivityResult starts
     * capture on this shared instance, not on whichever fragment received the result.
     */
    public static ScreenCaptureFrag getInstance() {
        if (instance == null) {
            instance = new ScreenCaptureFrag();
        }
        return instance;
    }

    private static final String TAG = "uwa_Screencap";
    private Activity mActivity;
    private Context mContext;
    /**
     * Becomes RUNNING as soon as the consent screen is launched, before any result arrives. A
     * second onActivityCreated while consent is pending therefore does not prompt again.
     */
    public State state = State.IDLE;
    private int resultCode = 0;
    /**
     * Read only by the stop callback. When true, a stop is followed by one start using the saved
     * resultCode and intent instead of a return to IDLE.
     */
    private boolean needRestart = false;
    private long oldTime = 0;
    private int fps = 20;
    /**
     * Gates the image listener. While true, each frame reaches the callback and may be saved. It
     * turns false after a file is written and true again when SetImagePath receives a different
     * path object.
     */
    private Boolean mCapture = true;
    private Intent intent;
    private String mImagePath = null;
    private String mImageName;

    private ScreenCaptureCallback screenCaptureCallback;
    private static boolean debug=false;

    public static enum State {
        IDLE,
        RUNNING
    }

    public ScreenCaptureFrag() {
        super();
    }

    public interface ScreenCaptureCallback {
        void onBitmap(Bitmap bitmap);
    }
    /**
     * 设置截图保存路径
     *
     * @param imagePath
     */
    public void SetImagePath(String imagePath) {
        if(debug)
         Log.i(TAG, "SetImagePath");
        if (mImagePath != imagePath) {
            mCapture = true;
            mImagePath = imagePath;
            if(debug)
            Log.d(TAG, "mImagePath1:" + mImagePath);
            mImagePath = mImagePath.trim();
            // Splits at the last slash: "/sdcard/shots/a.jpg" gives the name "a.jpg". A path with
            // no slash makes the whole string the name, because lastIndexOf returns -1 and +1
            // gives 0.
            mImageName = mImagePath.substring(mImagePath.lastIndexOf("/") + 1);
            if(debug)
            Log.d(TAG, "mImageName:" + mImageName);
            // Cutting before the last occurrence of the name keeps the trailing slash, e.g.
            // "/sdcard/shots/". The save call relies on this when it joins directory and name.
            // With no slash the directory becomes "".
            mImagePath = mImagePath.substring(0, mImagePath.lastIndexOf(mImageName));
            if(debug)
            Log.d(TAG, "mImagePath2:" + mImagePath);
        }

    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(debug)
            Log.i(TAG, "ScreenCaptureFrag onAttach");

        // The context must be an Activity, otherwise the cast throws. mActivity is later needed
        // for the system service, the display metrics and starting the service.
        mActivity = (Activity) context;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if(debug)
            Log.i(TAG, "ScreenCaptureFrag onCreate");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(debug)
        Log.i(TAG, "ScreenCaptureFrag onActivityCreated");
        projectionManager = (MediaProjectionManager) mActivity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        // Consent is requested only from IDLE, so a running or pending capture is never asked for
        // again here.
        if (projectionManager != null && state == State.IDLE) {
            if(debug)
            Log.i(TAG, "this.projectionManager != null");
            // 调用个系统录屏的页面
            startActivityForResult(projectionManager.createScreenCaptureIntent(), RECORD_REQUEST_CODE);
            state = State.RUNNING;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(debug)
        Log.i(TAG, "ScreenCaptureFrag onActivityResult");

        if(debug)
        Log.i(TAG, "init service");
        // Only a granted result for this fragment's own request code starts anything. A refusal of
        // that request code resets the state below, and other request codes are ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == RECORD_REQUEST_CODE) {
            if(debug)
            Log.i(TAG, "init service 1000");
            //8.0及以上通过前台服务获取mediaProjection
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // 启动前台服务mediaProjection
                if(debug)
                Log.i(TAG, "init service >= Q");
                Intent intent = new Intent(mActivity.getApplicationContext(), CaptureScreenService.class);
                if(debug)
                Log.i(TAG, "new init service is done");
                intent.putExtra("code", resultCode);
                intent.putExtra("data", data);
                mActivity.startForegroundService(intent);
            }

            else {
                ScreenCaptureFrag.getInstance().start(resultCode, data);
            }

        } else if (requestCode == RECORD_REQUEST_CODE) {
            // A refused consent lets the next attach ask again.
            state = State.IDLE;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(debug)
        Log.i(TAG, "ScreenCaptureFrag onDestroy");
    }

    public void start(int resultCode, Intent data) {
        if(debug)
         Log.i(TAG, "start: " + resultCode + " - " + data.toString());

        if (this.projectionManager != null) {
            // getMediaProjection can return null for an unusable grant. In that case nothing is
            // stored and no display is created.
            this.mediaProjection = this.projectionManager.getMediaProjection(resultCode, data);
            if (this.mediaProjection != null) {
                this.resultCode = resultCode;
                this.intent = data;
                Log.i(TAG, "start: resultCode: " + resultCode+" - "+"intent: "+ data);
                // Uses mActivity for display metrics and the window manager, so start must run
                // after onAttach and before a stop callback that has cleared mActivity.
                initVirtualDisplay(mActivity);
                //注册停止事件捕获
                this.mediaProjection.registerCallback(new MediaProjectionStopCallback(), null);
            }
            if(debug)
            Log.d(TAG, "Capture screen start success!");
        } else {
            if (debug)
                Log.d(TAG, "Capture screen start failed! ProjectionManager is null");
        }
    }

    public void start(MediaProjection mediaProjection) {

        if(debug)
            Log.i(TAG, "start(MediaProjection mediaProjection)");
        this.mediaProjection = mediaProjection;
        // The stop callback is registered before the display is built here, while the other start
        // overload does it in the opposite order.
        if (this.projectionManager != null) {
            if (debug)
                Log.i(TAG, "this.projectionManager != null");
            // The projection passed in is used even when projectionManager is null, but setup runs
            // only if that manager exists.
            //注册停止事件捕获
            this.mediaProjection.registerCallback(new MediaProjectionStopCallback(), null);
            initVirtualDisplay(mActivity);


        } else {
            if (debug)
                Log.i(TAG, "this.projectionManager == null");
        }
    }

    public void initVirtualDisplay(Activity act) {
        if(debug)
        Log.i(TAG, "initVirtualDisplay");
        int screenDensity = act.getResources().getDisplayMetrics().densityDpi;  //屏幕dpi
        //获取屏幕分辨率
        DisplayMetrics metrics = new DisplayMetrics();
        act.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        // Height is fixed at 405 and width follows the real screen's aspect ratio. A 1080x2400
        // screen gives 405*1080/2400 = 182 after integer division; 2400x1080 gives 900.
        // Multiplying first keeps the precision that dividing first would lose.
        int width = 405 * metrics.widthPixels / metrics.heightPixels;
        int height = 405;
        // maxImages is 1, so each acquired image must be closed before the reader can deliver
        // another.
        imageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 1);
        imageReader.setOnImageAvailableListener(new ImageAvailableListener(), null);
        // The display draws into the reader's surface, so every rendered frame arrives at
        // ImageAvailableListener. Its density is the activity's dpi, not one scaled to the smaller
        // size.
        virtualDisplay = mediaProjection.createVirtualDisplay("Screenshot", width, height, screenDensity,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC |
                        DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY,
                imageReader.getSurface(), null, null);

    }
    public void setScreenCaptureCallback(ScreenCaptureCallback callback) {
        screenCaptureCallback = callback;
    }
    private class ImageAvailableListener implements ImageReader.OnImageAvailableListener {
        @Override
        public void onImageAvailable(ImageReader reader) {
            if (debug)
                Log.i(TAG, "onImageAvailable");
            // acquireNextImage can return null when no new image is ready. Both uses below check
            // for that.
            Image image = reader.acquireNextImage();
            long newTime = System.currentTimeMillis();
            if (mCapture) {
                if(debug)
                Log.d(TAG, "capture next");
                if (image != null) {
                    oldTime = newTime;
                        Image.Plane[] planes = image.getPlanes();
                        ByteBuffer buffer = planes[0].getBuffer();
                        int width = image.getWidth();
                        int height = image.getHeight();
                        int pixelStride = planes[0].getPixelStride();
                        int rowStride = planes[0].getRowStride();
                        // Rows may be wider than the image. For example, width 182, pixelStride 4
                        // and rowStride 768 give 768 - 728 = 40 bytes, i.e. 10 extra pixels, so
                        // the first bitmap is 192 wide to match the buffer layout exactly.
                        int rowPadding = rowStride - pixelStride * width;
                        // Create bitmap
                        Bitmap bmp = Bitmap.createBitmap(width + rowPadding / pixelStride, height, Bitmap.Config.ARGB_8888);
                        bmp.copyPixelsFromBuffer(buffer);
                        // Cut off the row padding past the image's width.
                        bmp = Bitmap.createBitmap(bmp, 0, 0, width, height);
                        if (screenCaptureCallback != null){
                            screenCaptureCallback.onBitmap(bmp);
                        }
                        // A file is written only after SetImagePath has set both parts. After one
                        // write, mCapture goes false, so later frames are closed without reaching
                        // the callback or disk until a new path is set.
                        if (bmp != null && mImagePath != null && mImageName != null) {
                            if (debug)
                                Log.d(TAG, "mImagePath:" + mImagePath);
                            FileUtil.createFile(mImagePath, mImageName);
                            FileUtil.saveBitmap(mImagePath + mImageName, bmp, "JPG", 70);
                            mCapture = false;
                        }
                }
            }
            // Closed on every path, including skipped frames; with a single-image reader an
            // unclosed image would stall delivery.
            if (image != null) {
                image.close();
            }
        }
    }


    private class MediaProjectionStopCallback extends MediaProjection.Callback {
        @Override
        public void onStop() {
            if(debug)
            Log.i(TAG, "onStop: ");
            // The listener is detached before the reader is closed so no frame callback runs
            // against a closed reader.
            if (virtualDisplay != null) {
                virtualDisplay.release();
            }
            if (imageReader != null) {
                imageReader.setOnImageAvailableListener(null, null);
                imageReader.close();
            }
            mediaProjection.unregisterCallback(this);


            // The flag is cleared before restarting so one request causes exactly one restart. The
            // restart reuses the saved grant and builds a new reader and display.
            if (needRestart) {
                needRestart = false;
                start(resultCode, intent);
            } else {
                state = State.IDLE;
                // Dropping the activity means a later start needs a fresh onAttach before
                // initVirtualDisplay can run.
                mActivity = null;
            }
        }
    }

}
