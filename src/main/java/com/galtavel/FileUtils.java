/*
 * Handles file work for attachments on Android: downloading a URL into a path through an RxJava
 * Observable that emits percent strings, turning content and document URIs into paths, reading a
 * file as Base64, downsampling images to JPEG, copying content URIs locally, building download and
 * temp paths, opening files in a viewer, and deleting cached files. Storage directories, loggers
 * and the HTTP client come from the SwnDirect singleton. getPathFromUri backs the methods that
 * take a URI for a local file, and buildFileName names both download and temp paths.
 */
package com.galtavel;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Base64;

import androidx.core.content.FileProvider;

import com.download.DownloadInfo;
import com.framework.core.SwnDirect;
import com.framework.core.common.filestorage.FileIOException;
import com.framework.core.common.filestorage.read.FileStorage;
import com.framework.core.common.filestorage.write.FileStorageCache;
import com.framework.core.logging.Logger;
import com.framework.core.logging.Log;
import com.framework.core.tls.http.HttpResult;
import com.framework.core.tls.http.ProgressListener;
import com.framework.core.serverapi.ServerApiClient;
import com.framework.ui.file_viewer.activity.external.ExternalViewerAction;
import com.framework.ui.file_viewer.activity.pdf.PdfLauncher;
import com.obmerex.nmdirect.R;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;

public class FileUtils {
    private static final String TAG = "a";

    // region downloadFile
    public static Observable<String> downloadFile(
            final String fileUrl,
            final String filePath,
            final Map<String, DownloadInfo> map) {
        // Nothing runs until subscription; each new subscription repeats the whole check and
        // download on the subscribing thread.
        return Observable.create((Observable.OnSubscribe<String>) subscriber -> {
            doDownload(fileUrl, map, filePath, subscriber);
        });
    }

    /**
     * Emits strings such as "25%" and ends with onCompleted or onError; a map entry flagged as
     * downloaded skips the network and emits "100%" at once.
     */
    private static void doDownload(String fileUrl, Map map, String filePath, Subscriber subscriber) {
        Logger logger = SwnDirect.getInstance().preferences;
        DownloadInfo downloadInfo = (DownloadInfo) map.get(fileUrl);
        // downloaded is a boxed value, so it is null-checked before unboxing; a missing entry or
        // null flag counts as not downloaded.
        boolean isFileDownloaded = (downloadInfo != null && downloadInfo.downloaded != null && downloadInfo.downloaded.booleanValue()) ? true : false;
        logger.info(TAG, "FileUtils -> downloadFile fileUrl = " + fileUrl + " filePath = " + filePath + " isFileDownloaded = " + isFileDownloaded);
        if (isFileDownloaded) {
            logger.info(TAG, "FileUtils -> downloadFile.  isFileDownloaded = true");
            subscriber.onNext("100%");
            subscriber.onCompleted();
            return;
        }
        File file = new File(filePath);
        // The file and its parent directories are created first; if the parent cannot be made,
        // createNewFile throws and the error goes to the subscriber.
        if (!file.exists()) {
            try {
                file.getParentFile().mkdirs();
                file.createNewFile();
            } catch (IOException e) {
                subscriber.onError(e);
                return;
            }
        }
        HttpResult httpResult = SwnDirect.getInstance().getAppComponent().downloadFile(fileUrl, file, ServerApiClient.defaultHeaders(), new ProgressListener() {
            @Override
            public void onProgress(long j, long j2) {
                // j is bytes received and j2 the total; a total of zero or less emits nothing,
                // which also avoids dividing by zero. Example: 512 of 2048 gives 512*100/2048 =
                // 25, emitted as "25%".
                if (j2 > 0) {
                    subscriber.onNext(String.valueOf((int) (j * 100 / j2)) + "%");
                }
            }

            @Override
            public boolean shouldAccept(long j) {
                logger.info(FileUtils.TAG, "onContentInfo contentLength = " + String.valueOf(j));
                // Returns false only when a file already exists with exactly the announced length,
                // e.g. a 2048-byte file against a content length of 2048; the freshly created
                // empty file is accepted for any nonzero length.
                return !file.exists() || file.length() != j;
            }

        });
        logger.info(TAG, "downloadFile httpResult = " + httpResult.status);
        Log.getInstance().log(TAG, "FileUtils -> downloadFile.  HttpResult.ResultStatus = " + httpResult.status.name());
        if (httpResult.status != HttpResult.ResultStatus.SUCCESS) {
            subscriber.onError(httpResult.error);
        } else {
            subscriber.onCompleted();
        }
    }
    // endregion


    // region getFromBase64ForString
    public static String readFileAsBase64(Context context, Uri uri) {
        File file = new File(uri.getPath());
        if (!file.exists() && getPathFromUri(context, uri) != null) {
            file = new File(getPathFromUri(context, uri));
        }
        FileInputStream fileInputStream = null;
        String returnValue = null;
        try {
            fileInputStream = new FileInputStream(file);
            byte[] buffer = new byte[(int) file.length()];
            new java.io.DataInputStream(fileInputStream).readFully(buffer);
            returnValue = Base64.encodeToString(buffer, 2);
        } catch (IOException ex) {
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
        return returnValue;
    }
    // endregion


    // region URI utils
    private static String getPathFromUri(Context context, Uri uri) {
        String[] selectionArgs = null;
        String selection = null;
        if (DocumentsContract.isDocumentUri(context.getApplicationContext(), uri)) {
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                String[] split = DocumentsContract.getDocumentId(uri).split(":");
                // A document id such as "primary:Pictures/a.jpg" becomes the external storage
                // directory plus "/Pictures/a.jpg"; the part before the colon is ignored.
                return Environment.getExternalStorageDirectory() + "/" + split[1];
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                try {
                    // The document id must parse as a long, which is appended to the public
                    // downloads URI; any other id returns null.
                    uri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(DocumentsContract.getDocumentId(uri)));
                } catch (NumberFormatException e) {
                    return null;
                }

            } else if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                // An id such as "image:42" selects the Images table and queries _id=42; an unknown
                // type keeps the document URI but still sets the _id selection.
                String[] split = DocumentsContract.getDocumentId(uri).split(":");
                String str = split[0];
                if ("image".equals(str)) {
                    uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(str)) {
                    uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(str)) {
                    uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                selection = "_id=?";
                selectionArgs = new String[]{split[1]};
            }
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            Cursor cursor = null;
            try {
                String[] projection = new String[]{"_data"};
                // A null cursor, a missing _data column, an empty result or any other exception
                // all fall through to return null.
                cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
                int column_index = cursor.getColumnIndexOrThrow("_data");
                if (cursor.moveToFirst()) {
                    return cursor.getString(column_index);
                }
            } catch (Exception e) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else {
            if ("file".equalsIgnoreCase(uri.getScheme())) {
                return uri.getPath();
            }
        }
        return null;
    }
    // endregion


    // region Image utils
    public static Uri compressImage(Context context, Uri uri, int ratio) {
        long maxFileSize = 10 * 1024 * 1024;

        // Long division happens before the 1.3 factor. Example: a 20 MB file with ratio 2 gives 5
        // MB * 1.3 = 6.5 MB, under the 10 MB cap; ratio 1 gives 26 MB and is rejected. A ratio of
        // zero makes the division throw ArithmeticException.
        double imageSize = getFileSize(context, uri) / (ratio * ratio);
        imageSize = imageSize * 1.3;
        if (imageSize > maxFileSize) {
            context.getString(R.string.direct_file_is_too_large);
            return null;
        }

        Bitmap bitmap;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The decoder keeps about one pixel in ratio along each side, so ratio 2 yields about
            // a quarter of the pixels, matching the ratio-squared estimate.
            options.inSampleSize = ratio;

            InputStream inputStream = context.getContentResolver().openInputStream(uri);
            // An undecodable stream gives a null bitmap; the compress call below then throws
            // inside its try and null is returned.
            bitmap = BitmapFactory.decodeStream(inputStream, null, options);
            if (inputStream != null) {
                inputStream.close();
            }
        } catch (Exception e) {
            return null;
        }

        File out = createImageFile();
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(out.getAbsolutePath());
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (Exception e) {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException ignored) {
                }
            }
            return null;
        }

        bitmap.recycle();
        return Uri.fromFile(out);
    }

    public static Uri createImageUri(Context context) {
        File image = createImageFile();
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName(), image)
                : Uri.fromFile(image);
    }

    private static File createImageFile() {
        String attachmentDir = getAttachmentsDir();
        // The name is the current time in milliseconds, so two calls within the same millisecond
        // get the same name.
        String fileName = String.format(Locale.US, "%d.%s", Calendar.getInstance().getTimeInMillis(), "jpg");
        return new File(attachmentDir, fileName);
    }
    // endregion


    // region fileSize utils
    private static long getFileSize(Context context, Uri uri) {
        if (uri == null) {
            return 0;
        }
        if ("file".equals(uri.getScheme())) {
            return new File(uri.getPath()).length();
        }
        if (uri.getScheme().equals("content")) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, null, null, null, null);
                // Any exception while reading, including a null cursor, is caught and returns 0.
                int sizeIndex = cursor.getColumnIndex("_size");
                cursor.moveToFirst();
                return cursor.getLong(sizeIndex);
            } catch (Exception ex) {
                return 0;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return 0;
    }
    // endregion


    // region copyFile
    public static Uri copyContentToLocal(Context context, Uri uri) {
        if (uri == null || !uri.getScheme().equals("content")) {
            return uri;
        }
        ContentResolver contentResolver = context.getContentResolver();
        String displayName = null;
        Cursor cursor = contentResolver.query(uri, null, null, null, null);
        int nameIndex = cursor.getColumnIndex("_display_name");
        if (nameIndex != -1 && cursor.moveToFirst()) {
            displayName = cursor.getString(nameIndex);
        }
        cursor.close();

        if (displayName == null) {
            return null;
        }
        InputStream inputStream = null;
        OutputStream outputStream = null;
        ParcelFileDescriptor pfd = null;
        try {
            File attachmentsDir = new File(getAttachmentsDir());
            File targetFile = new File(attachmentsDir, displayName);
            // A display name such as "../x" resolves outside the attachments directory and is
            // refused.
            if (!isInsideDir(attachmentsDir, targetFile)) {
                return null;
            }
            pfd = context.getContentResolver().openFileDescriptor(uri, "r");
            if (pfd == null)
                return null;
            FileDescriptor fd = pfd.getFileDescriptor();
            inputStream = new FileInputStream(fd);
            outputStream = new FileOutputStream(targetFile.getAbsolutePath());
            byte[] buffer = new byte[32768];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
            return Uri.fromFile(targetFile);
        } catch (IOException ex) {
            return null;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
                if (pfd != null) {
                    pfd.close();
                }
            } catch (IOException ex) {
            }
        }
    }
    // endregion


    private static boolean isInsideDir(final File dir, final File file) throws IOException {
        String dirPath = dir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(dirPath);
    }

    /**
     * Creates the directory and any missing parents; the mkdirs result is not checked.
     */
    private static String getAttachmentsDir() {
        String storageDir = SwnDirect.getInstance().fileStorage.attachmentsDir();
        File dir = new File(storageDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return storageDir;
    }

     /**
      * mkdir creates only the last level, so a missing parent leaves the downloads directory
      * absent.
      */
     public static String getAttachmentPath(final String fileUrl, final String mimeType) {
        final String fileName = buildFileName(fileUrl, mimeType);
         String storageDir = SwnDirect.getInstance().fileStorage.downloadsDir();
         File dir = new File(storageDir);
         if (!dir.exists()) {
             dir.mkdir();
         }
         return storageDir + '/' + fileName;
     }

    private static String buildFileName(String fileUrl, String mimeType) {
        // Keeps the text after the last slash, or the whole URL if it has none, then removes the
        // literal "Attachments.aspx?file=". Example: ".../Attachments.aspx?file=report.pdf"
        // becomes "report.pdf"; a text/html type turns "page" into "page.html".
        String fileName = fileUrl.substring(fileUrl.lastIndexOf("/") + 1);
        fileName = fileName.replace("Attachments.aspx?file=", "");
        if ("text/html".equals(mimeType)) {
            fileName += ".html";
        }
        return fileName;
    }

    /**
     * Deletes the temp directory itself as well; getTempFilePath recreates it on its next call.
     */
    public static void clearCache() {
        String storageDir = SwnDirect.getInstance().fileStorage.tempDir();
        deleteRecursively(new File(storageDir));
    }

     public static String getTempFilePath(final String fileUrl, final String mimeType) {
        final String fileName = buildFileName(fileUrl, mimeType);
        String storageDir = SwnDirect.getInstance().fileStorage.tempDir();
        File dir = new File(storageDir);
        if (!dir.exists()) {
            dir.mkdir();
        }
        return storageDir + '/' + fileName;
    }

    /**
     * Does nothing if dst already exists. On a FileIOException the destination is deleted, so a
     * partial file does not make the exists check skip the next attempt.
     */
    public static void copyFile(final String src, final String dst) {
        File dstFile = new File(dst);
        if (!dstFile.exists()) {
            FileStorage backupCache = SwnDirect.getInstance().backupCache;
            FileStorageCache fileWriter = SwnDirect.getInstance().fileWriter;
            try {
                fileWriter.write(backupCache.read(new File(src)), dstFile);
            } catch (FileIOException e) {
                dstFile.delete();
            }
        }
    }

    public static void openFile(final Activity activity, final String filePath, final String mimeType) {
        Logger logger = SwnDirect.getInstance().preferences;
        logger.info(TAG, "openUnencryptedFile filePath = " + filePath + " mimeType = " + mimeType);

        String pureFilePath = filePath;
        // matches acts as an exact comparison here since the pattern has no regex metacharacters.
        // The substring needs a path of at least seven characters, else it throws
        // StringIndexOutOfBoundsException.
        String prefix = filePath.substring(0, "file://".length());
        if (prefix.matches("file://")) {
            pureFilePath = filePath.substring("file://".length());
        }

        // A MIME type containing "pdf" goes to the PDF launcher with the raw file; any other type
        // is shared through a FileProvider URI and handed to an external viewer.
        if (mimeType.contains("pdf")) {
            PdfLauncher pdfLauncher = new PdfLauncher(new File(pureFilePath));
            pdfLauncher.perform(activity);
        } else {
            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName(), new File(pureFilePath));

            ExternalViewerAction action = new ExternalViewerAction(uri.toString(), mimeType, logger);
            action.perform(activity);
        }
    }

    /**
     * Returns only whether the final delete of dir worked; failures on children are ignored. A
     * path whose listFiles is null, such as a regular file, returns true without deleting
     * anything.
     */
    private static boolean deleteRecursively(final File dir) {
        if (dir.exists()) {
            File[] list = dir.listFiles();
            if (list == null) {
                return true;
            }
            for (int i = 0; i < list.length; i++) {
                if (list[i].isDirectory()) {
                    deleteRecursively(list[i]);
                } else {
                    list[i].delete();
                }
            }
        }
        return dir.delete();
    }

    /**
     * Scans only the top level of the downloads directory, not the temp directory, deleting
     * regular files whose names end in "_swn_tmp_suffix".
     */
    public static void deleteTempFiles() {
        String storageDir = SwnDirect.getInstance().fileStorage.downloadsDir();
        File dir = new File(storageDir);
        if (!dir.exists())
            return;
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }

        for (int i = 0; i < files.length; i++) {
            if (files[i].isFile()) {
                String fileName = files[i].getName();
                if (fileName.endsWith("_swn_tmp_suffix")) {
                    files[i].delete();
                }
            }
        }
    }

    /**
     * Any exception is logged and swallowed, so the caller gets no signal of failure.
     */
    public static void moveFile(Context context, Uri sourceUri, String targetFileUrl, String targetFileMimeType) {
        try {
            File sourceFile = new File(sourceUri.getPath());
            if (!sourceFile.exists() && getPathFromUri(context, sourceUri) != null) {
                sourceFile = new File(getPathFromUri(context, sourceUri));
            }

            final File targetFile = new File(getAttachmentPath(targetFileUrl, targetFileMimeType));
            // Across file systems a rename fails; the file is copied to the target then.
            if (!sourceFile.renameTo(targetFile)) {
                // copyFile leaves the source in place and skips the copy when the target already
                // exists.
                copyFile(sourceFile.getPath(), targetFile.getPath());
            }

        } catch (Exception exception) {
            Log.getInstance().log(TAG, "FileUtils -> moveFile ERROR. " + exception.toString());
        }
    }
}
