/*
 * Draws a full quad that samples two textures at once: an external OES texture on unit 0 and a 2D
 * overlay texture on unit 1, which the overlay_fs shader combines. The constructor builds the
 * program and looks up its locations. draw renders one quad while a GL context is current, and
 * release deletes the program once.
 */
package com.talrivo.photocollage.video.gl;

import android.content.Context;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.talrivo.photocollage.R;
import com.talrivo.photocollage.gpuimage.GlUtil;
import com.talrivo.photocollage.gpuimage.OpenGlUtils;

public class OverlayFilter {
    private int program = -1;
    private int positionLoc;
    private int texCoordLoc;
    private int textureLoc;
    private int overlayTextureLoc;

    public OverlayFilter(Context context){
        program = OpenGlUtils.loadProgram(GlUtil.getStringFromRaw(context,R.raw.overlay_vs1),GlUtil.getStringFromRaw(context, R.raw.overlay_fs));
        positionLoc = GLES20.glGetAttribLocation(program,"position");
        texCoordLoc = GLES20.glGetAttribLocation(program,"texCoord");
        textureLoc = GLES20.glGetUniformLocation(program,"texture");
        overlayTextureLoc = GLES20.glGetUniformLocation(program,"overlayTexture");
    }
    /**
     * Sampler uniforms take texture unit indices, not texture names, so texture is read from unit
     * 0 and overlayTexture from unit 1.
     */
    public void draw(int texture,int overlayTexture) {
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture);
        GLES20.glUniform1i(textureLoc,0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, overlayTexture);
        GLES20.glUniform1i(overlayTextureLoc, 1);
        GLES20.glEnableVertexAttribArray(positionLoc);
        GLES20.glVertexAttribPointer(positionLoc, 2, GLES20.GL_FLOAT, false, 8, GlUtil.positions);
        GLES20.glEnableVertexAttribArray(texCoordLoc);
        GLES20.glVertexAttribPointer(texCoordLoc, 2, GLES20.GL_FLOAT, false, 8, GlUtil.coords);
        // Four vertices drawn as a triangle strip form the two triangles of a quad; a stride of 8
        // is two 4-byte floats per vertex.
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
