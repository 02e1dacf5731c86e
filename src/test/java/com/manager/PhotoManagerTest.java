package com.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The game's photo pick: OpenTakePhotosGallery, then the host passes results 1 and 4 on. */
@RunWith(RobolectricTestRunner.class)
public class PhotoManagerTest {
    private Activity activity;
    private ShadowActivity shadow;

    @Before
    public void openGallery() {
        PhotoManager.PATH = "";
        UnityPlayer.messages.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadow = shadowOf(activity);
        PhotoManager.GetInstance().OpenGalleryCull(activity);
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(PhotoManager.PHOTO_REQUEST_CODE_CULL, pick.requestCode);
    }

    @Test
    public void pickedImageIsCroppedAndTheCropReachesUnity() {
        Intent picked = new Intent().setData(Uri.parse("content://media/external/images/media/7"));
        PhotoManager.GetInstance().DealWithPhotoResult(1, 0, picked, null);

        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(PhotoManager.PHOTO_RESOULT, crop.requestCode);
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.taigusec.gptw.fileprovider", output.getAuthority());
        assertEquals(PhotoManager.FILE_NAME, output.getLastPathSegment());

        PhotoManager.GetInstance().DealWithPhotoResult(4, 0, new Intent().setData(output), PhotoManager.FILE_NAME);
        String path = activity.getExternalFilesDir("").getAbsolutePath() + "/" + PhotoManager.FILE_NAME;
        assertArrayEquals(new String[]{"SDKGameObject", "OnTakePhotosMessage", path}, UnityPlayer.messages.get(0));
    }

    @Test
    public void pickWithoutImageShowsTheErrorAndSendsNothing() {
        PhotoManager.GetInstance().DealWithPhotoResult(1, 0, new Intent(), null);

        assertEquals(PhotoManager.PHOTO_ERROR, ShadowToast.getTextOfLatestToast());
        assertNull(shadow.getNextStartedActivityForResult());
        // The flow has ended: a late crop result is ignored.
        PhotoManager.GetInstance().DealWithPhotoResult(4, 0, new Intent(), null);
        assertTrue(UnityPlayer.messages.isEmpty());
    }
}
