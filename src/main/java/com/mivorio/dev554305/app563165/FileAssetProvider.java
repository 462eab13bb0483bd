/*
 * Serves files packaged in the app's assets through a content provider, keyed by the URI path.
 * onCreate caches the AssetManager that every read method uses. openAssetFile and
 * openTypedAssetFile open the named asset as a descriptor, and query reports its name, size, MIME
 * type and data as a one-row cursor. Write operations change nothing.
 */
package com.mivorio.dev554305.app563165;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAssetProvider extends ContentProvider {

    /**
     * Set in onCreate, so the open and query methods rely on onCreate having run first.
     */
    private AssetManager assets;

    private static String buildErrorMessage(Uri uri) {
        return MivorioApplication.getInstance().getString(R.string.unable_to_open_file, uri);
    }

    /**
     * Deletion is not supported, so it reports zero rows affected.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        // All assets served here are assumed to be jpeg images.
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        assets = getContext().getAssets();
        return true;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode)
            throws FileNotFoundException {
        // For example, the path "/photos/a.jpg" becomes the asset name "photos/a.jpg".
        String path = uri.getPath().substring(1);  // Skip the leading "/"
        if (path != null) {
            try {
                return assets.openFd(path);
            } catch (IOException e) {
                // Any failure to open is rethrown as FileNotFoundException with a localized
                // message built from the URI.
                throw new FileNotFoundException(buildErrorMessage(uri));
            }
        } else {
            throw new FileNotFoundException(buildErrorMessage(uri));
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) {
        return null;
    }

    /**
     * Ignores the MIME filter and options and opens the same asset as openAssetFile.
     */
    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts)
            throws FileNotFoundException {

        String path = uri.getPath().substring(1);  // Skip the leading "/"
        if (path != null) {
            try {
                return assets.openFd(path);
            } catch (IOException e) {
                throw new FileNotFoundException(buildErrorMessage(uri));
            }
        } else {
            throw new FileNotFoundException(buildErrorMessage(uri));
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {

        // A size of 0 covers a missing or unreadable asset and also a zero-length one; all of
        // these drop the SIZE column below.
        long size = 0;
        // Determine if the asset exists so we can create an appropriate MatrixCursor below.
        try {
            String path = uri.getPath().substring(1);  // Skip the leading "/"
            if (path != null) {
                AssetFileDescriptor fd = assets.openFd(path);
                if (fd != null) {
                    size = fd.getLength();
                    try {
                        fd.close();
                    } catch (IOException e) {
                        // The size is already known; a failed close does not change it.
                    }
                }
            }
        } catch (IOException e) {
            size = 0;
        }

        final String[] columns;
        // For example, a 2048-byte asset yields four columns with SIZE 2048, while a missing asset
        // yields three columns without SIZE.
        if (size == 0) {
            columns = new String[]{OpenableColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE,
                    MediaStore.MediaColumns.DATA};
        } else {
            columns = new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE,
                    MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA};
        }
        MatrixCursor cursor = new MatrixCursor(columns);
        if (size == 0) {
            // The display name and DATA both hold the last path segment, for example "a.jpg" for
            // "/photos/a.jpg".
            cursor.addRow(new Object[]{uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment()});
        } else {
            cursor.addRow(new Object[]{uri.getLastPathSegment(), size, "image/jpeg", uri.getLastPathSegment()});
        }
        return cursor;
    }

    /**
     * Updates are not supported, so it reports zero rows changed.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        return 0;
    }

}
