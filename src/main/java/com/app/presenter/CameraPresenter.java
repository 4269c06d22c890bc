/*
 * Lets a screen get one image as a file path. takePhoto or pickAlbum starts a request through the
 * ActivityLauncher; the host must forward results to onActivityResult, which copies the image into
 * a new cache file, sends it through the crop screen when one is bound, and hands the final path,
 * or null on failure, to the callback. callback, cropActivity, ratio and photoUri are state shared
 * between a request and its result, so bindCallback must run before a request, and a second
 * takePhoto replaces the first one's photoUri.
 */
package com.app.presenter;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.app.callback.ActivityLauncher;
import com.app.callback.ActivityResultListener;
import com.app.callback.NetworkView;
import com.app.controller.DataCallback;
import com.app.util.MLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Takes a photo with the camera or picks one from the gallery, copies it into the app's cache
 * and delivers the file path. When a crop screen is bound, the path goes to it first (extra "str",
 * with the aspect ratio in "ratio") and the path it returns in "str" is delivered instead.
 */
public class CameraPresenter extends BasePresenter implements ActivityResultListener {

    /**
     * These codes let onActivityResult tell its own results from the host's other requests.
     */
    private static final int REQUEST_CAMERA = 7601;
    private static final int REQUEST_ALBUM = 7602;
    private static final int REQUEST_CROP = 7603;

    private final ActivityLauncher launcher;
    private final Activity activity;
    /**
     * While null, deliver() drops any path silently.
     */
    private DataCallback<String> callback = null;
    private Class<?> cropActivity = null;
    /**
     * Used only as the "ratio" extra for the crop screen.
     */
    private float ratio = 0;
    /**
     * Gallery entry made by takePhoto for the camera to write into; null when none could be made
     * or once its result has been handled.
     */
    private Uri photoUri = null;

    public CameraPresenter(ActivityLauncher launcher, Activity activity) {
        this.launcher = launcher;
        this.activity = activity;
    }

    /**
     * @param callback     receives the path of the chosen image
     * @param cropActivity screen that crops the image, or null to deliver it as it is
     */
    public void bindCallback(DataCallback<String> callback, Class<?> cropActivity) {
        this.callback = callback;
        this.cropActivity = cropActivity;
    }

    /**
     * Width / height of the crop; 0 leaves the crop free.
     */
    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    public void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes the full picture into a new gallery entry; without one it returns
        // only a thumbnail in the "data" extra.
        photoUri = null;
        // insert may throw or return null; either way photoUri stays null and the result falls
        // back to the thumbnail.
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            photoUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
            MLog.e("CameraPresenter", "no gallery entry for the photo: " + e);
        }
        if (photoUri != null) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        launcher.startActivityForResult(intent, REQUEST_CAMERA);
    }

    public void pickAlbum() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        launcher.startActivityForResult(intent, REQUEST_ALBUM);
    }

    /**
     * The user chose nothing: the pending request is dropped.
     */
    public void cancel() {
        // A later result is then neither cropped nor delivered; ratio is kept for the next
        // request.
        callback = null;
        cropActivity = null;
        photoUri = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes belong to the host and are left alone.
        if (requestCode != REQUEST_CAMERA && requestCode != REQUEST_ALBUM && requestCode != REQUEST_CROP) {
            return;
        }
        // On cancel or failure no callback runs; for the camera the empty gallery entry made by
        // takePhoto is deleted first.
        if (resultCode != Activity.RESULT_OK) {
            if (requestCode == REQUEST_CAMERA && photoUri != null) {
                activity.getContentResolver().delete(photoUri, null, null);
            }
            photoUri = null;
            return;
        }
        if (requestCode == REQUEST_CROP) {
            // A missing intent or "str" extra delivers null.
            deliver(data == null ? null : data.getStringExtra("str"));
            return;
        }
        String path;
        if (requestCode == REQUEST_CAMERA) {
            // With a gallery entry the full picture is copied from it, otherwise the small bitmap
            // in the "data" extra is saved; photoUri is cleared so a later result cannot reuse it.
            path = photoUri != null ? copyToCache(photoUri) : saveThumbnail(data);
            photoUri = null;
        } else {
            // The picked content address is copied so callers always get a plain file path.
            path = data == null || data.getData() == null ? null : copyToCache(data.getData());
        }
        // Cropping runs only when a path exists; a null path skips it and is delivered as null.
        if (path != null && cropActivity != null) {
            Intent intent = new Intent(activity, cropActivity);
            intent.putExtra("str", path);
            intent.putExtra("ratio", ratio);
            launcher.startActivityForResult(intent, REQUEST_CROP);
        } else {
            deliver(path);
        }
    }

    private void deliver(String path) {
        if (callback != null) {
            callback.dataCallback(path);
        }
    }

    private File newCacheFile() {
        File dir = activity.getExternalCacheDir();
        // getExternalCacheDir returns null when external storage is unavailable, so the internal
        // cache is the fallback.
        if (dir == null) {
            dir = activity.getCacheDir();
        }
        // The name comes from the current time in milliseconds; files made here are not removed by
        // this class.
        return new File(dir, "camera_" + System.currentTimeMillis() + ".jpg");
    }

    private String copyToCache(Uri uri) {
        File file = newCacheFile();
        InputStream in = null;
        OutputStream out = null;
        try {
            in = activity.getContentResolver().openInputStream(uri);
            // openInputStream can return null for some providers; then there is no path.
            if (in == null) {
                return null;
            }
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int count;
            // Copies 8192 bytes at a time until read returns -1 at the end of the stream.
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            MLog.e("CameraPresenter", "copy " + uri + " failed: " + e);
            return null;
        } finally {
            // Runs on every path, including the early null return.
            close(in);
            close(out);
        }
    }

    private String saveThumbnail(Intent data) {
        Bundle extras = data == null ? null : data.getExtras();
        Object thumbnail = extras == null ? null : extras.get("data");
        // instanceof also rejects null, so a missing extra returns null.
        if (!(thumbnail instanceof Bitmap)) {
            return null;
        }
        File file = newCacheFile();
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            ((Bitmap) thumbnail).compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file.getAbsolutePath();
        } catch (Exception e) {
            MLog.e("CameraPresenter", "save photo failed: " + e);
            return null;
        } finally {
            close(out);
        }
    }

    /**
     * Close errors are swallowed, since the copy's result is already decided.
     */
    private void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                // nothing left to release
            }
        }
    }

    @Override
    public NetworkView getView() {
        // Only an activity that implements NetworkView is returned; otherwise checkResponse finds
        // no view and shows nothing.
        return activity instanceof NetworkView ? (NetworkView) activity : null;
    }
}
