/*
 * Lets a Unity activity pick a photo from the gallery or camera, optionally cropped square, saved
 * as a PNG or JPEG file in the app cache and handed to a PickResultHandler. pick stores the
 * activity, format, crop size and handler in static fields, deletes old temp files and launches
 * the picker or camera. The host activity must forward its onActivityResult to onPickedResult,
 * which routes by request code, sometimes through a second crop request. Since all state is
 * static, a new pick overwrites the state of an unfinished one. Failures are reported with codes 1
 * to 6.
 */
package com.torvilia.unityplugin;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Unity3D Java 系统相册/拍照 辅助类
 * 系统相册/拍照
 */

public class PhotoPicker {

    // 暂存/拷贝
    static private String s_TempFileNameWithoutExt = "phototemp";
    static private EPhotoCompressFormat s_CompressFormat;
    /**
     * Activity that launches each request; its onActivityResult gets the results, and it also
     * gives the cache directory.
     */
    static private Activity s_StartActivity;
    /**
     * When true, the album or camera image goes through a 1:1 crop of s_OutputX by s_OutputY
     * pixels.
     */
    static private boolean s_Crop;
    static private int s_OutputX;
    static private int s_OutputY;
    static private PickResultHandler s_Handler;
    /**
     * Camera output URI; cameraRequestBack finds the photo by building the same path again.
     */
    static private Uri s_PhotoUri;

    public enum EPhotoResource {
        eAlbums, // 系统相册
        eCamera,
    }

    public enum EPhotoCompressFormat {
        ePNG,
        eJPEG
    }

    public abstract static class PickResultHandler {
        public abstract void onFailure(int internalErrcode, String errMsg);
        /**
         * Receives the temp file itself; a later pick deletes or overwrites it, so callers that
         * need it should copy it first.
         */
        public abstract void onSuccess(File photo);
    }

    /**
     * A null activity fails with code 1 before any state is stored. deleteTempFile runs before
     * launching, so the existence checks in the result methods only see files from this pick.
     */
    public static void pick(Activity startActivity, EPhotoResource resource, EPhotoCompressFormat compressType,
                            boolean crop, int outputX, int outputY, PickResultHandler handler) {

        if (startActivity == null) {
            if (handler != null) {
                handler.onFailure(1, "Start activity is not initialized.");
            }
            return;
        }
        s_StartActivity = startActivity;
        s_CompressFormat = compressType;
        s_Crop = crop;
        s_OutputX = outputX;
        s_OutputY = outputY;
        s_Handler = handler;

        deleteTempFile();

        if(resource == EPhotoResource.eCamera)
        {
            cameraPickImpl(compressType);
        }
        else
        {
            albumsPickImpl(compressType);
        }
    }

    // processing on success (delegate for onActivityResult of unity activity)
    public static final int ACTIVITY_REQUEST_CODE_ALBUM = 0x01;
    /**
     * Request codes given to startActivityForResult; the host must pass them back unchanged to
     * onPickedResult.
     */
    public static final int ACTIVITY_REQUEST_CODE_CAMERA = 0x02;
    public static final int ACTIVITY_REQUEST_CODE_CROP = 0x03;
    /**
     * resultCode is not consulted, so a cancelled shot or crop is only recognised because the
     * camera or crop file is missing. Unknown request codes are ignored.
     */
    public static void onPickedResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case ACTIVITY_REQUEST_CODE_ALBUM:
                albumRequestBack(data);
                break;
            case ACTIVITY_REQUEST_CODE_CAMERA:
                cameraRequestBack();
                break;
            case ACTIVITY_REQUEST_CODE_CROP:
                cropRequestBack(data);
                break;
        }
    }

    //-------------------------------------------------------------------------------

    private static void cameraPickImpl(EPhotoCompressFormat compressType) {
        // The camera writes to the non-crop temp path through EXTRA_OUTPUT, and cameraRequestBack
        // looks for the photo there.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        s_PhotoUri = Uri.fromFile(new File(getPhotoTempPath(compressType)));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, s_PhotoUri);
        s_StartActivity.startActivityForResult(intent, ACTIVITY_REQUEST_CODE_CAMERA);
    }

    private static void albumsPickImpl(EPhotoCompressFormat compressType) {

        // The chosen image comes back as the result intent's data URI, read in albumRequestBack.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
        intent.setType("image/*");
        s_StartActivity.startActivityForResult(intent, ACTIVITY_REQUEST_CODE_ALBUM);
    }

    /**
     * A null uri reports code 4. Otherwise starts a crop with a fixed 1:1 aspect and the stored
     * output size, writing to the crop temp path that cropRequestBack checks.
     */
    private static void crop(Uri uri) {
        if (uri == null) {
            if (s_Handler != null) {
                s_Handler.onFailure(4, "Data ready for crop picked from uri is null");
            }
            return;
        }

        String compressExt = "";
        if (s_CompressFormat == EPhotoCompressFormat.eJPEG) {
            // The enum constant's name is sent, so outputFormat becomes "JPEG" or "PNG".
            compressExt = Bitmap.CompressFormat.JPEG.toString();
        } else {
            compressExt = Bitmap.CompressFormat.PNG.toString();
        }

        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", s_OutputX);
        intent.putExtra("outputY", s_OutputY);
        intent.putExtra("return-data", false); // false则采用MediaStore.EXTRA_OUTPUT的值，否则直接从data从返回
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(getCropPhotoTempPath(s_CompressFormat))));
        intent.putExtra("outputFormat", compressExt);
        s_StartActivity.startActivityForResult(intent, ACTIVITY_REQUEST_CODE_CROP);
    }

    /**
     * Writes the bitmap at quality 100 to the non-crop temp path. A failed compress or an IO error
     * deletes the partial file, so callers detect failure by the file's absence.
     */
    private static void saveBitmap(Bitmap bitmap) {
        if (bitmap == null)
            return;
        String photoPath = getPhotoTempPath(s_CompressFormat);
        File photoTempFile = new File(photoPath);
        try {
            FileOutputStream photoOutputStream = new FileOutputStream(photoTempFile);
            boolean compressed = bitmap.compress( s_CompressFormat== EPhotoCompressFormat.eJPEG?
                            Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG,
                    100, photoOutputStream);
            if (compressed) {
                photoOutputStream.flush();
            }
            photoOutputStream.close();
            if (!compressed) {
                photoTempFile.delete();
            }
        } catch (FileNotFoundException e) {
            photoTempFile.delete();
            e.printStackTrace();
        } catch (IOException e) {
            photoTempFile.delete();
            e.printStackTrace();
        }
    }

    private static String getPhotoTempPath(EPhotoCompressFormat compressType) {
        if (s_StartActivity == null) {
            return null;
        }
        String ext = compressType == EPhotoCompressFormat.eJPEG? "jpg" : "png";
        // External cache when external storage is mounted, otherwise internal cache.
        String cacheDir = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ?
                s_StartActivity.getApplicationContext().getExternalCacheDir().getAbsolutePath() :
                s_StartActivity.getApplicationContext().getCacheDir().getAbsolutePath();
        // For JPEG this gives <cache>/phototemp.jpg; with no activity the method returns null.
        return cacheDir + File.separator + s_TempFileNameWithoutExt + "." + ext;
    }

    /**
     * Same directory rule with a _crop suffix, so PNG gives <cache>/phototemp_crop.png, and
     * cropping a camera photo never writes over its source file.
     */
    private static String getCropPhotoTempPath(EPhotoCompressFormat compressType) {
        if (s_StartActivity == null) {
            return null;
        }
        String ext = compressType == EPhotoCompressFormat.eJPEG? "jpg" : "png";
        String cacheDir = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ?
                s_StartActivity.getApplicationContext().getExternalCacheDir().getAbsolutePath() :
                s_StartActivity.getApplicationContext().getCacheDir().getAbsolutePath();
        return cacheDir + File.separator + s_TempFileNameWithoutExt + "_crop." + ext;
    }

    /**
     * Null data reports error 2, and an image that cannot be read, decoded or saved reports error
     * 3. With crop on, the result comes later through the crop request.
     */
    private static void albumRequestBack(Intent data) {
        if (data == null) {
            if (s_Handler != null) {
                s_Handler.onFailure(2, "Data picked from album is null");
            }
            return;
        }
        Uri uri = data.getData();

        // In crop mode the picked image goes straight to the crop activity, which writes its own
        // file.
        if (s_Crop) {
            crop(uri);
        } else {
            ContentResolver cr = s_StartActivity.getContentResolver();
            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(cr, uri);
                if (bitmap == null) {
                    if (s_Handler != null) {
                        s_Handler.onFailure(3, "Data picked from camera is null");
                    }
                    return;
                }
                saveBitmap(bitmap);
                // The pixels are freed once saved; the handler receives the file, not the bitmap.
                bitmap.recycle();

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // pick deleted any earlier file, so a missing one means reading or saving failed.
            File photo = new File(getPhotoTempPath(s_CompressFormat));
            if (!photo.exists()) {
                if (s_Handler != null) {
                    s_Handler.onFailure(3, "Data picked from album could not be read or saved");
                }
                return;
            }
            if (s_Handler != null) {
                s_Handler.onSuccess(photo);
            }
        }
    }

    /**
     * The camera result carries nothing needed: success is judged by whether the photo exists at
     * the EXTRA_OUTPUT path, and a missing file (cancel or failure) reports code 6. With crop on,
     * the file goes to crop, whose result comes back later under the crop request code.
     */
    private static void cameraRequestBack() {
        File f = new File(getPhotoTempPath(s_CompressFormat));
        if (!f.exists()) {
            if (s_Handler != null) {
                s_Handler.onFailure(6, "Data picked from camera is null");
            }
            return;
        }
        if (s_Crop) {
            crop(Uri.fromFile(f));
        } else {
            if (s_Handler != null) {
                s_Handler.onSuccess(f);
            }
        }
    }

    /**
     * The intent data is unused. The cropped image is read from the path passed as EXTRA_OUTPUT;
     * pick deleted any earlier one, so a missing file (a cancelled crop) reports error 5.
     */
    private static void cropRequestBack(Intent data) {
        File f = new File(getCropPhotoTempPath(s_CompressFormat));
        if (!f.exists()) {
            if (s_Handler != null) {
                s_Handler.onFailure(5, "Data cropped is null");
            }
            return;
        }
        if (s_Handler != null) {
            s_Handler.onSuccess(f);
        }
    }

    /**
     * Removes all four possible temp files, both formats with and without crop, so a file left
     * from a pick in the other format cannot be taken for a new result. Without an activity
     * nothing is deleted.
     */
    private static void deleteTempFile() {
        if (s_StartActivity == null) {
            return;
        }
        File f = new File(getPhotoTempPath( EPhotoCompressFormat.eJPEG));
        if (f.exists()) {
            f.delete();
        }
        File fPng = new File(getPhotoTempPath( EPhotoCompressFormat.ePNG));
        if (fPng.exists()) {
            fPng.delete();
        }

        File fCrop = new File(getCropPhotoTempPath( EPhotoCompressFormat.eJPEG));
        if (fCrop.exists()) {
            fCrop.delete();
        }
        File fPngCrop = new File(getCropPhotoTempPath( EPhotoCompressFormat.ePNG));
        if (fPngCrop.exists()) {
            fPngCrop.delete();
        }
    }
}
