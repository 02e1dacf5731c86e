/*
 * Drives image selection for a Unity game. It launches the gallery picker, the camera or a crop
 * screen with startActivityForResult, and the host activity must pass every matching result back
 * through DealWithPhotoResult, using isPhoto to tell which request codes belong here. Gallery code
 * 1 and camera code 3 both lead to a crop with code 4, whose output path is sent to SDKGameObject;
 * code 2 sends the picked image's file path straight to the object named by GAME_OBJECT_NAME. The
 * activity, PATH and FILE_NAME are static and shared across calls, and FILE_NAME is renamed at
 * each step, so the last name set is the one reported. Clearing the activity ends a flow, and any
 * later results are ignored.
 */
package com.manager;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class PhotoManager {
    /**
     * Request codes 1 to 4 mark the four activity results this class launches, while 123 and 124
     * mark returns from the app settings screen.
     */
    public static final int PHOTO_REQUEST_CODE_CULL = 1;
    public static final int PHOTO_REQUEST_CODE = 2;
    public static final int PHOTO_HRAPH = 3;
    public static final int CAMERA_GET = 123;
    public static final int EXTERNAL_STORAGE_GET = 124;
    public static final int PHOTO_RESOULT = 4;

    /**
     * Unity receiver for the uncropped gallery path (code 2); crop results go to SDKGameObject
     * instead.
     */
    public static String GAME_OBJECT_NAME = "takePhoto";
    private static final String UnityCallObject = "SDKGameObject";
    public static String CAMERA_ERROR = "打开相机失败";
    /**
     * Shown as a short toast each time a flow ends without producing an image.
     */
    public static String PHOTO_ERROR = "上传照片失败";
    public static String RESOUCSE_ERRER = "请重启手机再试";
    public static final String IMAGE_UNSPECIFIED = "image/*";
    /**
     * Reassigned to a millisecond-based name by the camera, crop and SaveBitmap steps, and read
     * back by the result handlers, so it must not change between a launch and its result.
     */
    public static String FILE_NAME = "image.png";
    public static String BACK_NAME = ".png";
    /**
     * Filled by SetAtivity with the app's external files directory; the empty initial value means
     * it has not been set yet.
     */
    public static String PATH = "";

    private String[] cameraPermissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private String[] storagePermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private String cameraDeniedTitle = "拍照权限不足";
    private String cameraDeniedMessage = "请在-应用设置-权限-中，开启相机权限";
    private String storageDeniedTitle = "存储权限不可用";
    private String storageDeniedMessage = "请在-应用设置-权限-中，开启存储权限";

    /**
     * Singleton slot; the public constructor also overwrites it, so GetInstance returns the most
     * recently built instance.
     */
    private static PhotoManager _instance;
    /**
     * Static, so it outlives any one instance; cleared when a flow ends, which makes
     * DealWithPhotoResult and onRequestPermissionsResult return early.
     */
    private static Activity mactivity;
    private String texturePath = "";
    /**
     * File the camera is told to write into; the camera result rebuilds the same path from PATH
     * and FILE_NAME instead of reading this field.
     */
    private File imgFile = null;

    public PhotoManager() {
        _instance = this;
    }

    public static PhotoManager GetInstance() {
        if (_instance == null) {
            _instance = new PhotoManager();
        }
        return _instance;
    }

    /**
     * Must run before any launch, because the Goto methods and PATH depend on the stored activity.
     * PATH is computed only while it still holds its initial empty value, so later activities
     * reuse the first directory.
     */
    public void SetAtivity(Activity activity) {
        mactivity = activity;
        if (PATH == "") {
            PATH = mactivity.getExternalFilesDir("").getAbsolutePath();
        }
    }

    public void OpenGalleryCull(Activity activity) {
        Log.i("TEST", "打開相冊");
        if (activity == null) {
            return;
        }
        SetAtivity(activity);
        GotoGalleryCull();
    }

    /**
     * Picks an image whose result (code 1) is then cropped; this method also runs again when the
     * settings screen returns with code 124.
     */
    private void GotoGalleryCull() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
        mactivity.startActivityForResult(intent, PHOTO_REQUEST_CODE_CULL);
    }

    /**
     * Uses the same picker as the crop path but with code 2, so the result is reported as a file
     * path without cropping.
     */
    public void OpenGallery(Activity activity) {
        if (activity == null) {
            return;
        }
        SetAtivity(activity);
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
        mactivity.startActivityForResult(intent, PHOTO_REQUEST_CODE);
    }

    public void OpenCamera(Activity activity) throws FileNotFoundException {
        if (activity == null) {
            return;
        }
        SetAtivity(activity);
        GotoOpenCamera();
    }

    /**
     * Gives each capture a fresh name such as 12345.png under PATH and asks the camera to write
     * there through EXTRA_OUTPUT; it does nothing if no activity is set.
     */
    private void GotoOpenCamera() {
        if (mactivity != null) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // 指定照片保存路径
            FILE_NAME = System.currentTimeMillis() + BACK_NAME;
            imgFile = new File(PATH, FILE_NAME);
            Uri uri;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(mactivity, mactivity.getPackageName() + ".fileprovider", imgFile);
                if (uri != null) {
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
            } else {
                uri = Uri.fromFile(imgFile);
                if (uri != null) {
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                }
            }

            mactivity.startActivityForResult(intent, PHOTO_HRAPH);
        }
    }

    private AlertDialog dialog;

    /**
     * permissionType 1 returns via CAMERA_GET, permissionType 2 via EXTERNAL_STORAGE_GET; both request codes retry
     * the original action when the settings screen returns.
     */
    private void showDialogTipUserGoToAppSet(final int permissionType, String title, String message) {
        // Kept in a field so DealWithPhotoResult can dismiss it when the settings screen returns;
        // it is not cancelable, so only its two buttons close it.
        dialog = new AlertDialog.Builder(mactivity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("立即开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 跳转到应用设置界面
                        Intent intent = new Intent();
                        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", mactivity.getPackageName(), null);
                        intent.setData(uri);

                        // Any permissionType other than 1 or 2 opens nothing.
                        if (permissionType == 1) {
                            mactivity.startActivityForResult(intent, CAMERA_GET);
                        } else if (permissionType == 2) {
                            mactivity.startActivityForResult(intent, EXTERNAL_STORAGE_GET);
                        }
                    }
                })

                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(false).show();
    }

    // 处理照片的返回结果
    public void DealWithPhotoResult(int requestCode, int resultCode, Intent data, String texturePathStr) {
        // A null activity means no flow is active, either never started or already finished, so
        // stray results are dropped.
        if (mactivity == null) {
            return;
        }
        Log.d("texturePath", "TexurePath +=" + texturePathStr);
        texturePath = texturePathStr;
        Log.i("unity", "必须接入requestCode---" + requestCode);
        // On return from the settings screen, Android M and later close any open permission dialog
        // and retry the original action; below M nothing happens.
        if (requestCode == CAMERA_GET || requestCode == EXTERNAL_STORAGE_GET) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (dialog != null) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }

                if (requestCode == CAMERA_GET) {
                    GotoOpenCamera();
                } else {
                    GotoGalleryCull();
                }
            }
        } else if (data != null || requestCode == PHOTO_HRAPH) {

            // 点击裁剪
            if (requestCode == PHOTO_REQUEST_CODE_CULL) {
                Log.d("PHOTO_REQUEST_CODE_CULL", "開始裁剪照片");
                // 获取点击相册裁剪的照片uri
                Uri uri = data.getData();
                if (uri != null) {
                    try {
                        // startPhotoZoom handles its own crop failures and retry, so this catch
                        // only logs.
                        startPhotoZoom(uri, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(mactivity.getApplicationContext(), PHOTO_ERROR, Toast.LENGTH_SHORT).show();
                    mactivity = null;
                }
            }

            if (requestCode == PHOTO_REQUEST_CODE) {// 相册获取
                Uri uri_photo = data.getData();
                if (uri_photo != null) {
                    // getImagePath may return null for a scheme or provider it cannot resolve.
                    String filePath = getImagePath(uri_photo);
                    UnityPlayer.UnitySendMessage(GAME_OBJECT_NAME, "GetImagePath", filePath);
                    mactivity = null;
                } else {
                    Toast.makeText(mactivity.getApplicationContext(), PHOTO_ERROR, Toast.LENGTH_SHORT).show();
                    mactivity = null;
                }
            }

            // 点击拍照得到的照片，并跳转裁剪
            if (requestCode == PHOTO_HRAPH) {
                // Rebuilt from PATH and FILE_NAME as set by GotoOpenCamera; a missing file means
                // no image was written.
                File file = new File(PATH, FILE_NAME);
                if (!file.exists()) {
                    Toast.makeText(mactivity.getApplicationContext(), PHOTO_ERROR, Toast.LENGTH_SHORT).show();
                    mactivity = null;
                } else {
                    // 从文件中创建uri
                    Uri uri_photo = null;
                    // Same Android N URI rule as when the camera was launched.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        uri_photo = FileProvider.getUriForFile(mactivity, mactivity.getPackageName() + ".fileprovider", file);
                    } else {
                        uri_photo = Uri.fromFile(file);
                    }

                    if (uri_photo != null) {
                        try {
                            startPhotoZoom(uri_photo, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(mactivity.getApplicationContext(), PHOTO_ERROR, Toast.LENGTH_SHORT).show();
                        mactivity = null;
                    }
                }
            }

            if (requestCode == PHOTO_RESOULT) {
                try {
                    Log.d("Bitmap", "獲取結果開始傳輸Unity SDKGameObject");
                    // FILE_NAME now holds the name chosen in startPhotoZoom for the crop output,
                    // such as PATH + "/67890.png", not the camera file's name.
                    UnityPlayer.UnitySendMessage(UnityCallObject, "OnTakePhotosMessage", PATH + "/" + FILE_NAME);
                    mactivity = null;
                } catch (Exception e) {
                    Log.d("image", "@@@@@@@@@@@@@@@@@@@@@@我挂了");
                    e.printStackTrace();
                }
            }
        } else {
            Toast.makeText(mactivity.getApplicationContext(), PHOTO_ERROR, Toast.LENGTH_SHORT).show();
            mactivity = null;
        }
    }

    /**
     * Writes the bitmap as JPEG at quality 100 into PATH/<millis>.png and updates FILE_NAME to
     * match. It returns false only when the stream cannot be opened; a null bitmap still returns
     * true and leaves an empty file, and flush or close errors are only logged.
     */
    private static boolean SaveBitmap(Bitmap bitmap) throws IOException {
        Log.d("SaveBitmap", "開始保存相冊");
        FileOutputStream stream = null;

        try {
            FILE_NAME = System.currentTimeMillis() + BACK_NAME;
            stream = new FileOutputStream(PATH + "/" + FILE_NAME);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.d("SaveBitmap", "FileOutputStream報錯報錯");
            return false;
        }

        if (bitmap == null) {
            Log.d("SaveBitmap", "空的");
        } else {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            Log.d("SaveBitmap", "不是空的");
        }
        try {
            stream.flush();
            stream.close();
        } catch (IOException e) {
            Log.d("SaveBitmap", "flush報錯報錯");
            e.printStackTrace();
        }
        return true;
    }


    /**
     * grantResults is not read: code 123 always retries the camera, code 124 the crop gallery, and
     * any other code is ignored.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (mactivity == null) {
            return;
        }
        if (requestCode == CAMERA_GET) {
            GotoOpenCamera();
        } else if (requestCode == EXTERNAL_STORAGE_GET) {
            GotoGalleryCull();
        }
    }

    /**
     * Lets the host's result and permission callbacks check whether a request code is one of the
     * six this class uses before forwarding it.
     */
    public boolean isPhoto(int requestCode) {
        if (requestCode == PHOTO_REQUEST_CODE_CULL || requestCode == PHOTO_REQUEST_CODE || requestCode == PHOTO_HRAPH ||
                requestCode == PHOTO_RESOULT || requestCode == CAMERA_GET || requestCode == EXTERNAL_STORAGE_GET) {
            return true;
        }
        return false;
    }

    // 根据Uri获取文件的绝对路径
    private static String getImagePath(Uri uri) {
        if (uri == null) return null;
        String path = null;

        String scheme = uri.getScheme();
        if (scheme == null) {
            path = uri.getPath();
        } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            path = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            String[] filePathColumn = {MediaStore.Images.ImageColumns.DATA};
            if (mactivity == null) return null;
            Cursor cursor = mactivity.getContentResolver().query(uri, filePathColumn, null, null, null);

            if (cursor != null) {
                // A provider without the DATA column leaves the path null.
                int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (columnIndex >= 0 && cursor.moveToFirst()) {
                    path = cursor.getString(columnIndex);
                }
                cursor.close();
            }
        }

        return path;
    }

    /**
     * Crop output URI, rebuilt for each crop request.
     */
    private static Uri uritempFile;
    /**
     * Requests a 1:1 crop scaled to 200x200. For gallery and camera input alike a new output file
     * is created, and read and write access is granted to every resolving crop activity.
     */
    public void startPhotoZoom(Uri uri, boolean isCamera) throws Exception {
        Log.i("裁剪路徑uriuriuriuri", uri.toString());
        try {
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);// 裁剪图片宽高比
            intent.putExtra("outputX", 200);
            intent.putExtra("outputY", 200);
            intent.putExtra("scale", true);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
            intent.putExtra("return-data", false);
            intent.putExtra("noFaceDetection", true); // no face detection
            // 为裁剪结果创建新的输出文件，并授权给能处理裁剪的应用
            FILE_NAME = System.currentTimeMillis() + BACK_NAME;
            // FILE_NAME must be set before this URI is built, because the code-4 handler reports
            // PATH/FILE_NAME as the crop output.
            uritempFile = FileProvider.getUriForFile(mactivity, mactivity.getPackageName() + ".fileprovider", new File(PATH + "/" + FILE_NAME));

            List<ResolveInfo> resInfoList = null;
            // The output URI travels as an extra, so the loop below grants it explicitly to every
            // package that resolves this intent.
            intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // If no activity matches, the list is empty, no grant is made, and
            // startActivityForResult throws into the catch below.
            resInfoList = mactivity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                mactivity.grantUriPermission(packageName, uritempFile, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }

            Log.i("裁剪裁剪裁剪裁剪裁剪裁剪裁剪", "竟來了進來了");
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uritempFile);
            Log.i("裁剪裁剪裁剪裁剪裁剪裁剪裁剪", "uritempFile：" + uritempFile.toString());
            mactivity.startActivityForResult(intent, PHOTO_RESOULT);
        } catch (Exception e) {
            Log.i("裁剪失敗", texturePath);
            Log.i("裁剪失敗1", uri.toString());
            Log.i("裁剪失敗1", String.valueOf(isCamera));
            e.printStackTrace();
            // A failed gallery crop is retried once as camera input, which cannot recurse again; a
            // failed camera crop ends the flow.
            if (!isCamera) {
                startPhotoZoom(uri, true);
            } else {
                Toast.makeText(mactivity.getApplicationContext(), PHOTO_ERROR, Toast.LENGTH_SHORT).show();
                // Clearing the activity ends the flow, just as the result handler does.
                mactivity = null;
            }
        }
    }


}
