package com.talrivo.photocollage.video.gl;

import android.content.Context;
import android.opengl.GLES20;

import com.talrivo.photocollage.R;
import com.talrivo.photocollage.gpuimage.GlUtil;
import com.talrivo.photocollage.gpuimage.OpenGlUtils;
import com.talrivo.photocollage.util.ColorLutUtil;

import java.nio.FloatBuffer;

/**
 * The LUT pass: clears the target to the background colour, then draws a 2D texture through a
 * 512x512 colour lookup table (8x8 tiles of 64x64) mixed with the original by intensity. Uses
 * normal_vs and lookup_fs. A GL context must be current on the calling thread.
 */
public class GLRenderer {
    private int program = -1;
    private int positionLoc;
    private int texCoordLoc;
    private int texMatrixLoc;
    private int vertexMatrixLoc;
    private int textureLoc;
    private int lutTextureLoc;
    private int intensityLoc;
    /**
     * Background red, green and blue in 0..1. Alpha is always 1.
     */
    private float[] color = {0f, 0f, 0f};

    public GLRenderer(Context context) {
        program = OpenGlUtils.loadProgram(GlUtil.getStringFromRaw(context, R.raw.normal_vs), GlUtil.getStringFromRaw(context, R.raw.lookup_fs));
        positionLoc = GLES20.glGetAttribLocation(program, "position");
        texCoordLoc = GLES20.glGetAttribLocation(program, "texCoord");
        texMatrixLoc = GLES20.glGetUniformLocation(program, "texMatrix");
        vertexMatrixLoc = GLES20.glGetUniformLocation(program, "vertexMatrix");
        textureLoc = GLES20.glGetUniformLocation(program, "texture");
        lutTextureLoc = GLES20.glGetUniformLocation(program, "lutTexture");
        intensityLoc = GLES20.glGetUniformLocation(program, "intensity");
    }

    /**
     * The alpha byte is ignored, so 0xFFFFFF and Color.WHITE both give opaque white.
     */
    public void setColor(int color) {
        this.color = ColorLutUtil.hexColorToFloatColor(color);
    }

    /**
     * @param cubeBuffer    vertex positions, or null for the full quad
     * @param textureBuffer texture coordinates, or null for the full texture
     * @param vertexMatrix  placement of the quad, or null for identity
     * @param lutTextureId  the lookup table, or -1 to draw the texture unchanged
     * @param intensity     0 keeps the original colours, 1 gives the full LUT colours
     */
    public void draw(FloatBuffer cubeBuffer, FloatBuffer textureBuffer, float[] vertexMatrix, int textureId, int lutTextureId, float intensity) {
        if (cubeBuffer == null) {
            cubeBuffer = GlUtil.positions;
        }
        if (textureBuffer == null) {
            textureBuffer = GlUtil.coords;
        }
        if (vertexMatrix == null) {
            vertexMatrix = GlUtil.IDENTITY_MATRIX;
        }
        GLES20.glClearColor(color[0], color[1], color[2], 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(textureLoc, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, lutTextureId == GlUtil.NO_TEXTURE ? 0 : lutTextureId);
        GLES20.glUniform1i(lutTextureLoc, 1);
        // Without a table the mix weight is 0, so the unbound sampler never shows.
        GLES20.glUniform1f(intensityLoc, lutTextureId == GlUtil.NO_TEXTURE ? 0.0f : intensity);
        GLES20.glUniformMatrix4fv(texMatrixLoc, 1, false, GlUtil.IDENTITY_MATRIX, 0);
        GLES20.glUniformMatrix4fv(vertexMatrixLoc, 1, false, vertexMatrix, 0);

        GLES20.glEnableVertexAttribArray(positionLoc);
        GLES20.glVertexAttribPointer(positionLoc, 2, GLES20.GL_FLOAT, false, 8, cubeBuffer);
        GLES20.glEnableVertexAttribArray(texCoordLoc);
        GLES20.glVertexAttribPointer(texCoordLoc, 2, GLES20.GL_FLOAT, false, 8, textureBuffer);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(positionLoc);
        GLES20.glDisableVertexAttribArray(texCoordLoc);

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glUseProgram(0);
    }

    public void release() {
        if (program != -1) {
            GLES20.glDeleteProgram(program);
            program = -1;
        }
    }
}
