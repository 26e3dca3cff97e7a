/*
 * Wraps a GLES 2.0 program that draws a four-vertex triangle strip sampling two textures. Its
 * inputs are uniforms for a reference point, two points, a radius, a ratio and a mode flag, and
 * the fragment shader is read from a raw resource. The constructor compiles the program and looks
 * up every location, so it needs a current GL context on the calling thread. The setters only
 * store values, and draw uploads them on each call. release deletes the program.
 */
package com.talrivo.photocollage.grabcut;

import android.opengl.GLES20;

import com.prilaren.utils.SharedContext;
import com.talrivo.photocollage.R;
import com.talrivo.photocollage.gpuimage.GlUtil;
import com.talrivo.photocollage.gpuimage.OpenGlUtils;

public class EdgeEraser {
    /**
     * -1 marks a program that is not yet created or already released.
     */
    private int program = -1;
    private int positionLoc;
    private int texCoordLoc;
    private int textureLoc;
    private int texture2Loc;
    private int referPointLoc;
    private int point1Loc;
    private int point2Loc;
    private int radiusLoc;
    private int ratioLoc;
    private int eraseModeLoc;
    private float radius;
    private float ratio;
    private boolean eraseMode;

    /**
     * Passes the vertex position through unchanged and forwards texCoord.xy to the fragment
     * shader.
     */
    private static String VERT = "attribute vec4 position;\n" +
            "attribute vec4 texCoord;\n" +
            "\n" +
            "varying vec2 textureCoordinate;\n" +
            "\n" +
            "void main() {\n" +
            "    gl_Position = position;\n" +
            "    textureCoordinate = texCoord.xy;\n" +
            "}" ;

    public EdgeEraser() {
        program = OpenGlUtils.loadProgram(VERT, GlUtil.getStringFromRaw(SharedContext.context, R.raw.edge_eraser_fs));
        positionLoc = GLES20.glGetAttribLocation(program, "position");
        texCoordLoc = GLES20.glGetAttribLocation(program, "texCoord");
        textureLoc = GLES20.glGetUniformLocation(program, "inputImageTexture");
        texture2Loc = GLES20.glGetUniformLocation(program, "inputImageTexture2");
        referPointLoc = GLES20.glGetUniformLocation(program, "referPoint");
        point1Loc = GLES20.glGetUniformLocation(program, "point1");
        point2Loc = GLES20.glGetUniformLocation(program, "point2");
        radiusLoc = GLES20.glGetUniformLocation(program, "radius");
        ratioLoc = GLES20.glGetUniformLocation(program, "ratio");
        eraseModeLoc = GLES20.glGetUniformLocation(program, "eraseMode");
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    public void setEraseMode(boolean eraseMode) {
        this.eraseMode = eraseMode;
    }

    public void draw(int textureId, int texture2Id, float[] referPoint, float[] point1, float[] point2) {
        // The target starts as transparent black before the quad is drawn.
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        GLES20.glUseProgram(program);

        // The first texture goes on unit 0 and the second on unit 1, matching the sampler values
        // set right after each bind.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(textureLoc, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture2Id);
        GLES20.glUniform1i(texture2Loc, 1);
        // Each point array needs at least two elements; only indices 0 and 1 are read.
        GLES20.glUniform2f(referPointLoc, referPoint[0], referPoint[1]);
        GLES20.glUniform2f(point1Loc, point1[0], point1[1]);
        GLES20.glUniform2f(point2Loc, point2[0], point2[1]);
        GLES20.glUniform1f(radiusLoc, radius);
        GLES20.glUniform1f(ratioLoc, ratio);
        // The flag is sent as 1 or 0 through glUniform1i.
        GLES20.glUniform1i(eraseModeLoc, eraseMode ? 1 : 0);

        GLES20.glEnableVertexAttribArray(positionLoc);
        // A stride of 8 bytes is two floats per vertex, matching the four vertices drawn below.
        GLES20.glVertexAttribPointer(positionLoc,2,GLES20.GL_FLOAT,false,8,
                GlUtil.positions);
        GLES20.glEnableVertexAttribArray(texCoordLoc);
        GLES20.glVertexAttribPointer(texCoordLoc,2,GLES20.GL_FLOAT,false,8,
                GlUtil.coords);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        // Unbinds both units and leaves unit 0 active with no program in use, so later GL code
        // starts from that state.
        GLES20.glDisableVertexAttribArray(positionLoc);
        GLES20.glDisableVertexAttribArray(texCoordLoc);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glUseProgram(0);
    }

    public void release() {
        // The guard makes repeated release calls do nothing after the first.
        if (program != -1) {
            GLES20.glDeleteProgram(program);
            program = -1;
        }
    }
}
