package com.talrivo.photocollage.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.text.TextUtils;
import android.util.Log;

import com.prilaren.utils.SharedContext;
import com.talrivo.photocollage.manager.ResManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Shared GL helpers: the full-screen quad buffers, common matrices, textures and shader sources.
 * Everything that issues GL calls needs a current GL context on the calling thread.
 */
public class GlUtil {
    private static final String TAG = "GlUtil";

    /**
     * Texture id meaning "no texture"; GL itself never hands out -1.
     */
    public static final int NO_TEXTURE = -1;

    public static final float[] IDENTITY_MATRIX = new float[16];

    /**
     * Texture matrix that flips t: (s, t) becomes (s, 1 - t). Column-major like android.opengl.Matrix.
     */
    public static final float[] UPSIDE_MATRIX = {
            1, 0, 0, 0,
            0, -1, 0, 0,
            0, 0, 1, 0,
            0, 1, 0, 1
    };

    static {
        Matrix.setIdentityM(IDENTITY_MATRIX, 0);
    }

    /**
     * The quad as a 4-vertex triangle strip in NDC: bottom-left, bottom-right, top-left, top-right.
     */
    public static final FloatBuffer positions = createFloatBuffer(new float[]{
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f
    });

    /**
     * Texture coordinates matching positions: t = 0 at the bottom vertices.
     */
    public static final FloatBuffer coords = createFloatBuffer(new float[]{
            0.0f, 0.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f
    });

    /**
     * Texture coordinates flipped vertically: t = 0 at the top vertices. A texture uploaded from a
     * Bitmap keeps the bitmap's first row at t = 0, so this shows it upright.
     */
    public static final FloatBuffer coords2 = createFloatBuffer(new float[]{
            0.0f, 1.0f,
            1.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 0.0f
    });

    /**
     * Direct native-order buffer holding a copy of the array, positioned at 0.
     */
    public static FloatBuffer createFloatBuffer(float[] coords) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(coords.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        buffer.put(coords);
        buffer.position(0);
        return buffer;
    }

    /**
     * Returns the program id, or 0 when it does not compile or link.
     */
    public static int createProgram(String vertexSource, String fragmentSource) {
        return OpenGlUtils.loadProgram(vertexSource, fragmentSource);
    }

    public static String getStringFromRaw(int resId) {
        return getStringFromRaw(SharedContext.context, resId);
    }

    /**
     * Reads a raw resource as UTF-8 text. Returns null when it cannot be read.
     */
    public static String getStringFromRaw(Context context, int resId) {
        InputStream in = null;
        try {
            in = context.getResources().openRawResource(resId);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toString("UTF-8");
        } catch (Exception e) {
            Log.e(TAG, "getStringFromRaw: " + resId, e);
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * Creates an empty 2D texture of the given size, RGBA when hasAlpha is set and RGB otherwise.
     */
    public static int genTexture(int width, int height, boolean hasAlpha) {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
        setTextureParams(GLES20.GL_TEXTURE_2D, GLES20.GL_CLAMP_TO_EDGE);
        int format = hasAlpha ? GLES20.GL_RGBA : GLES20.GL_RGB;
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, format, width, height, 0, format, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        return textures[0];
    }

    /**
     * Creates an external OES texture, the kind a SurfaceTexture writes into.
     */
    public static int genTextureOES() {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textures[0]);
        setTextureParams(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        return textures[0];
    }

    public static void deleteTexture(int textureId) {
        if (textureId != NO_TEXTURE) {
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
        }
    }

    /**
     * Uploads the bitmap. With usedTexId == NO_TEXTURE a new texture is made; otherwise the
     * existing one, which must have the bitmap's size, is overwritten. The bitmap's first row
     * lands at t = 0. The bitmap is not recycled. Returns NO_TEXTURE for a missing bitmap.
     */
    public static int loadTexture(Bitmap bitmap, int usedTexId) {
        if (bitmap == null || bitmap.isRecycled()) {
            return NO_TEXTURE;
        }
        int[] textures = new int[1];
        if (usedTexId == NO_TEXTURE) {
            GLES20.glGenTextures(1, textures, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
            setTextureParams(GLES20.GL_TEXTURE_2D, GLES20.GL_CLAMP_TO_EDGE);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        } else {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, usedTexId);
            GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, bitmap);
            textures[0] = usedTexId;
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        return textures[0];
    }

    /**
     * Loads a filter image (LUT or overlay) by name into a new texture. Returns NO_TEXTURE when
     * the image cannot be found or decoded.
     */
    public static int loadTexture(Context context, String name) {
        Bitmap bitmap = loadFilterBitmap(context, name);
        if (bitmap == null) {
            Log.e(TAG, "loadTexture: no image for " + name);
            return NO_TEXTURE;
        }
        int textureId = loadTexture(bitmap, NO_TEXTURE);
        bitmap.recycle();
        return textureId;
    }

    /**
     * Loads an asset into a new texture that repeats beyond 0..1, for tiled backgrounds. Returns
     * NO_TEXTURE when the asset cannot be decoded.
     */
    public static int loadTextureRepart(Context context, String assetPath) {
        Bitmap bitmap = decodeAsset(context, assetPath);
        if (bitmap == null) {
            Log.e(TAG, "loadTextureRepart: no asset " + assetPath);
            return NO_TEXTURE;
        }
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
        setTextureParams(GLES20.GL_TEXTURE_2D, GLES20.GL_REPEAT);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        bitmap.recycle();
        return textures[0];
    }

    /**
     * Copies the lower-left width x height pixels of srcTextureId into dstTextureId through a
     * temporary framebuffer. The framebuffer binding is 0 afterwards.
     */
    public static void copyTexture(int srcTextureId, int dstTextureId, int width, int height) {
        int[] frameBuffers = new int[1];
        GLES20.glGenFramebuffers(1, frameBuffers, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, srcTextureId, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, dstTextureId);
        GLES20.glCopyTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, 0, 0, width, height);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glDeleteFramebuffers(1, frameBuffers, 0);
    }

    /**
     * Decodes a filter image by name: the downloaded copy under the resource folder first, then the
     * bundled asset "filter/name", then the asset at that path. Returns null when none decodes.
     */
    public static Bitmap loadFilterBitmap(Context context, String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        File file = ResManager.getInstance().filterPath(name);
        if (file.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
            if (bitmap != null) {
                return bitmap;
            }
        }
        Bitmap bitmap = decodeAsset(context, "filter/" + name);
        if (bitmap == null) {
            bitmap = decodeAsset(context, name);
        }
        return bitmap;
    }

    private static Bitmap decodeAsset(Context context, String path) {
        InputStream in = null;
        try {
            in = context.getAssets().open(path);
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    private static void setTextureParams(int target, int wrap) {
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, wrap);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, wrap);
    }

    private static void closeQuietly(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }
}
