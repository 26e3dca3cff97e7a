package com.talrivo.photocollage.video.gl;

import android.content.Context;
import android.opengl.GLES20;

import com.talrivo.photocollage.R;
import com.talrivo.photocollage.gpuimage.GlUtil;
import com.talrivo.photocollage.gpuimage.OpenGlUtils;

/**
 * Draws a 2D texture as a full quad through format_vs and format2_fs. It overwrites the target
 * pixels with no blending. A null matrix means identity.
 */
public class FormatFilter2 {
    private int positionLoc;
    private int program = -1;
    private int texCoordLoc;
    private int texMatrixLoc;
    private int textureLoc;
    private int vertexMatrixLoc;

    /**
     * Compiles the shaders and looks up locations, so it needs a current GL context on the calling
     * thread.
     */
    public FormatFilter2(Context context) {
        this.program = OpenGlUtils.loadProgram(GlUtil.getStringFromRaw(context, R.raw.format_vs), GlUtil.getStringFromRaw(context, R.raw.format2_fs));
        this.positionLoc = GLES20.glGetAttribLocation(this.program, "position");
        this.texCoordLoc = GLES20.glGetAttribLocation(this.program, "texCoord");
        this.texMatrixLoc = GLES20.glGetUniformLocation(this.program, "texMatrix");
        this.vertexMatrixLoc = GLES20.glGetUniformLocation(this.program, "vertexMatrix");
        this.textureLoc = GLES20.glGetUniformLocation(this.program, "texture");
    }

    public void draw(float[] texMatrix, float[] vertexMatrix, int texName) {
        if (texMatrix == null) {
            texMatrix = GlUtil.IDENTITY_MATRIX;
        }
        if (vertexMatrix == null) {
            vertexMatrix = GlUtil.IDENTITY_MATRIX;
        }
        GLES20.glUseProgram(this.program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texName);
        GLES20.glUniform1i(this.textureLoc, 0);
        GLES20.glUniformMatrix4fv(this.texMatrixLoc, 1, false, texMatrix, 0);
        GLES20.glUniformMatrix4fv(this.vertexMatrixLoc, 1, false, vertexMatrix, 0);
        GLES20.glEnableVertexAttribArray(this.positionLoc);
        GLES20.glVertexAttribPointer(this.positionLoc, 2, GLES20.GL_FLOAT, false, 8, GlUtil.positions);
        GLES20.glEnableVertexAttribArray(this.texCoordLoc);
        GLES20.glVertexAttribPointer(this.texCoordLoc, 2, GLES20.GL_FLOAT, false, 8, GlUtil.coords);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(this.positionLoc);
        GLES20.glDisableVertexAttribArray(this.texCoordLoc);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glUseProgram(0);
    }

    public void release() {
        if (this.program != -1) {
            GLES20.glDeleteProgram(this.program);
            this.program = -1;
        }
    }
}
