/*
 * Stand-in for the device's media store provider (authority "media"), which the host Robolectric
 * lacks: insert keeps an image as a file, query gives that file's DATA path and openFile serves
 * the file. Tests register it with Robolectric.setupContentProvider(MediaStoreProvider.class,
 * "media").
 */
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class MediaStoreProvider extends ContentProvider {
    private final List<File> files = new ArrayList<File>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        File folder = new File(getContext().getFilesDir(), "media");
        folder.mkdirs();
        String name = values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
        files.add(new File(folder, files.size() + "_" + (name == null ? "image.jpg" : name)));
        return ContentUris.withAppendedId(uri, files.size() - 1);
    }

    private File file(Uri uri) throws FileNotFoundException {
        long id = ContentUris.parseId(uri);
        if (id < 0 || id >= files.size()) {
            throw new FileNotFoundException(uri.toString());
        }
        return files.get((int) id);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA });
        try {
            cursor.addRow(new Object[] { ContentUris.parseId(uri), file(uri).getAbsolutePath() });
        } catch (FileNotFoundException e) {
            // no such image: an empty cursor
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
    }

    /**
     * Every uri gets image/jpeg in this stub, unlike the real media provider, whose answer depends
     * on the uri.
     */
    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Changes nothing yet reports one row for any uri, whereas the real provider updates
        // matching rows and returns their count.
        return 1;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        try {
            return file(uri).delete() ? 1 : 0;
        } catch (FileNotFoundException e) {
            return 0;
        }
    }
}
