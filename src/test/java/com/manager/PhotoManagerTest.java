/*
 * Drives PhotoManager's gallery, crop and camera flows, reading results from the recorded Unity
 * messages and the activities started for results. Before each test, openGallery clears
 * FileProvider's cached roots, the static PATH and the message list. It then opens the crop
 * gallery pick and checks its action and request code. Each result is fed back through
 * DealWithPhotoResult with the request code of the activity started last, as the host activity
 * would do. A picked image is cropped into a file under the app's FileProvider, and its path goes
 * to SDKGameObject. A pick without data ends the flow with a toast. A camera photo is cropped into
 * an output URI different from a gallery crop's.
 */
package com.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Map;

/** The game's photo pick: OpenTakePhotosGallery, then the host passes results 1 and 4 on. */
@RunWith(RobolectricTestRunner.class)
public class PhotoManagerTest {
    private Activity activity;
    private ShadowActivity shadow;

    @Before
    public void openGallery() {
        // FileProvider keeps the first files dir it saw for the process; each test has its own.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // PATH is static and shared by every test; resetting it keeps a path from one test out of
        // the next.
        PhotoManager.PATH = "";
        // UnityPlayer records every message sent. Clearing it makes get(0) the first message of
        // this test.
        UnityPlayer.messages.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadow = shadowOf(activity);
        PhotoManager.GetInstance().OpenGalleryCull(activity);
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Later results must carry this crop gallery request code to reach the crop branch.
        assertEquals(PhotoManager.PHOTO_REQUEST_CODE_CULL, pick.requestCode);
    }

    @Test
    public void pickedImageIsCroppedAndTheCropReachesUnity() {
        Intent picked = new Intent().setData(Uri.parse("content://media/external/images/media/7"));
        // A media content URI stands for the picked image, and the manager answers by starting the
        // crop.
        PhotoManager.GetInstance().DealWithPhotoResult(PhotoManager.PHOTO_REQUEST_CODE_CULL, 0, picked, null);

        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(PhotoManager.PHOTO_RESOULT, crop.requestCode);
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The crop writes to a content URI of the app's FileProvider authority whose last segment
        // is FILE_NAME.
        assertEquals("com.taigusec.gptw.fileprovider", output.getAuthority());
        assertEquals(PhotoManager.FILE_NAME, output.getLastPathSegment());

        PhotoManager.GetInstance().DealWithPhotoResult(PhotoManager.PHOTO_RESOULT, 0, new Intent().setData(output), PhotoManager.FILE_NAME);
        // The expected path is the external files dir joined with FILE_NAME, the file behind the
        // crop URI.
        String path = activity.getExternalFilesDir("").getAbsolutePath() + "/" + PhotoManager.FILE_NAME;
        // Each recorded message is object name, method name, argument.
        assertArrayEquals(new String[]{"SDKGameObject", "OnTakePhotosMessage", path}, UnityPlayer.messages.get(0));
    }

    @Test
    public void pickWithoutImageShowsTheErrorAndSendsNothing() {
        // An Intent with no data stands for a pick that returned no image.
        PhotoManager.GetInstance().DealWithPhotoResult(PhotoManager.PHOTO_REQUEST_CODE_CULL, 0, new Intent(), null);

        assertEquals(PhotoManager.PHOTO_ERROR, ShadowToast.getTextOfLatestToast());
        assertNull(shadow.getNextStartedActivityForResult());
        // The flow has ended: a late crop result is ignored.
        PhotoManager.GetInstance().DealWithPhotoResult(PhotoManager.PHOTO_RESOULT, 0, new Intent(), null);
        // Neither the empty pick nor the stray crop result sent anything to Unity.
        assertTrue(UnityPlayer.messages.isEmpty());
    }

    @Test
    public void galleryImageWithoutAFilePathColumnSendsNoPath() {
        // OpenGallery uses PHOTO_REQUEST_CODE, the pick without a crop, whose result is sent to
        // the takePhoto object as a path.
        PhotoManager.GetInstance().OpenGallery(activity);
        // The app's own FileProvider answers with no _data column, as many providers do.
        Uri picked = Uri.parse("content://com.taigusec.gptw.fileprovider/files/picked.png");
        PhotoManager.GetInstance().DealWithPhotoResult(PhotoManager.PHOTO_REQUEST_CODE, 0, new Intent().setData(picked), null);
        // With no _data column to read, the path argument sent is null.
        assertArrayEquals(new String[]{"takePhoto", "GetImagePath", null}, UnityPlayer.messages.get(0));
    }

    /** The camera app writes its photo where it was asked to; the host hands the answer on. */
    private ShadowActivity.IntentForResult takePhoto() throws Exception {
        // The camera capture uses its own request code, PHOTO_HRAPH.
        PhotoManager.GetInstance().OpenCamera(activity);
        assertEquals(PhotoManager.PHOTO_HRAPH, shadow.getNextStartedActivityForResult().requestCode);
        // No camera app runs, so the test itself creates the file at PATH and FILE_NAME.
        assertTrue(new File(PhotoManager.PATH, PhotoManager.FILE_NAME).createNewFile());
        // The camera result carries no data, so the photo must be found at the path given to the
        // camera.
        PhotoManager.GetInstance().DealWithPhotoResult(PhotoManager.PHOTO_HRAPH, 0, null, null);
        return shadow.getNextStartedActivityForResult();
    }

    @Test
    public void cameraPhotoBeforeAnyGalleryCropIsCropped() throws Exception {
        // Clearing the static uritempFile reproduces the state before any gallery crop has run.
        ReflectionHelpers.setStaticField(PhotoManager.class, "uritempFile", null);
        ShadowActivity.IntentForResult crop = takePhoto();
        assertEquals(PhotoManager.PHOTO_RESOULT, crop.requestCode);
        assertEquals("com.taigusec.gptw.fileprovider", crop.intent.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT).getAuthority());
    }

    @Test
    public void cameraPhotoAfterAGalleryCropIsCroppedIntoItsOwnFile() throws Exception {
        // A full gallery pick and crop run first, so the camera crop follows one.
        PhotoManager.GetInstance().DealWithPhotoResult(PhotoManager.PHOTO_REQUEST_CODE_CULL, 0, new Intent().setData(Uri.parse("content://media/external/images/media/7")), null);
        Uri galleryCrop = shadow.getNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        PhotoManager.GetInstance().DealWithPhotoResult(PhotoManager.PHOTO_RESOULT, 0, new Intent().setData(galleryCrop), null);

        ShadowActivity.IntentForResult crop = takePhoto();
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera crop must not write over the gallery crop's output.
        assertNotEquals(galleryCrop, output);
        // The crop app may read the camera photo.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, crop.intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        PhotoManager.GetInstance().DealWithPhotoResult(PhotoManager.PHOTO_RESOULT, 0, new Intent().setData(output), null);
        // Message 1 is the camera crop's path, after the gallery crop's at 0. The file lies in
        // PATH under the output URI's last segment.
        assertEquals(PhotoManager.PATH + "/" + output.getLastPathSegment(), UnityPlayer.messages.get(1)[2]);
    }
}
