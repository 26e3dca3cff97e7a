/*
 * Draws one textured quad from an external OES texture into the current framebuffer, scaling the
 * colour already there by the alpha the shader outputs. The constructor compiles the shader pair
 * and caches attribute and uniform locations. The shorter draw overloads fill in the identity
 * matrix and pass on to the four-argument draw, which does all the GL work. Every call needs a GL
 * context current on the calling thread, and release comes last.
 */
package com.talrivo.photocollage.video.gl;

import android.content.Context;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.talrivo.photocollage.R;
import com.talrivo.photocollage.gpuimage.GlUtil;
import com.talrivo.photocollage.gpuimage.OpenGlUtils;

public class GLRenderer1 {

    /**
     * Identity matrix shared by all instances and set once in the static block; it is used when a
     * caller gives no texture or vertex transform.
     */
    private static float []  normalMatrix = new float[16];
    private int vertexMatrixLoc;
    private int yuvTextureLoc;
    private int texMatrixLoc;
    private int texCoordLoc;
    private int positionLoc;

    static {
        Matrix.setIdentityM(normalMatrix,0);
    }

    /**
     * -1 marks "no program", so the delete in release runs only once.
     */
    private int program = -1;
    private boolean enableBlend;

    public GLRenderer1(Context context){
        program = OpenGlUtils.loadProgram(GlUtil.getStringFromRaw(context,R.raw.normal_vs),GlUtil.getStringFromRaw(context, R.raw.normal_egl_fs));
        positionLoc = GLES20.glGetAttribLocation(program,"position");
        texCoordLoc = GLES20.glGetAttribLocation(program,"texCoord");
        texMatrixLoc = GLES20.glGetUniformLocation(program,"texMatrix");
        vertexMatrixLoc = GLES20.glGetUniformLocation(program,"vertexMatrix");
        yuvTextureLoc = GLES20.glGetUniformLocation(program,"texture");
    }
    public void draw(int texture,boolean flip) {
        draw(normalMatrix,normalMatrix,texture,flip);
    }
    public void draw(float[] texMatrix, int texture) {
        draw(texMatrix,normalMatrix,texture,enableBlend);
    }

    /**
     * Binds the texture on unit 0, uploads both matrices, and draws GlUtil.positions with
     * GlUtil.coords. Afterwards it resets the program, attributes, blending and the texture
     * binding, so the next filter starts from default state.
     */
    public void draw(float[] texMatrix,float[] modelViewProjectionMatrix, int yuvTexture,boolean flip) {
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, yuvTexture);
        GLES20.glUniformMatrix4fv(texMatrixLoc, 1, false, texMatrix, 0);
        GLES20.glUniformMatrix4fv(vertexMatrixLoc, 1, false, modelViewProjectionMatrix, 0);
        GLES20.glUniform1i(yuvTextureLoc, 0);
        GLES20.glEnableVertexAttribArray(positionLoc);
        // A stride of 8 bytes is two floats of 4 bytes each, which matches the size argument of 2.
        GLES20.glVertexAttribPointer(positionLoc, 2, GLES20.GL_FLOAT, false, 8, GlUtil.positions);
        GLES20.glEnableVertexAttribArray(texCoordLoc);
        GLES20.glVertexAttribPointer(texCoordLoc, 2, GLES20.GL_FLOAT, false, 8, GlUtil.coords);
        // The source factor is zero and the destination factor is source alpha, so the result is
        // dst times alpha. A fragment with alpha 0.5 halves the existing colour and adds none of
        // its own.
        GLES20.glBlendFunc(GLES20.GL_ZERO, GLES20.GL_SRC_ALPHA);
        GLES20.glBlendEquation(GLES20.GL_FUNC_ADD);
        GLES20.glEnable(GLES20.GL_BLEND);
        // Four vertices drawn as a triangle strip make the two triangles of a quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisable(GLES20.GL_BLEND);
        GLES20.glDisableVertexAttribArray(positionLoc);
        GLES20.glDisableVertexAttribArray(texCoordLoc);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        GLES20.glUseProgram(0);
    }

    public void release() {
        if (this.program != -1) {
            GLES20.glDeleteProgram(this.program);
            this.program = -1;
        }
    }
}
