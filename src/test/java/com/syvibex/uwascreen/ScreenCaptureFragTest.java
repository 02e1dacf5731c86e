/*
 * Exercises the capture fragment in two ways. The first test runs the whole path with native
 * graphics: the fragment asks for projection permission, and the test grants it with a binder
 * token. The test then starts the service from the intent the grant produced, posts one frame to
 * the virtual display's surface and reads the saved JPEG. The second test skips the projection and
 * calls the fragment's image listener directly. A shadow ImageReader hands that listener a
 * hand-made frame with padded rows, and the test checks that the padding is cut.
 */
package com.syvibex.uwascreen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenCaptureFragTest {

    @Test
    public void grantedCaptureSavesTheNextFrameAsJpg() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File shot = new File(activity.getFilesDir(), "uwa/shot.jpg");
        ScreenCaptureFrag frag = ScreenCaptureFrag.getInstance();
        // The path is set before the fragment is added, because adding it starts the capture
        // request.
        frag.SetImagePath(shot.getPath());
        // commitNow runs the add and its lifecycle at once, so the permission request already
        // exists when it is read next.
        activity.getFragmentManager().beginTransaction().add(frag, "capture").commitNow();

        // The user allows the capture: the system answers with a projection token.
        ShadowActivity.IntentForResult ask = shadowOf(activity).getNextStartedActivityForResult();
        Binder token = new Binder();
        // Attaching a local IMediaProjection makes asInterface return it directly, so a projection
        // can be built from the token without a system service.
        token.attachInterface(new IMediaProjection.Default(), IMediaProjection.Stub.DESCRIPTOR);
        Intent granted = new Intent().putExtra(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, token);
        shadowOf(activity).receiveResult(ask.intent, Activity.RESULT_OK, granted);

        Intent start = shadowOf(activity.getApplication()).getNextStartedService();
        // Runs the service the grant started, from its own intent, with flags 0 and start id 1.
        Robolectric.buildService(CaptureScreenService.class, start).create().startCommand(0, 1);

        // The virtual display posts a frame to the surface it was given. Robolectric's surfaces
        // don't render what is drawn, so the frame is blank; its size and the file are checked.
        VirtualDisplay display = ReflectionHelpers.getField(frag, "virtualDisplay");
        Surface surface = display.getSurface();
        // Locking and posting an empty canvas pushes one frame to the reader; idling the main
        // looper then runs the listener that saves it.
        surface.unlockCanvasAndPost(surface.lockCanvas(null));
        shadowOf(Looper.getMainLooper()).idle();

        byte[] jpg = Files.readAllBytes(shot.toPath());
        Bitmap saved = BitmapFactory.decodeByteArray(jpg, 0, jpg.length);
        DisplayMetrics real = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(real);
        // The saved image is 405 pixels high, and its width keeps the screen's ratio with integer
        // division. For example, a 1080 by 1920 screen gives 405 * 1080 / 1920 = 227.
        assertEquals(405 * real.widthPixels / real.heightPixels, saved.getWidth());
        assertEquals(405, saved.getHeight());
    }

    /** Robolectric's frames have no row padding: this reader hands out the test's frame. */
    @Implements(ImageReader.class)
    public static class FrameReader extends ShadowImageReader {
        /**
         * Static so the test can set the frame before the listener asks for it; every shadowed
         * reader returns this same image.
         */
        static Image next;

        @Implementation
        protected Image acquireNextImage() {
            return next;
        }
    }

    /** A 10x8 frame whose rows are 16 pixels apart, as aligned buffers are. */
    static class PaddedFrame extends Image {
        public int getFormat() { return PixelFormat.RGBA_8888; }
        public int getWidth() { return 10; }
        public int getHeight() { return 8; }
        public long getTimestamp() { return 0; }
        public int getTransform() { return 0; }
        public int getScalingMode() { return 0; }
        public void close() { }
        public Plane[] getPlanes() {
            return new Plane[]{new Plane() {
                // The row stride is 16 pixels of 4 bytes, or 64 bytes, while a row holds 10 pixels
                // (40 bytes), so each row ends with 24 bytes of padding.
                public int getRowStride() { return 16 * 4; }
                public int getPixelStride() { return 4; }
                // 64 bytes times 8 rows makes 512 zeroed bytes, the size a padded buffer of this
                // frame needs.
                public ByteBuffer getBuffer() { return ByteBuffer.allocate(16 * 4 * 8); }
            }};
        }
    }

    /** The frame goes straight to the listener; legacy graphics keep this reader out of the native runtime. */
    @Test
    @Config(shadows = FrameReader.class)
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    public void rowPaddingIsCutFromTheFrame() throws Exception {
        Bitmap[] got = new Bitmap[1];
        // A plain instance rather than the shared one from getInstance, so the first test's state
        // does not apply.
        ScreenCaptureFrag frag = new ScreenCaptureFrag();
        frag.setScreenCaptureCallback(bitmap -> got[0] = bitmap);
        // ImageAvailableListener is a private inner class, so it is built by reflection with the
        // fragment as the instance that encloses it.
        ImageReader.OnImageAvailableListener listener = ReflectionHelpers.callConstructor(
                Class.forName(ScreenCaptureFrag.class.getName() + "$ImageAvailableListener").asSubclass(ImageReader.OnImageAvailableListener.class),
                ClassParameter.from(ScreenCaptureFrag.class, frag));
        FrameReader.next = new PaddedFrame();
        // The reader is only passed to the listener; the shadow's acquireNextImage returns the
        // padded frame, and try-with-resources closes the reader afterwards.
        try (ImageReader reader = ImageReader.newInstance(10, 8, PixelFormat.RGBA_8888, 1)) {
            listener.onImageAvailable(reader);
        }
        // A width of 10, not 16, shows the padding at the end of each row was dropped.
        assertEquals(10, got[0].getWidth());
    }
}
