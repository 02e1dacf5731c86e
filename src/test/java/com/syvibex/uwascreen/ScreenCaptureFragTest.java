package com.syvibex.uwascreen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.display.VirtualDisplay;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Surface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenCaptureFragTest {

    @Test
    public void grantedCaptureSavesTheNextFrameAsJpg() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File shot = new File(activity.getFilesDir(), "uwa/shot.jpg");
        ScreenCaptureFrag frag = ScreenCaptureFrag.getInstance();
        frag.SetImagePath(shot.getPath());
        activity.getFragmentManager().beginTransaction().add(frag, "capture").commitNow();

        // The user allows the capture: the system answers with a projection token.
        ShadowActivity.IntentForResult ask = shadowOf(activity).getNextStartedActivityForResult();
        Binder token = new Binder();
        token.attachInterface(new IMediaProjection.Default(), IMediaProjection.Stub.DESCRIPTOR);
        Intent granted = new Intent().putExtra(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, token);
        shadowOf(activity).receiveResult(ask.intent, Activity.RESULT_OK, granted);

        Intent start = shadowOf(activity.getApplication()).getNextStartedService();
        Robolectric.buildService(CaptureScreenService.class, start).create().startCommand(0, 1);

        // The virtual display posts a frame to the surface it was given. Robolectric's surfaces
        // don't render what is drawn, so the frame is blank; its size and the file are checked.
        VirtualDisplay display = ReflectionHelpers.getField(frag, "virtualDisplay");
        Surface surface = display.getSurface();
        surface.unlockCanvasAndPost(surface.lockCanvas(null));
        shadowOf(Looper.getMainLooper()).idle();

        byte[] jpg = Files.readAllBytes(shot.toPath());
        Bitmap saved = BitmapFactory.decodeByteArray(jpg, 0, jpg.length);
        DisplayMetrics real = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(real);
        assertEquals(405 * real.widthPixels / real.heightPixels, saved.getWidth());
        assertEquals(405, saved.getHeight());
    }
}
