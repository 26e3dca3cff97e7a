/*
 * Loads bitmaps and text from the app's assets through MyApplication.appContext, and text from
 * plain file paths. Every method returns null instead of passing an I/O failure on, so callers
 * must null-check the result.
 */
package com.talrivo.photocollage.util;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.talrivo.photocollage.MyApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ResourceUtil {

    public static Bitmap getBitmapFromAssets(String path) {
        AssetManager assetManager = MyApplication.appContext.getAssets();
        Bitmap bitmap = null;
        try {
            InputStream inputStream = assetManager.open(path);
            // BitmapFactory returns null for data it cannot decode, and that null also becomes the
            // result.
            bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;

    }

    public static Bitmap getBitmapFromAssets(String path, int reqWidth, int reqHeight) {
        AssetManager assetManager = MyApplication.appContext.getResources().getAssets();
        Bitmap bitmap = null;
        try {
            InputStream inputStream = assetManager.open(path);
            // Decoding to the requested size is delegated to ImageUtil.decodeSampledBitmap.
            bitmap = ImageUtil.decodeSampledBitmap(inputStream, reqWidth, reqHeight);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public static String getJsonFile(String fileName) throws IOException {
        AssetManager assetManager = MyApplication.appContext.getAssets();
        String jsonString = null;
        try {
            InputStream is = assetManager.open(fileName);
            InputStreamReader isr = new InputStreamReader(is, "UTF-8");
            BufferedReader br = new BufferedReader(isr);
            String line;
            StringBuilder builder = new StringBuilder();
            while ((line = br.readLine()) != null) {
                // readLine strips line breaks, so multi-line text comes back joined into one line.
                builder.append(line);
            }
            br.close();
            isr.close();
            jsonString = builder.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return jsonString;
    }

    public static String readFile(String jsonPath) throws Throwable {

        File file = new File(jsonPath);
        BufferedReader bufferedReader;
        StringBuilder builder = new StringBuilder();
        try {
            bufferedReader = new BufferedReader(new FileReader(file));
        } catch (IOException e) {
            // A missing or unreadable file yields null rather than an exception.
            return null;
        }
        try {
            String line = null;

            while ((line = bufferedReader.readLine()) != null) {
                builder.append(line);
            }

            return builder.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on both the success path and the failure path, so the reader is closed either
            // way.
            try {
                bufferedReader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
