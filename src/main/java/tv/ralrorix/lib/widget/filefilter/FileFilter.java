/*
 * Runs one scan of the device's files through the activity's LoaderManager and keeps only rows
 * whose MIME type starts with image/. Each image is grouped by its parent folder, and the callback
 * gets one Directory per folder. The folder path is used only as the grouping key and is not
 * passed on.
 */
package tv.ralrorix.lib.widget.filefilter;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import tv.ralrorix.lib.loader.FileLoader;
import tv.ralrorix.lib.widget.filefilter.callback.FilterResultCallback;
import tv.ralrorix.lib.widget.filefilter.entity.Directory;
import tv.ralrorix.lib.widget.filefilter.entity.ImageFile;

/**
 * Scans the device's files with FileLoader and hands the images on, grouped by folder.
 */
public final class FileFilter {
    private static final int IMAGE_LOADER_ID = 0;

    private FileFilter() {
    }

    public static void getImages(final FragmentActivity activity, final FilterResultCallback<ImageFile> callback) {
        // Without an activity there is no LoaderManager, so the method returns and the callback is
        // never called.
        if (activity == null) return;
        // restartLoader drops any earlier loader with this id, so each call starts a fresh scan
        // instead of reusing old results.
        activity.getSupportLoaderManager().restartLoader(IMAGE_LOADER_ID, null, new LoaderManager.LoaderCallbacks<Cursor>() {
            @Override
            public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                return new FileLoader(activity);
            }

            @Override
            public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
                Map<String, Directory<ImageFile>> directories = new LinkedHashMap<>();
                // The loader can deliver the same cursor more than once, already moved to its end,
                // so the cursor is rewound before the loop.
                if (data != null) data.moveToPosition(-1);
                while (data != null && data.moveToNext()) {
                    String mimeType = data.getString(data.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MIME_TYPE));
                    String path = data.getString(data.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA));
                    // Rows with no MIME type or no path are skipped along with non-images.
                    if (mimeType == null || !mimeType.startsWith("image/") || path == null) continue;
                    ImageFile image = new ImageFile();
                    image.setPath(path);
                    image.setSize(data.getLong(data.getColumnIndexOrThrow(MediaStore.Files.FileColumns.SIZE)));
                    String parent = new File(path).getParent();
                    // Rows for /a/1.jpg, /b/2.png and /a/3.jpg give two groups, a with 1 and 3 and
                    // b with 2. The LinkedHashMap keeps the folders in the order they first
                    // appear.
                    Directory<ImageFile> directory = directories.get(parent);
                    if (directory == null) {
                        directory = new Directory<>();
                        directories.put(parent, directory);
                    }
                    directory.getFiles().add(image);
                }
                // When no images are found, the callback still runs, with an empty list.
                callback.onResult(new ArrayList<>(directories.values()));
            }

            @Override
            public void onLoaderReset(Loader<Cursor> loader) {
            }
        });
    }
}
