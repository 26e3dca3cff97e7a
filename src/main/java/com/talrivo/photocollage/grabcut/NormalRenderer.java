/*
 * Draws a texture onto a four-vertex triangle strip with a shader program whose vertex shader
 * comes from a raw resource and whose fragment shader copies the sampled texel unchanged. The
 * constructor builds the program, looks up its attribute and uniform locations and sets the blend
 * function on the current context, so it has to run on a thread with a current GL context. drawBg
 * uses identity matrices and the caller's texture coordinates, while draw uses the caller's vertex
 * matrix and can blend. release deletes the program and sets it to -1, after which both draw
 * methods return at once.
 */
package com.talrivo.photocollage.grabcut;

import android.opengl.GLES20;

import com.prilaren.utils.SharedContext;
import com.talrivo.photocollage.R;
import com.talrivo.photocollage.gpuimage.GlUtil;
import com.talrivo.photocollage.gpuimage.OpenGlUtils;

import java.nio.FloatBuffer;

public class NormalRenderer {
    private static String FRAG =
            "precision mediump float;\n" +
                    "\n" +
                    "varying vec2 outTexCoord;\n" +
                    "\n" +
                    "uniform sampler2D texture;\n" +
                    "\n" +
                    "void main() {\n" +
                    "    gl_FragColor = texture2D(texture, outTexCoord);\n" +
                    "}";

    /**
     * Shader locations looked up once in the constructor and reused on every draw call.
     */
    private int positionLoc, texCoordLoc, textureLoc, texMatrixLoc, vertexMatrixLoc;

    /**
     * Program handle, or -1 once release has run; both draw methods check it first.
     */
    private int program;

    private boolean enableBlend = true;

    public NormalRenderer() {
        // The blend function is global GL state and is set only here, while GL_BLEND itself is
        // switched on only inside draw. With these factors the result is src + dst·(1 − srcAlpha):
        // a source alpha of 0.25 keeps 75% of what is already drawn.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        GLES20.glBlendEquation(GLES20.GL_FUNC_ADD);

        String vert = GlUtil.getStringFromRaw(SharedContext.context, R.raw.normal_vs);
        program = OpenGlUtils.loadProgram(vert, FRAG);

        positionLoc = GLES20.glGetAttribLocation(program, "position");
        texCoordLoc = GLES20.glGetAttribLocation(program, "texCoord");
        texMatrixLoc = GLES20.glGetUniformLocation(program, "texMatrix");
        textureLoc = GLES20.glGetUniformLocation(program, "texture");
        vertexMatrixLoc = GLES20.glGetUniformLocation(program, "vertexMatrix");
    }

    public void setEnableBlend(boolean enableBlend) {
        this.enableBlend = enableBlend;
    }

    public void drawBg(int textureId, FloatBuffer textureBuffer) {
        if (program == -1) {
            return;
        }

        GLES20.glUseProgram(program);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        // The sampler uniform is set to unit 0 to match the texture bound on GL_TEXTURE0 just
        // above.
        GLES20.glUniform1i(textureLoc, 0);

        GLES20.glUniformMatrix4fv(texMatrixLoc, 1, false, GlUtil.IDENTITY_MATRIX, 0);
        GLES20.glUniformMatrix4fv(vertexMatrixLoc, 1, false, GlUtil.IDENTITY_MATRIX, 0);

        GLES20.glEnableVertexAttribArray(positionLoc);
        // The stride of 8 bytes is two 4-byte floats per vertex, for both positions and texture
        // coordinates.
        GLES20.glVertexAttribPointer(positionLoc, 2, GLES20.GL_FLOAT, false, 8, GlUtil.positions);

        GLES20.glEnableVertexAttribArray(texCoordLoc);
        GLES20.glVertexAttribPointer(texCoordLoc, 2, GLES20.GL_FLOAT, false, 8, textureBuffer);

        // Four vertices in a strip make two triangles that cover the quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        GLES20.glDisableVertexAttribArray(positionLoc);
        GLES20.glDisableVertexAttribArray(texCoordLoc);

        // Unbinds the texture and program so later GL code does not pick them up by accident.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glUseProgram(0);
    }

    public void draw(int texture, float[] matrix) {
        if (program == -1) {
            return;
        }
        if(matrix == null) {
            // A null matrix falls back to identity, which draws the quad in place.
            matrix = GlUtil.IDENTITY_MATRIX;
        }

        GLES20.glUseProgram(program);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glUniform1i(textureLoc, 0);

        GLES20.glUniformMatrix4fv(texMatrixLoc, 1, false, GlUtil.IDENTITY_MATRIX, 0);
        GLES20.glUniformMatrix4fv(vertexMatrixLoc, 1, false, matrix, 0);

        GLES20.glEnableVertexAttribArray(positionLoc);
        GLES20.glVertexAttribPointer(positionLoc, 2, GLES20.GL_FLOAT, false, 8, GlUtil.positions);

        GLES20.glEnableVertexAttribArray(texCoordLoc);
        GLES20.glVertexAttribPointer(texCoordLoc, 2, GLES20.GL_FLOAT, false, 8, GlUtil.coords2);

        // The blend function set in the constructor takes effect only when this flag is true.
        if (enableBlend) {
            GLES20.glEnable(GLES20.GL_BLEND);
        }
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // Blending is turned off after every draw, so later drawing starts with it disabled
        // whatever the flag was.
        GLES20.glDisable(GLES20.GL_BLEND);

        GLES20.glDisableVertexAttribArray(positionLoc);
        GLES20.glDisableVertexAttribArray(texCoordLoc);

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glUseProgram(0);
    }

    public void release() {
        // The -1 sentinel makes a second release a no-op.
        if (program != -1) {
            GLES20.glDeleteProgram(program);
            program = -1;
        }
    }
}
