/*
 * Decodes an entire byte array into a Bitmap; BitmapFactory returns null when the bytes are not a
 * decodable image.
 */
package com.mivevik.vda.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapDecoder {

    public static Bitmap toBitmap(byte[] data) {
        return BitmapFactory.decodeByteArray(data,0,data.length);
    }

}
