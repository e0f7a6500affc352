/*
 * The screen offers the camera, the gallery or cancel, and waits for the answer through the shared
 * activityLauncher. Both paths end in finishWith, which returns RESULT_OK with the photo's URI as
 * text under a key that tells the caller where it came from. Cancel, or a failed capture or pick,
 * returns no result. getImageGallery is separate and static: a caller uses it to turn the returned
 * URI back into a bitmap.
 */
package com.talvirix.mealtemple.ui.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.talvirix.mealtemple.R;
import com.talvirix.mealtemple.helper.Util;

import java.io.File;
import java.io.InputStream;

/**
 * Take a photo with the camera app or pick one from the gallery. RESULT_OK gives back the photo's
 * URI as text: "image_path" for a camera shot (a file of this app, shared through its
 * FileProvider), "select_image" for a gallery pick.
 */
public class BaseCameraActivity extends BaseActivity {

    private static final String TAG = "BaseCameraActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_camera);
        findViewById(R.id.btnCamera).setOnClickListener(v -> takePhoto());
        findViewById(R.id.btnGallery).setOnClickListener(v -> pickPhoto());
        findViewById(R.id.btnCancel).setOnClickListener(v -> onBackPressed());
    }

    private void takePhoto() {
        // Camera shots go to a "camera" folder in the cache. mkdirs must run before the camera app
        // writes there, and its false result for an existing folder is ignored.
        File dir = new File(getCacheDir(), "camera");
        dir.mkdirs();
        // The timestamp in the name gives each shot its own file, so an earlier photo is not
        // overwritten.
        Uri photo = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider",
                new File(dir, "photo_" + System.currentTimeMillis() + ".jpg"));
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photo);
        // These flags let the camera app write to this app's content URI.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activityLauncher.launch(intent, result -> {
            // With EXTRA_OUTPUT set, the photo is in the file itself, so the URI built above is
            // returned rather than the result's data.
            if (result.getResultCode() == RESULT_OK)
                finishWith("image_path", photo);
        });
    }

    private void pickPhoto() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        activityLauncher.launch(intent, result -> {
            // Each link is checked because a pick can come back OK but carry no intent or no URI.
            if (result.getResultCode() == RESULT_OK && result.getData() != null && result.getData().getData() != null)
                finishWith("select_image", result.getData().getData());
        });
    }

    private void finishWith(String key, Uri uri) {
        Intent data = new Intent();
        // The URI is sent as text, so the caller must parse it back with Uri.parse before reading
        // it.
        data.putExtra(key, uri.toString());
        setResult(RESULT_OK, data);
        finish();
    }

    /** The picture at a URI, or null when it can't be read. */
    public static Bitmap getImageGallery(Uri uri, Context context) {
        // The stream is closed by try-with-resources. A URI that can't be opened throws and lands
        // in the catch, and decodeStream gives null for data that is not an image.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            Util.logDebug(TAG, "can't read " + uri + ": " + e.getMessage());
            return null;
        }
    }
}
