/*
 * Drives the game's photo, screenshot and screen-shape calls on HmlMainActivity under Robolectric,
 * and checks what each call sends to the game through unity(...). start() runs before every test:
 * it clears FileProvider's cached roots, empties PhotoManager.PATH and then starts a fresh game.
 * The gallery tests answer the activity's pick intent and then its crop intent through the
 * activity shadow, in the order the activity started them. The screenshot test writes a real
 * bitmap, and the cutout test puts a DisplayCutout into the window's insets.
 */
package com.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Insets;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.DisplayCutout;
import android.view.InsetsController;
import android.view.InsetsState;

import androidx.core.content.FileProvider;

import com.manager.PhotoManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Map;

/** The game's photo, screenshot and screen calls through HmlMainActivity. */
public class PhotoAndScreenTest extends GameTestCase {
    /**
     * Started afresh for every test; the static HmlMainActivity calls are checked through this
     * activity's shadow.
     */
    private HmlMainActivity game;

    @Before
    public void start() {
        // Clearing before each test as well as after it also drops roots cached by anything that
        // ran before this class.
        forgetFileProviderRoots();
        // PATH is static, so a value set by an earlier test would otherwise carry into this one.
        PhotoManager.PATH = "";
        game = startGame();
    }

    /** Each test has its own files dir, but FileProvider keeps the first one it saw for the process. */
    @After
    public void forgetFileProviderRoots() {
        // FileProvider's private static cache, reached by reflection and emptied so that the next
        // lookup builds its roots from the current test's files dir.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    @Test
    public void aPickedPhotoIsCroppedAndTheCropReachesTheGame() {
        HmlMainActivity.OpenTakePhotosGallery();
        // The gallery call must start the pick for a result; its intent is the key used to feed
        // the result back.
        ShadowActivity.IntentForResult pick = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Answering the pick with RESULT_OK and a media URI makes the activity start the crop as a
        // second activity that returns a result.
        shadowOf(game).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));

        ShadowActivity.IntentForResult crop = shadowOf(game).getNextStartedActivityForResult();
        // The crop is started with PHOTO_RESOULT as its request code, and that code routes its
        // result.
        assertEquals(PhotoManager.PHOTO_RESOULT, crop.requestCode);
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        shadowOf(game).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().setData(output));
        // The game receives the full path, getSDPath() plus "/" plus the output URI's last
        // segment; an output ending in crop.jpg, for example, gives <sdPath>/crop.jpg.
        assertEquals(HmlMainActivity.getSDPath() + "/" + output.getLastPathSegment(), unity("OnTakePhotosMessage"));
    }

    @Test
    public void aPickFromAProviderWithoutFilePathsIsCropped() {
        HmlMainActivity.OpenTakePhotosGallery();
        ShadowActivity.IntentForResult pick = shadowOf(game).getNextStartedActivityForResult();
        // The app's own FileProvider answers with no _data column, as many providers do.
        Uri picked = Uri.parse("content://com.taigusec.gptw.fileprovider/files/picked.png");
        shadowOf(game).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // The crop is started on the picked content URI itself, with no file path looked up from
        // it.
        assertEquals(picked, shadowOf(game).getNextStartedActivityForResult().intent.getData());
    }

    @Test
    public void aPickWithoutResultSendsNothing() {
        HmlMainActivity.OpenTakePhotosGallery();
        // A cancelled pick with null data ends the flow: no crop activity follows and no photo
        // message is sent.
        shadowOf(game).receiveResult(shadowOf(game).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(game).getNextStartedActivityForResult());
        assertNull(unity("OnTakePhotosMessage"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void screenImagesAreReencodedScannedAndReported() throws Exception {
        File shot = new File(HmlMainActivity.getSDPath(), "shot.png");
        // getSDPath() resolves to the app's external files dir, and the file starts out absent.
        assertEquals(game.getExternalFilesDir(null), shot.getParentFile());
        assertFalse(HmlMainActivity.fileIsExists(shot.getPath()));
        HmlMainActivity.updateScreenImage("shot.png");
        // Updating a missing image sends nothing to the game.
        assertNull(unity("OnPhotographyCache"));

        try (FileOutputStream out = new FileOutputStream(shot)) {
            // NATIVE graphics mode lets this 64x64 bitmap really compress to PNG bytes, so the
            // update has a real image to decode.
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue(HmlMainActivity.fileIsExists(shot.getPath()));
        HmlMainActivity.updateScreenImage("shot.png");
        assertEquals("shot.png", unity("OnPhotographyCache"));
        byte[] jpeg = Files.readAllBytes(shot.toPath());
        assertEquals((byte) 0xFF, jpeg[0]);
        // Once the file exists, the update reports its name and rewrites the file in place as
        // JPEG; the first two bytes are the JPEG start marker FF D8.
        assertEquals((byte) 0xD8, jpeg[1]);

        HmlMainActivity.setScreenImage("shot.png", game);
        assertEquals("shot.png", unity("UpdateCapturer"));
        HmlMainActivity.OnSeaveImagePhoto(shot.getPath());
        long scans = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction()) && Uri.fromFile(shot).equals(i.getData()))
                .count();
        // Counts every scan broadcast for this file's URI across all the calls above; exactly two
        // are expected.
        assertEquals(2, scans);
    }

    @Test
    public void theCutoutIsReportedOnlyOnANotchedScreen() {
        assertFalse(HmlMainActivity.AndroidIsScreenAdapt());
        HmlMainActivity.ScreenAdaptation();
        idle();
        // Robolectric's default window has no cutout, so adaptation reads false and
        // ScreenAdaptation sends nothing even after idle() runs the posted work.
        assertNull(unity("OnScreenAdaptation"));

        // Robolectric's windows have no cutout: the test gives the window's insets one, as a
        // notched device held in landscape does.
        InsetsController insets = game.getWindow().getDecorView().getViewRootImpl().getInsetsController();
        // Copies the controller's current state, sources included, so that only the cutout
        // changes.
        InsetsState state = new InsetsState(insets.getState(), true);
        // A 60 px inset on the left, with a bounding rect spanning x 0 to 60 and y 100 to 200.
        state.setDisplayCutout(new DisplayCutout(Insets.of(60, 0, 0, 0), new Rect(0, 100, 60, 200), null, null, null));
        // Delivered through the insets controller; idle() then lets the new insets reach the
        // activity.
        insets.onStateChanged(state);
        idle();
        assertTrue(HmlMainActivity.AndroidIsScreenAdapt());
        HmlMainActivity.ScreenAdaptation();
        idle();
        int w = game.getResources().getDisplayMetrics().widthPixels;
        int h = game.getResources().getDisplayMetrics().heightPixels;
        // The message joins the cutout's 60, then 0, then the display's width and height in pixels
        // with "|", for example 60|0|1920|1080 on a 1920x1080 display.
        assertEquals("60|0|" + w + "|" + h, unity("OnScreenAdaptation"));
    }
}
