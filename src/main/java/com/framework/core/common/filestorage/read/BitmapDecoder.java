/*
 * Turns raw image bytes into a Bitmap and reports any thrown error as FileIOException. Undecodable
 * bytes make BitmapFactory return null, which is passed on and not thrown.
 */
package com.framework.core.common.filestorage.read;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.framework.core.common.filestorage.FileIOException;

public final class BitmapDecoder {
    public static Bitmap decode(byte[] data) throws FileIOException {
        try {
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (Exception e) {
            throw new FileIOException(e);
        }
    }

    public final FileStorage storage;

    public BitmapDecoder(FileStorage storage) {
        this.storage = storage;
    }
}
