/*
 * Runs as a foreground service so that the system allows a MediaProjection to be created. Each
 * start command posts a low-importance notification and promotes the service to the foreground. It
 * then turns the permission result code and data carried by the starting intent into a projection
 * and passes that projection to the ScreenCaptureFrag singleton.
 */
package com.syvibex.uwascreen;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.IBinder;

/**
 * Foreground service that takes the screen-capture permission result from ScreenCaptureFrag,
 * obtains the MediaProjection, as Android 8 and later require, and hands it to the fragment.
 */
public class CaptureScreenService extends Service {
    private static final String CHANNEL_ID = "screen_capture";
    private static final int NOTIFICATION_ID = 1000;

    @Override
    public IBinder onBind(Intent intent) {
        // The service is start-only and accepts no binding.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // This runs on every start without harm, since creating a channel whose id already exists
        // keeps the existing channel.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Screen capture", NotificationManager.IMPORTANCE_LOW));
        Notification notification = new Notification.Builder(this, CHANNEL_ID)
                .setSmallIcon(getApplicationInfo().icon)
                .setContentTitle("Screen capture")
                .build();
        // From Android 10 on, the foreground type must be declared as media projection before
        // getMediaProjection is called; older versions take no type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
        } else {
            startForeground(NOTIFICATION_ID, notification);
        }
        // These extras are the result code and result Intent of the screen-capture permission
        // request, and getMediaProjection needs both exactly as received; the code falls back to 0
        // when absent.
        int code = intent.getIntExtra("code", 0);
        Intent data = intent.getParcelableExtra("data");
        MediaProjectionManager projectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        MediaProjection projection = projectionManager.getMediaProjection(code, data);
        if (projection != null) {
            ScreenCaptureFrag.getInstance().start(projection);
        }
        // With START_NOT_STICKY, the service is not restarted with a null intent if its process is
        // killed.
        return START_NOT_STICKY;
    }
}
