/*
 * Starts the system content picker for images and copies the chosen picture into the app's image
 * folder. selectImage attaches a fragment without a view to the top activity and starts the picker
 * from it. The fragment's onActivityResult removes the fragment, copies the file on a
 * ThreadManager thread and reports the name and absolute path, or an error, on the main thread
 * through HandleUtils.
 */
package com.draterel.leiden.utils;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.blankj.utilcode.util.ActivityUtils;
import com.draterel.leiden.manager.ThreadManager;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.InputStream;

/**
 * Picks a picture with the system picker. A fragment without a view, added to the top screen,
 * receives the result, so the screen itself needs no branch for it.
 */
public class ImageSelectUtils {
    private static final int REQUEST_SELECT_IMAGE = 1;

    public static void selectImage(SelectImageCallBack callBack) {
        // Picking fails at once when the top activity cannot host a support fragment.
        Activity activity = ActivityUtils.getTopActivity();
        if (!(activity instanceof FragmentActivity)) {
            callBack.callError();
            return;
        }
        SelectImageFragment fragment = new SelectImageFragment();
        fragment.callBack = callBack;
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction().add(fragment, null).commitNow();
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // The fragment was attached synchronously with commitNow, which startActivityForResult
        // needs before the picker is launched.
        fragment.startActivityForResult(intent, REQUEST_SELECT_IMAGE);
    }

    public static class SelectImageFragment extends Fragment {
        SelectImageCallBack callBack;

        /**
         * Copies the picked picture to Path.imagePath under its own name on a worker thread and
         * answers on the main thread; a cancel or a failed copy answers callError().
         */
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // The callback and the activity are captured before the fragment is removed, since the
            // worker thread runs after the removal.
            final SelectImageCallBack callBack = this.callBack;
            final Activity activity = getActivity();
            // Removed with commitAllowingStateLoss because the result can arrive after the
            // activity has saved its state, when a plain commit would throw.
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            // The callback is a plain field, not saved state, so a fragment rebuilt by the system
            // has none and the result is dropped silently.
            if (callBack == null) {
                return;
            }
            if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
                callBack.callError();
                return;
            }
            final Uri uri = data.getData();
            ThreadManager.getInstance().thread(new Runnable() {
                @Override
                public void run() {
                    try (InputStream inputStream = activity.getContentResolver().openInputStream(uri)) {
                        // Only the last path part of the display name is kept: "a/b.png" becomes
                        // "b.png".
                        final String name = new File(getName(activity, uri)).getName();
                        final File file = new File(Path.imagePath, name);
                        // A file of the same name already in Path.imagePath is overwritten.
                        FileUtils.copyInputStreamToFile(inputStream, file);
                        HandleUtils.post(new Runnable() {
                            @Override
                            public void run() {
                                callBack.callString(name, file.getAbsolutePath());
                            }
                        });
                    } catch (Exception e) {
                        // Any failure, including a name that could not be found, reports callError
                        // on the main thread.
                        e.printStackTrace();
                        HandleUtils.post(new Runnable() {
                            @Override
                            public void run() {
                                callBack.callError();
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * The picture's display name, else the last segment of its address.
     */
    private static String getName(Activity activity, Uri uri) {
        try (Cursor cursor = activity.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                // Index 0 is DISPLAY_NAME, the only column requested.
                return cursor.getString(0);
            }
        }
        // Used when the provider returns no cursor or no row.
        return uri.getLastPathSegment();
    }

    public interface SelectImageCallBack {
        void callString(String name, String filePath);

        void callError();
    }
}
