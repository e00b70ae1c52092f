/*
 * A fragment with no view gets a picture in one of two ways: the camera app writes into a new
 * file, or the album app picks one whose bytes are copied into a new file. Either way the file
 * goes to the callback set by setOnCompleted, and both kinds of file live in an images folder of
 * the app's cache. forwardCamera first checks the camera permission; when it is missing it asks
 * and runs again from onRequestPermissionsResult once granted. Cancelled results, empty photos and
 * results arriving with no callback set end without a call.
 */
package com.welvaza.agent.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;

import com.welvaza.agent.R;
import com.welvaza.agent.inter.CommonCallback;
import com.welvaza.agent.utils.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A fragment without a view that gets a picture from the camera or the album through the
 * system's apps and hands the picture's file to the callback.
 */
public class ChooseImgFragment extends Fragment {

    /**
     * The three codes let onActivityResult and onRequestPermissionsResult tell the camera, the
     * album and the permission request apart.
     */
    private static final int REQUEST_CAMERA = 1001;
    private static final int REQUEST_ALBUM = 1002;
    private static final int PERMISSION_CAMERA = 1003;

    private CommonCallback<File> mCallback;
    /**
     * Remembered from launch to result, because the camera writes into this file and its result
     * intent is not read.
     */
    private File mCameraFile;

    public void setOnCompleted(CommonCallback<File> callback) {
        mCallback = callback;
    }

    /**
     * Takes a photo with the camera app (asks for the camera permission first if needed).
     */
    public void forwardCamera() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Nothing launches now; onRequestPermissionsResult calls forwardCamera again after a
            // grant, and a refusal shows a warning toast.
            requestPermissions(new String[]{Manifest.permission.CAMERA}, PERMISSION_CAMERA);
            return;
        }
        mCameraFile = newImageFile(context);
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", mCameraFile)
                : Uri.fromFile(mCameraFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Lets the camera app write the photo through the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    /**
     * Picks a picture from the album app.
     */
    public void forwardAlumb() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_ALBUM);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_CAMERA) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                forwardCamera();
            } else {
                ToastUtil.show(getContext(), ToastUtil.WARDING_TOAST, getString(R.string.camera_permission_refused));
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a missing callback ends here, so neither branch below runs.
        if (resultCode != Activity.RESULT_OK || mCallback == null) {
            return;
        }
        if (requestCode == REQUEST_CAMERA) {
            // A length of 0 means the camera returned OK without writing a photo, and no file is
            // reported.
            if (mCameraFile != null && mCameraFile.length() > 0) {
                mCallback.callback(mCameraFile);
            }
        } else if (requestCode == REQUEST_ALBUM && data != null && data.getData() != null) {
            // The album returns a content URI, not a file, so its bytes are copied first.
            File file = copyToFile(data.getData());
            if (file != null) {
                mCallback.callback(file);
            }
        }
    }

    /**
     * The album hands back a content URI; its bytes are copied to a file of the app's own.
     */
    private File copyToFile(Uri uri) {
        Context context = getContext();
        if (context == null) {
            return null;
        }
        File file = newImageFile(context);
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            // The resolver can return null, and then no file is reported.
            if (in == null) {
                return null;
            }
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return file;
        } catch (IOException e) {
            // Removes the partly written copy so a failed read leaves no truncated image behind.
            file.delete();
            return null;
        }
    }

    private File newImageFile(Context context) {
        // The external cache is null when external storage is unavailable, and the internal cache
        // is used instead.
        File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        File images = new File(dir, "images");
        images.mkdirs();
        // Named by the current time in milliseconds with a .jpg ending.
        return new File(images, System.currentTimeMillis() + ".jpg");
    }
}
