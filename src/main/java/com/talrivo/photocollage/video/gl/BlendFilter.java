/*
 * Builds one GL program per instance, pairing a shared vertex shader with the fragment shader for
 * the chosen blend mode, and uses it to draw a full quad that combines a base texture with an
 * overlay texture at a given opacity. The constructor compiles the program and caches its
 * attribute and uniform locations. draw binds the base texture to unit 0 and the overlay to unit
 * 1, feeds the shared vertex buffers from GlUtil, draws, and then unbinds its state. release
 * deletes the program. Every call needs a current GL context, and draw is only meaningful between
 * construction and release.
 */
package com.talrivo.photocollage.video.gl;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.talrivo.photocollage.R;
import com.talrivo.photocollage.gpuimage.GlUtil;

public class BlendFilter {

    /**
     * Holds -1 whenever no program is held, so release can tell whether there is anything to
     * delete and a second release does nothing.
     */
    private int program = -1;

    /**
     * Locations are looked up once in the constructor, are valid only for this program, and lose
     * meaning once release deletes it.
     */
    private int positionLoc;
    private int texCoordLoc;
    private int overlayCoordLoc;
    private int textureLoc;
    private int overlayTextureLoc;
    private int opacityLoc;

    /**
     * Each mode except NORMAL has its own case below that picks a fragment shader; NORMAL has no
     * case and reaches the default branch.
     */
    public enum BlendMode {
        NORMAL,
        MULTIPLY,
        SCREEN,
        OVERLAY,
        DARKEN,
        LIGHTEN,
        COLORDODGE,
        COLORBURN,
        HARDLIGHT,
        DIFFERENCE,
        EXCLUSION,
        LINEARBURN,
        DARKERCOLOR,
        LINEARDODGE,
        LIGHTERCOLOR,
        SOFTLIGHT,
        VIVIDLIGHT,
        LINEARLIGHT,
        PINLIGHT,
        HARDMIX,
        SUBTRACT,
        DIVIDE,
        HUE,
        SATURATION,
        COLOR,
        LUMINOSITY
    }

    /**
     * Compiles shaders and queries locations right away, so it must run on a thread with a current
     * GL context.
     */
    public BlendFilter(BlendMode mode) {
        switch (mode) {
            case MULTIPLY:
                program = GlUtil.createProgram(GlUtil.getStringFromRaw(R.raw.blend_vs), GlUtil.getStringFromRaw(R.raw.blend_multiply_fs)); break;
            case SCREEN:
                program = GlUtil.createProgram(GlUtil.getStringFromRaw(R.raw.blend_vs), GlUtil.getStringFromRaw(R.raw.blend_screen_fs)); break;
            case OVERLAY:
                program = GlUtil.createProgram(GlUtil.getStringFromRaw(R.raw.blend_vs), GlUtil.getStringFromRaw(R.raw.blend_overlay_fs)); break;
            case DARKEN:
                program = GlUtil.createProgram(GlUtil.getStringFromRaw(R.raw.blend_vs), GlUtil.getStringFromRaw(R.raw.blend_darken_fs)); break;
            case LIGHTEN:
                program = GlUtil.createProgram(GlUtil.getStringFromRaw(R.raw.blend_vs), GlUtil.getStringFromRaw(R.raw.blend_lighten_fs)); break;
            case COLORDODGE:
                program = GlUtil.createProgram(GlUtil.getStringFromRaw(R.raw.blend_vs), GlUtil.getStringFromRaw(R.raw.blend_colordodge_fs)); break;
            case COLORBURN:
                program = GlUtil.createProgram(GlUtil.getStringFromRaw(R.raw.blend_vs), GlUtil.getStringFromRaw(R.raw.blend_colorburn_fs)); break;
            case HARDLIGHT:
                program = GlUtil.createProgram(GlUtil.getStringFromRaw(R.raw.blend_vs), GlUtil.getStringFromRaw(R.raw.blend_hardlight_fs)); break;
            case DIFFERENCE:
                program = GlUtil.createProgram(GlUtil.getStringFromRaw(R.raw.blend_vs), GlUtil.getStringFromRaw(R.raw.blend_difference_fs)); break;
            case EXCLUSION:
                program = GlUtil.createProgram(GlUtil.getStringFromRaw(R.raw.blend_vs), GlUtil.getStringFromRaw(R.raw.blend_exclusion_fs)); break;
            case LINEARBURN:
                program = GlUtil.createProgram(GlUtil.getStringFromRaw(R.raw.blend_vs), GlUtil.getStringFromRaw(R.raw.blend_linearburn_fs)); break;
            case DARKERCOLOR:
                program = GlUtil.createProgram(GlUtil.getStringFromRaw(R.raw.blend_vs), GlUtil.getStringFromRaw(R.raw.blend_darkercolor_fs)); break;
            case LINEARDODGE:
                program = GlUtil.createProgram(GlUtil.getStringFromRaw(R.raw.blend_vs), GlUtil.getStringFromRaw(R.raw.blend_lineardodge_fs)); break;
            case LIGHTERCOLOR:
                program = GlUtil.createProgram(GlUtil.getStringFromRaw(R.raw.blend_vs), GlUtil.getStringFromRaw(R.raw.blend_lightercolor_fs)); break;
            case SOFTLIGHT:
                program = GlUtil.createProgram(GlUtil.getStringFromRaw(R.raw.blend_vs), GlUtil.getStringFromRaw(R.raw.blend_softlight_fs)); break;
            case VIVIDLIGHT:
                program = GlUtil.createProgram(GlUtil.getStringFromRaw(R.raw.blend_vs), GlUtil.getStringFromRaw(R.raw.blend_vividlight_fs)); break;
            case LINEARLIGHT:
                program = GlUtil.createProgram(GlUtil.getStringFromRaw(R.raw.blend_vs), GlUtil.getStringFromRaw(R.raw.blend_linearlight_fs)); break;
            case PINLIGHT:
                program = GlUtil.createProgram(GlUtil.getStringFromRaw(R.raw.blend_vs), GlUtil.getStringFromRaw(R.raw.blend_pinlight_fs)); break;
            case HARDMIX:
                program = GlUtil.createProgram(GlUtil.getStringFromRaw(R.raw.blend_vs), GlUtil.getStringFromRaw(R.raw.blend_hardmix_fs)); break;
            case SUBTRACT:
                program = GlUtil.createProgram(GlUtil.getStringFromRaw(R.raw.blend_vs), GlUtil.getStringFromRaw(R.raw.blend_subtract_fs)); break;
            case DIVIDE:
                program = GlUtil.createProgram(GlUtil.getStringFromRaw(R.raw.blend_vs), GlUtil.getStringFromRaw(R.raw.blend_divide_fs)); break;
            case HUE:
                program = GlUtil.createProgram(GlUtil.getStringFromRaw(R.raw.blend_vs), GlUtil.getStringFromRaw(R.raw.blend_hue_fs)); break;
            case SATURATION:
                program = GlUtil.createProgram(GlUtil.getStringFromRaw(R.raw.blend_vs), GlUtil.getStringFromRaw(R.raw.blend_saturation_fs)); break;
            case COLOR:
                program = GlUtil.createProgram(GlUtil.getStringFromRaw(R.raw.blend_vs), GlUtil.getStringFromRaw(R.raw.blend_color_fs)); break;
            case LUMINOSITY:
                program = GlUtil.createProgram(GlUtil.getStringFromRaw(R.raw.blend_vs), GlUtil.getStringFromRaw(R.raw.blend_luminosity_fs)); break;
            // Reached by NORMAL and by any mode without its own case, so a mode added to the enum
            // without a case silently blends as normal.
            default:
                program = GlUtil.createProgram(GlUtil.getStringFromRaw(R.raw.blend_vs), GlUtil.getStringFromRaw(R.raw.blend_normal_fs)); break;
        }

        // These names must match the variables declared in the vertex and fragment shaders; a name
        // the shader does not declare or use returns -1 from the lookup.
        positionLoc = GLES20.glGetAttribLocation(program, "position");
        texCoordLoc = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");
        overlayCoordLoc = GLES20.glGetAttribLocation(program, "inputTextureCoordinate2");
        textureLoc = GLES20.glGetUniformLocation(program, "inputImageTexture");
        overlayTextureLoc = GLES20.glGetUniformLocation(program, "inputImageTexture2");
        opacityLoc = GLES20.glGetUniformLocation(program, "opacity");
    }

    /**
     * Blends the overlay texture onto the base texture with the given opacity.
     */
    public void draw(int texId, int overlayId, float opacity) {
        GLES20.glUseProgram(program);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texId);
        // The sampler uniform takes the texture unit index, 0, not the texture id.
        GLES20.glUniform1i(textureLoc, 0);

        // Unit 1 stays the active unit after this call, so the unbinding at the end of draw acts
        // on unit 1.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, overlayId);
        GLES20.glUniform1i(overlayTextureLoc, 1);

        GLES20.glEnableVertexAttribArray(positionLoc);
        // Each vertex is two floats, so the stride is 8 bytes (2 × 4); the four vertices read here
        // make up the quad.
        GLES20.glVertexAttribPointer(positionLoc, 2, GLES20.GL_FLOAT, false, 8, GlUtil.positions);
        GLES20.glEnableVertexAttribArray(texCoordLoc);
        GLES20.glVertexAttribPointer(texCoordLoc, 2, GLES20.GL_FLOAT, false, 8, GlUtil.coords);

        // The overlay reads the same coordinate buffer as the base, so both textures are mapped
        // over the quad identically, pixel for pixel.
        GLES20.glEnableVertexAttribArray(overlayCoordLoc);
        GLES20.glVertexAttribPointer(overlayCoordLoc, 2, GLES20.GL_FLOAT, false, 8, GlUtil.coords);
        // Opacity is passed through unchanged; any clamping or meaning of its range is left to the
        // fragment shader.
        GLES20.glUniform1f(opacityLoc, opacity);
        // Four vertices as a triangle strip form two triangles covering the quad, drawn into
        // whatever framebuffer and viewport are bound.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        // Disabling the arrays keeps later draws with other programs from reading these attribute
        // slots.
        GLES20.glDisableVertexAttribArray(positionLoc);
        GLES20.glDisableVertexAttribArray(texCoordLoc);
        GLES20.glDisableVertexAttribArray(overlayCoordLoc);
        // The active unit is still 1, so these calls unbind only unit 1; unit 0 keeps texId bound.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glUseProgram(0);
    }

    /**
     * Deletes the program and resets the marker, so calling it again does nothing; it needs the
     * same GL context the program was made in.
     */
    public void release() {
        if (program != -1) {
            GLES20.glDeleteProgram(program);
            program = -1;
        }
    }
}
