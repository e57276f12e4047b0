/*
 * Static helpers shared across the app. They keep a favourites set of station ids that publishes
 * each change through a relay, and they wrap a Callable in an Observable. They also hide the
 * keyboard, show alerts, and find the overflow menu button by walking the action bar or toolbar
 * view tree. The image helpers save a bitmap as a JPEG under the app's external Files directory,
 * then resolve it in the MediaStore or register it there. They share the static stationId:
 * getOutputMediaFile records each name it builds a path for, and deleteFile later rebuilds that
 * same path from it.
 */
package com.altelor.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.jakewharton.rxrelay2.PublishRelay;
import com.altelor.nextradio.NextRadioApplication;
import com.altelor.nextradio.R;

import io.reactivex.Observable;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Objects;
import java.util.concurrent.Callable;

public class NRUtils {

    private static final String TAG = "NRUtils";
    public static final DecelerateInterpolator DECCELERATE_INTERPOLATOR = new DecelerateInterpolator();
    /**
     * Name last recorded by getOutputMediaFile and reused by deleteFile. It stays null until a
     * path has been built past the directory check.
     */
    private static String stationId;
    /**
     * Station ids stored as decimal strings, e.g. 1234 becomes "1234". getFavList hands out this
     * same mutable set.
     */
    private static HashSet<String> favList = new HashSet<>();

    /**
     * Emits the id of each station passed to addToFavList. A PublishRelay delivers only to
     * subscribers present at the moment of the call.
     */
    private static PublishRelay<Integer> relay = PublishRelay.create();

    /**
     * The relay fires on every call, even when the set did not change, e.g. adding an id already
     * present or removing one that is absent.
     */
    public static void addToFavList(int stationId, boolean isFav) {
        if (isFav) {
            favList.add(String.valueOf(stationId));
        } else {
            if (favList.size() > 0)
                favList.remove(String.valueOf(stationId));
        }
        setRelay(stationId);
    }

    public static HashSet<String> getFavList() {
        return favList;
    }

    public static PublishRelay<Integer> getRelay() {
        return relay;
    }

    public static void setRelay(int val) {
        relay.accept(val);
    }


    public static int convertDpToPixel(Context context, float dp, DisplayMetrics displayMetrics) {
        // densityDpi / 160 is the dp scale, and the cast truncates toward zero. At 420 dpi, 10 dp
        // is 2.625 * 10 = 26.25, giving 26.
        int px = (int) ((float) displayMetrics.densityDpi / 160f * dp);

        // At 480 dpi, 40 dp gives 120, which is below 130 and is returned as 160. 50 dp gives 150
        // and is returned unchanged.
        if (px < 130) {
            // Pad small pixel values by 40
            px = px + 40;
        }

        return px;
    }


    /**
     * The callable runs again on each subscription, on the subscribing thread, and emits one item
     * and then completes. An exception it throws reaches onError, and in RxJava 2 a null result is
     * reported as a NullPointerException instead of being emitted.
     */
    public static <T> Observable<T> makeObservable(final Callable<T> func) {
        return Observable.create(
                emitter -> {
                    emitter.onNext(func.call());
                    emitter.onComplete();
                });
    }

    /**
     * @param c activity
     */
    public static void hideSoftKeyboard(Activity c) {

        // When no view has focus, requireNonNull throws, and the exception is printed here. The
        // call then simply does nothing.
        try {

            InputMethodManager mgr = (InputMethodManager) c
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            assert mgr != null;
            mgr.hideSoftInputFromWindow(Objects.requireNonNull(c.getCurrentFocus())
                    .getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param context context
     * @param title   alert title
     * @param msg     alert message
     */
    public static void displayAlert(Context context, String title, String msg) {

        // The dialog cannot be cancelled, so only the OK button closes it. Failures while building
        // or showing it are printed and swallowed, and the caller gets no sign that nothing
        // appeared.
        try {

            AlertDialog alertDialog = new AlertDialog.Builder(context, R.style.AlertDialogCustom)
                    .setTitle(title)
                    .setMessage(msg)
                    .setCancelable(false)
                    .setPositiveButton(context.getResources().getString(R.string.okay), (DialogInterface.OnClickListener) (dialog, which) -> dialog.dismiss()).create();

            alertDialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns null when neither an action bar nor a toolbar is found, or when the bar holds no
     * matching button.
     */
    public static ImageView getOverflowMenuButton(Activity activity) {
        final ViewGroup actionBarView = findActionBar(activity);
        return findOverflowMenuButton(activity, actionBarView);
    }

    /**
     * Depth-first search in child order. It returns the first ImageView whose simple class name is
     * OverflowMenuButton, or that implements ActionMenuChildView. If a subtree yields nothing, the
     * loop moves on to the next sibling.
     */
    private static ImageView findOverflowMenuButton(Activity activity, ViewGroup rootView) {
        if (rootView != null) {
            ImageView outView = null;

            final int childCount = rootView.getChildCount();

            for (int i = 0; i < childCount; i++) {
                final View view = rootView.getChildAt(i);
                if (view instanceof ImageView
                        && (view.getClass().getSimpleName().equals("OverflowMenuButton")
                        || view instanceof ActionMenuView.ActionMenuChildView)) {
                    outView = (ImageView) view;
                } else if (view instanceof ViewGroup) {
                    outView = findOverflowMenuButton(activity, (ViewGroup) view);
                }
                if (outView != null) {
                    break;
                }
            }
            return outView;
        }
        return null;
    }


    /**
     * Resolves the platform action_bar id at run time, which is 0 when none exists. If no such
     * view is found, it walks the whole window from the content view's root looking for a toolbar.
     * On an exception the error is printed and actionBar, as set so far, is returned.
     */
    private static ViewGroup findActionBar(Activity activity) {
        ViewGroup actionBar = null;
        try {
            int id = activity.getResources()
                    .getIdentifier("action_bar", "id", "android");

            if (id != 0) {
                actionBar = (ViewGroup) activity.findViewById(id);
            }

            if (actionBar == null) {
                ViewGroup topView = (ViewGroup) activity.findViewById(android.R.id.content).getRootView();
                return findToolbar(topView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return actionBar;
    }

    private static ViewGroup findToolbar(ViewGroup rootContainer) {
        ViewGroup viewGroup = null;

        int childCount = rootContainer.getChildCount();

        for (int i = 0; i < childCount; i++) {
            final View view = rootContainer.getChildAt(i);
            // The support Toolbar is matched by exact class, so its subclasses are only searched
            // into, not returned. The platform toolbar is matched by its class name.
            if (view.getClass() == Toolbar.class ||
                    view.getClass().getName().equals("android.widget.Toolbar")) {
                viewGroup = (ViewGroup) view;
            } else if (view instanceof ViewGroup) {
                viewGroup = findToolbar((ViewGroup) view);
            }
            if (viewGroup != null) {
                break;
            }
        }

        return viewGroup;
    }


    /**
     * Returns the content URI as a string. It returns null when the bitmap is null or the
     * directory cannot be created.
     */
    public static String getImageUri(final Context context, final Bitmap imageBitmap, final String imageName) {
        File imageFile = null;
        String filePath = null;

        if (imageBitmap != null) {
            imageFile = getOutputMediaFile(context, imageName);

            if (imageFile != null) {
                // An existing file is reused without being rewritten, so a different bitmap saved
                // under the same name keeps the old image. New images are written as JPEG at
                // quality 90.
                if (!imageFile.exists()) {
                    try {
                        FileOutputStream fos = new FileOutputStream(imageFile);
                        imageBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                        fos.close();
                    } catch (FileNotFoundException e) {
                        Log.e(TAG, "File not found: " + e.getMessage());
                    } catch (IOException e) {
                        Log.e(TAG, "Error accessing file: " + e.getMessage());
                    }
                }
                // This lookup runs even when writing failed, so it alone decides the result.
                filePath = getImageContentUri(context, imageFile);
            } else {
                Log.e(TAG, "Error creating media file, check storage permissions: ");
            }
        }

        return filePath;
    }


    private static String getImageContentUri(Context context, final File imageFile) {
        String contentUri = null;
        String filePath = imageFile.getAbsolutePath();

        ContentResolver cr = context.getContentResolver();
        Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=? ",
                new String[]{filePath}, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                Uri baseUri = Uri.parse("content://media/external/images/media");
                Uri resUri = Uri.withAppendedPath(baseUri, "" + id);
                contentUri = String.valueOf(resUri);
            } else {
                if (imageFile.exists()) {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.DATA, filePath);
                    Uri uri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    contentUri = String.valueOf(uri);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed on every path, including after an exception.
            if (cursor != null)
                cursor.close();
        }

        return contentUri;
    }


    /**
     * Builds <external storage>/Android/data/<package>/Files/MI_<name>.jpg and creates the
     * directory if needed, so name 1234 gives MI_1234.jpg. It returns null only when the directory
     * is missing and cannot be created. As a side effect it records the name in stationId.
     */
    private static File getOutputMediaFile(Context context, final String imageName) {
        File imageFile;

        File mediaStorageDir = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + context.getApplicationContext().getPackageName() + "/" + "Files");

        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }

        NRUtils.stationId = imageName;
        String mImageName = "MI_" + imageName + ".jpg";
        imageFile = new File(mediaStorageDir.getPath() + File.separator + mImageName);
        return imageFile;
    }


    public static void deleteFile(Context context) {
        // Rebuilds the path from the last recorded name. If none has been recorded yet,
        // concatenating null yields MI_null.jpg.
        deleteFileFromMediaStore(context.getContentResolver(), NRUtils.getOutputMediaFile(context, stationId));
    }

    /**
     * Deletes the Files row whose DATA matches the canonical path, using the absolute path if
     * canonicalisation fails. If nothing was deleted and the two paths differ, it retries with the
     * absolute path. Errors are printed and swallowed.
     */
    private static void deleteFileFromMediaStore(final ContentResolver contentResolver, final File file) {
        String canonicalPath;

        if (file != null) {
            try {

                try {
                    canonicalPath = file.getCanonicalPath();
                } catch (IOException e) {
                    canonicalPath = file.getAbsolutePath();
                }

                final Uri uri = MediaStore.Files.getContentUri("external");
                final int result = contentResolver.delete(uri,
                        MediaStore.Files.FileColumns.DATA + "=?", new String[]{canonicalPath});
                if (result == 0) {
                    final String absolutePath = file.getAbsolutePath();
                    if (!absolutePath.equals(canonicalPath)) {
                        contentResolver.delete(uri,
                                MediaStore.Files.FileColumns.DATA + "=?", new String[]{absolutePath});
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The height of the activity's display in pixels.
     */
    public static int getDeviceHeight(Activity activity) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }

    public static void setUpOrientation(Activity context) {

        // Based on the application-wide isTablet flag, tablets are locked to landscape and every
        // other device to portrait.
        if (NextRadioApplication.isTablet) {
            context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

    }

}
