package com.talrivo.photocollage.gpuimage;

import android.opengl.GLES20;
import android.util.Log;

/**
 * Compiles and links GLSL programs. Every method needs a current GL context on the calling thread.
 */
public class OpenGlUtils {
    private static final String TAG = "OpenGlUtils";

    /**
     * Returns the program id, or 0 when a shader does not compile or the program does not link.
     * The shaders are deleted once linked, because the program keeps what it needs.
     */
    public static int loadProgram(String vertexSource, String fragmentSource) {
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        if (vertexShader == 0) {
            return 0;
        }
        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        if (fragmentShader == 0) {
            GLES20.glDeleteShader(vertexShader);
            return 0;
        }
        int program = GLES20.glCreateProgram();
        if (program == 0) {
            Log.e(TAG, "loadProgram: glCreateProgram failed");
        } else {
            GLES20.glAttachShader(program, vertexShader);
            GLES20.glAttachShader(program, fragmentShader);
            GLES20.glLinkProgram(program);
            int[] linkStatus = new int[1];
            GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
            if (linkStatus[0] != GLES20.GL_TRUE) {
                Log.e(TAG, "loadProgram: link failed: " + GLES20.glGetProgramInfoLog(program));
                GLES20.glDeleteProgram(program);
                program = 0;
            }
        }
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        return program;
    }

    /**
     * Returns the shader id, or 0 when the source is missing or does not compile.
     */
    public static int loadShader(int type, String source) {
        if (source == null) {
            Log.e(TAG, "loadShader: no source for shader type " + type);
            return 0;
        }
        int shader = GLES20.glCreateShader(type);
        if (shader == 0) {
            Log.e(TAG, "loadShader: glCreateShader failed");
            return 0;
        }
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] == 0) {
            Log.e(TAG, "loadShader: compile failed: " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }
}
