/*
 * Static helpers for plain file-system work: creating and deleting directories, summing sizes, and
 * finding a file's extension, MIME type, name or display name. The second half of the class only
 * forwards to the first half under other names, except createDirectory, which has its own logic.
 */
package com.framework.core.common.filestorage;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import com.framework.core.common.functional.Optional;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FileUtils {
    /**
     * mkdir creates only the last path level, so this fails when a parent is missing. It also
     * returns true when the path exists as a plain file.
     */
    public static boolean ensureDir(String path) {
        File directory = new File(path);
        return directory.exists() || directory.mkdir();
    }

    public static boolean exists(String path) {
        return new File(path).exists();
    }

    /**
     * Children are deleted first because File.delete fails on a non-empty directory. The result
     * reports only whether the root itself was removed.
     */
    private static boolean deleteRecursively(File root) {
        if (root.isDirectory()) {
            for (File file : root.listFiles()) {
                deleteRecursively(file);
            }
        }
        return root.delete();
    }

    public static boolean delete(String path) {
        return deleteRecursively(new File(path));
    }


    /**
     * Unlike delete, this keeps the root directory and empties it.
     */
    public static boolean deleteContents(String path) {
        return deleteContents(new File(path));
    }

    /**
     * Returns false when the root is missing or is not a directory, since listFiles then gives
     * null.
     */
    private static boolean deleteContents(File root) {
        if (!root.exists()) return false;

        File[] children = root.listFiles();
        if (children == null) {
            return false;
        }

        boolean complete = true;
        for (File file : children) {
            // The non-short-circuit & makes sure every child is still tried after an earlier
            // failure.
            complete = complete & deleteRecursively(file);
        }
        return complete;
    }

    /**
     * The extension is lowercased before lookup, so "a.PDF" is looked up as "pdf". An unknown or
     * missing extension yields "" rather than null.
     */
    public static String mimeType(String path) {
        MimeTypeMap map = MimeTypeMap.getSingleton();
        return (String) Optional.ofNullable(map.getMimeTypeFromExtension(extension(path).toLowerCase())).
                orElse("");
    }

    /**
     * The path goes through a file URI, so characters are percent-encoded before MimeTypeMap
     * parses the extension. A path with no extension gives "".
     */
    public static String extension(String path) {
        return MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(path)).toString());
    }

    /**
     * Gives the last path part, so "/a/b.txt" becomes "b.txt". A null path makes File throw, and
     * that case returns "".
     */
    public static String fileName(String filePath) {
        try {
            return new File(filePath).getName();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Walks directories recursively and adds up file lengths. For a directory holding files of 3
     * and 5 bytes, the result is 8. A directory that cannot be listed counts as 0.
     */
    public static long size(File f) {
        if (f.isDirectory()) {
            long size = 0;
            for (File extern : listChildren(f)) {
                size = size + size(extern);
            }
            return size;
        }
        return f.length();
    }

    /**
     * When listFiles returns null (not a directory, or an I/O error), an empty list is returned
     * instead. The Arrays.asList result is fixed-size, so callers cannot add or remove entries in
     * that case.
     */
    public static List<File> listChildren(File parent) {
        File[] children = parent.listFiles();
        return children != null ? Arrays.asList(children) : new ArrayList<File>();
    }

    /**
     * For file URIs, returns the last path segment. For other URIs, it reads DISPLAY_NAME from the
     * first row of a content-resolver query. Any exception, such as a null scheme, leaves the
     * result at "" or at the name already read.
     */
    public static String displayName(Context context, Uri uri) {
        String fileName = "";
        try {
            if (uri.getScheme().equals("file")) {
                String file = uri.getLastPathSegment();
                return file != null ? file : "";
            }
            Cursor c = null;
            try {
                String[] columns = {OpenableColumns.DISPLAY_NAME};
                c = context.getContentResolver().query(uri, columns, null, null, null);
                if (c != null && c.moveToFirst()) {
                    fileName = c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                    if (fileName == null) {
                        fileName = "";
                    }
                }
            } finally {
                // The cursor is closed even when reading the column throws.
                if (c != null) {
                    c.close();
                }
            }
        } catch (Exception e) {
            FileUtils.class.getSimpleName();
        }
        return fileName;
    }

    // The names below are those the lockbox and file viewer code calls; each hands on to the
    // method above that does the work.

    /**
     * Unlike ensureDir, creates missing parents too.
     */
    public static boolean createDirectory(String path) {
        // Unlike ensureDir, this checks isDirectory, so an existing plain file at the path makes
        // mkdirs run and return false.
        File directory = new File(path);
        return directory.isDirectory() || directory.mkdirs();
    }

    public static boolean deleteDirectory(String path) {
        return delete(path);
    }

    public static String getMimeType(String path) {
        return mimeType(path);
    }

    public static String getExtension(String path) {
        return extension(path);
    }

    public static String getFileName(String filePath) {
        return fileName(filePath);
    }

    public static long getFolderSize(File folder) {
        return size(folder);
    }

    public static List<File> listFiles(File parent) {
        return listChildren(parent);
    }

    public static String getDisplayName(Context context, Uri uri) {
        return displayName(context, uri);
    }
}
