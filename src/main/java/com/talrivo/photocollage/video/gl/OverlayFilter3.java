/*
 * Draws a quad from a 2D texture on unit 0, optionally mixed with a 2D overlay on unit 1 at a
 * given intensity through the overlay_fs3 shader. draw tells the shader whether an overlay is
 * present through the enableOverlay uniform, so one program serves frames with and without an
 * overlay. Creating, drawing and releasing all need a current GL context.
 */
package com.talrivo.photocollage.video.gl;

import android.content.Context;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.talrivo.photocollage.R;
import com.talrivo.photocollage.gpuimage.GlUtil;
import com.talrivo.photocollage.gpuimage.OpenGlUtils;

public class OverlayFilter3 {
    private int program = -1;
    private int positionLoc;
    private int texCoordLoc;
    private int textureLoc;
    private int overlayTextureLoc;
    private int enableOverlayLoc;
    private int intensityLocation;

    public OverlayFilter3(Context context){
        program = OpenGlUtils.loadProgram(GlUtil.getStringFromRaw(context, R.raw.overlay_vs),GlUtil.getStringFromRaw(context, R.raw.overlay_fs3));
        positionLoc = GLES20.glGetAttribLocation(program,"position");
        texCoordLoc = GLES20.glGetAttribLocation(program,"texCoord");
        textureLoc = GLES20.glGetUniformLocation(program,"texture");
        overlayTextureLoc = GLES20.glGetUniformLocation(program,"overlayTexture");
        enableOverlayLoc = GLES20.glGetUniformLocation(program,"enableOverlay");
        intensityLocation = GLES20.glGetUniformLocation(program,"intensity");
    }
    /**
     * An overlayTexture of 0 or less counts as no overlay. For example, draw(tex, 0, 0.8f) sets
     * enableOverlay to 0, binds nothing on unit 1 and leaves intensity at its last uploaded value,
     * since uniform values persist in a program between draws.
     */
    public void draw(int texture,int overlayTexture,float intensity) {
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glUniform1i(textureLoc,0);
        if (overlayTexture > 0)
        {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, overlayTexture);
            GLES20.glUniform1i(enableOverlayLoc, 1);
            GLES20.glUniform1f(intensityLocation, intensity);
        } else {
            GLES20.glUniform1i(enableOverlayLoc, 0);
        }
        // Set on both paths, so the sampler always points at unit 1.
        GLES20.glUniform1i(overlayTextureLoc, 1);
        GLES20.glEnableVertexAttribArray(positionLoc);
        GLES20.glVertexAttribPointer(positionLoc, 2, GLES20.GL_FLOAT, false, 8, GlUtil.positions);
        GLES20.glEnableVertexAttribArray(texCoordLoc);
        GLES20.glVertexAttribPointer(texCoordLoc, 2, GLES20.GL_FLOAT, false, 8, GlUtil.coords);
        // Four vertices drawn as a triangle strip form a quad; a stride of 8 is two 4-byte floats
        // per vertex.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(positionLoc);
        GLES20.glDisableVertexAttribArray(texCoordLoc);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glUseProgram(0);

    }
    /**
     * Resetting to -1 makes a second call do nothing.
     */
    public void release() {
        if (this.program != -1) {
            GLES20.glDeleteProgram(this.program);
            this.program = -1;
        }
    }
}
