/*
 * Builds a CursorLoader over the MediaStore Files table on the external volume, returning id,
 * title, path, size, date added and MIME type, newest first. No selection is set, so no row is
 * filtered out, whatever its media type.
 */
package tv.ralrorix.lib.loader;

import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;

public class FileLoader extends CursorLoader {

    private FileLoader(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        super(context, uri, projection, selection, selectionArgs, sortOrder);
    }

    private static final String[] FILE_PROJECTION = {
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.TITLE,
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.SIZE,
            MediaStore.Files.FileColumns.DATE_ADDED,
            MediaStore.Files.FileColumns.MIME_TYPE
    };

    /**
     * The no-argument CursorLoader constructor is followed by setters; they must run before the
     * loader is started, because the query is built from them at load time.
     */
    public FileLoader(Context context) {
        super(context);
        setProjection(FILE_PROJECTION);
        setUri(MediaStore.Files.getContentUri("external"));
        setSortOrder(MediaStore.Files.FileColumns.DATE_ADDED + " DESC");
    }
}
