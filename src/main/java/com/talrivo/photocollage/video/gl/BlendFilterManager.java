/*
 * Keeps one shared holder of BlendFilter objects, one per BlendMode, so callers reuse a filter
 * instead of building a new one for each draw. Callers reach the holder through getInstance. They
 * may fill every slot up front with init, fetch the filter for a mode with getBlendFilter, and
 * free them all with release. The twenty-six fields are the only state, and each is either null or
 * the filter built for its own mode. init and getBlendFilter both build on demand, so calling init
 * first is optional. After release every slot is null again, and the next request builds a fresh
 * filter.
 */
package com.talrivo.photocollage.video.gl;

import com.talrivo.photocollage.video.gl.BlendFilter.BlendMode;

public class BlendFilterManager {
    private static final String TAG = "BlendFilterManager";
    /**
     * Assigned only inside getInstance and never cleared in this class, so once built the same
     * manager, and the filter slots it holds, stays for the rest of the process.
     */
    private static BlendFilterManager instance;
    /**
     * One slot per BlendMode value handled below, where null means not yet built or already
     * released. Each slot only ever holds a filter constructed with its own mode, which lets
     * getBlendFilter return a slot without checking the filter's mode.
     */
    private BlendFilter normalBlendFilter;
    private BlendFilter multiplyBlendFilter;
    private BlendFilter screenBlendFilter;
    private BlendFilter overlayBlendFilter;
    private BlendFilter darkenBlendFilter;
    private BlendFilter lightenBlendFilter;
    private BlendFilter colordodgeBlendFilter;
    private BlendFilter colorburnBlendFilter;
    private BlendFilter hardlightBlendFilter;
    private BlendFilter differenceBlendFilter;
    private BlendFilter exclusionBlendFilter;
    private BlendFilter linearburnBlendFilter;
    private BlendFilter darkercolorBlendFilter;
    private BlendFilter lineardodgeBlendFilter;
    private BlendFilter lightercolorBlendFilter;
    private BlendFilter softlightBlendFilter;
    private BlendFilter vividlightBlendFilter;
    private BlendFilter linearlightBlendFilter;
    private BlendFilter pinlightBlendFilter;
    private BlendFilter hardmixBlendFilter;
    private BlendFilter subtractBlendFilter;
    private BlendFilter divideBlendFilter;
    private BlendFilter hueBlendFilter;
    private BlendFilter saturationBlendFilter;
    private BlendFilter colorBlendFilter;
    private BlendFilter luminosityBlendFilter;

    /**
     * Double-checked: the outer null test skips the lock on every call after the first. The inner
     * test, made under the class lock, stops two threads that both saw null from each building a
     * manager; the second thread to enter finds instance set and returns that one.
     */
    public static BlendFilterManager getInstance() {
        if (instance == null) {
            synchronized (BlendFilterManager.class) {
                if (instance == null) {
                    instance = new BlendFilterManager();
                }
            }
        }
        return instance;
    }

    /**
     * Builds every missing filter in one pass so that later getBlendFilter calls find them ready.
     * Slots that are already filled are left as they are, so calling init twice, or after some
     * getBlendFilter calls, creates no duplicates. After release, a call here rebuilds all
     * twenty-six.
     */
    public void init() {
        if (this.normalBlendFilter == null) {
            this.normalBlendFilter = new BlendFilter(BlendMode.NORMAL);
        }
        if (this.multiplyBlendFilter == null) {
            this.multiplyBlendFilter = new BlendFilter(BlendMode.MULTIPLY);
        }
        if (this.screenBlendFilter == null) {
            this.screenBlendFilter = new BlendFilter(BlendMode.SCREEN);
        }
        if (this.overlayBlendFilter == null) {
            this.overlayBlendFilter = new BlendFilter(BlendMode.OVERLAY);
        }
        if (this.darkenBlendFilter == null) {
            this.darkenBlendFilter = new BlendFilter(BlendMode.DARKEN);
        }
        if (this.lightenBlendFilter == null) {
            this.lightenBlendFilter = new BlendFilter(BlendMode.LIGHTEN);
        }
        if (this.colordodgeBlendFilter == null) {
            this.colordodgeBlendFilter = new BlendFilter(BlendMode.COLORDODGE);
        }
        if (this.colorburnBlendFilter == null) {
            this.colorburnBlendFilter = new BlendFilter(BlendMode.COLORBURN);
        }
        if (this.hardlightBlendFilter == null) {
            this.hardlightBlendFilter = new BlendFilter(BlendMode.HARDLIGHT);
        }
        if (this.differenceBlendFilter == null) {
            this.differenceBlendFilter = new BlendFilter(BlendMode.DIFFERENCE);
        }
        if (this.exclusionBlendFilter == null) {
            this.exclusionBlendFilter = new BlendFilter(BlendMode.EXCLUSION);
        }
        if (this.linearburnBlendFilter == null) {
            this.linearburnBlendFilter = new BlendFilter(BlendMode.LINEARBURN);
        }
        // Every mode is built here whether or not it will be requested; calling getBlendFilter
        // alone builds only the modes that are actually asked for.
        if (this.darkercolorBlendFilter == null) {
            this.darkercolorBlendFilter = new BlendFilter(BlendMode.DARKERCOLOR);
        }
        if (this.lineardodgeBlendFilter == null) {
            this.lineardodgeBlendFilter = new BlendFilter(BlendMode.LINEARDODGE);
        }
        if (this.lightercolorBlendFilter == null) {
            this.lightercolorBlendFilter = new BlendFilter(BlendMode.LIGHTERCOLOR);
        }
        if (this.softlightBlendFilter == null) {
            this.softlightBlendFilter = new BlendFilter(BlendMode.SOFTLIGHT);
        }
        if (this.vividlightBlendFilter == null) {
            this.vividlightBlendFilter = new BlendFilter(BlendMode.VIVIDLIGHT);
        }
        if (this.linearlightBlendFilter == null) {
            this.linearlightBlendFilter = new BlendFilter(BlendMode.LINEARLIGHT);
        }
        if (this.pinlightBlendFilter == null) {
            this.pinlightBlendFilter = new BlendFilter(BlendMode.PINLIGHT);
        }
        if (this.hardmixBlendFilter == null) {
            this.hardmixBlendFilter = new BlendFilter(BlendMode.HARDMIX);
        }
        if (this.subtractBlendFilter == null) {
            this.subtractBlendFilter = new BlendFilter(BlendMode.SUBTRACT);
        }
        if (this.divideBlendFilter == null) {
            this.divideBlendFilter = new BlendFilter(BlendMode.DIVIDE);
        }
        if (this.hueBlendFilter == null) {
            this.hueBlendFilter = new BlendFilter(BlendMode.HUE);
        }
        if (this.saturationBlendFilter == null) {
            this.saturationBlendFilter = new BlendFilter(BlendMode.SATURATION);
        }
        if (this.colorBlendFilter == null) {
            this.colorBlendFilter = new BlendFilter(BlendMode.COLOR);
        }
        if (this.luminosityBlendFilter == null) {
            // Last of the guarded constructions; when init returns, no slot is null.
            this.luminosityBlendFilter = new BlendFilter(BlendMode.LUMINOSITY);
        }
    }

    /**
     * Returns the shared filter for a mode, building it first if its slot is empty. Repeated calls
     * with the same mode return the very same object until release clears the slot. For example,
     * two calls with MULTIPLY give one instance, and a call after release gives a new one.
     */
    public BlendFilter getBlendFilter(BlendMode blendMode) {
        // A null mode is treated as NORMAL before it reaches the switch, where switching on a null
        // enum would throw a NullPointerException.
        if (blendMode == null) {
            blendMode = BlendMode.NORMAL;
        }
        // Each case follows one pattern: fill the slot if it is null, then return it. A new
        // BlendMode needs a new field, a case here, a block in init and a block in release.
        // Without its own case, the mode falls through to default and gets the NORMAL filter.
        switch (blendMode) {
            case MULTIPLY:
                if (this.multiplyBlendFilter == null) {
                    this.multiplyBlendFilter = new BlendFilter(BlendMode.MULTIPLY);
                }
                // The field keeps this object, so later calls with MULTIPLY, and init, see the
                // same filter.
                return this.multiplyBlendFilter;
            case SCREEN:
                if (this.screenBlendFilter == null) {
                    this.screenBlendFilter = new BlendFilter(BlendMode.SCREEN);
                }
                return this.screenBlendFilter;
            case OVERLAY:
                if (this.overlayBlendFilter == null) {
                    this.overlayBlendFilter = new BlendFilter(BlendMode.OVERLAY);
                }
                return this.overlayBlendFilter;
            case DARKEN:
                if (this.darkenBlendFilter == null) {
                    this.darkenBlendFilter = new BlendFilter(BlendMode.DARKEN);
                }
                return this.darkenBlendFilter;
            case LIGHTEN:
                if (this.lightenBlendFilter == null) {
                    this.lightenBlendFilter = new BlendFilter(BlendMode.LIGHTEN);
                }
                return this.lightenBlendFilter;
            case COLORDODGE:
                if (this.colordodgeBlendFilter == null) {
                    this.colordodgeBlendFilter = new BlendFilter(BlendMode.COLORDODGE);
                }
                return this.colordodgeBlendFilter;
            case COLORBURN:
                if (this.colorburnBlendFilter == null) {
                    this.colorburnBlendFilter = new BlendFilter(BlendMode.COLORBURN);
                }
                return this.colorburnBlendFilter;
            case HARDLIGHT:
                if (this.hardlightBlendFilter == null) {
                    this.hardlightBlendFilter = new BlendFilter(BlendMode.HARDLIGHT);
                }
                return this.hardlightBlendFilter;
            case DIFFERENCE:
                if (this.differenceBlendFilter == null) {
                    this.differenceBlendFilter = new BlendFilter(BlendMode.DIFFERENCE);
                }
                return this.differenceBlendFilter;
            case EXCLUSION:
                if (this.exclusionBlendFilter == null) {
                    this.exclusionBlendFilter = new BlendFilter(BlendMode.EXCLUSION);
                }
                return this.exclusionBlendFilter;
            case LINEARBURN:
                if (this.linearburnBlendFilter == null) {
                    this.linearburnBlendFilter = new BlendFilter(BlendMode.LINEARBURN);
                }
                return this.linearburnBlendFilter;
            case DARKERCOLOR:
                if (this.darkercolorBlendFilter == null) {
                    this.darkercolorBlendFilter = new BlendFilter(BlendMode.DARKERCOLOR);
                }
                return this.darkercolorBlendFilter;
            case LINEARDODGE:
                if (this.lineardodgeBlendFilter == null) {
                    this.lineardodgeBlendFilter = new BlendFilter(BlendMode.LINEARDODGE);
                }
                return this.lineardodgeBlendFilter;
            case LIGHTERCOLOR:
                if (this.lightercolorBlendFilter == null) {
                    this.lightercolorBlendFilter = new BlendFilter(BlendMode.LIGHTERCOLOR);
                }
                return this.lightercolorBlendFilter;
            case SOFTLIGHT:
                if (this.softlightBlendFilter == null) {
                    this.softlightBlendFilter = new BlendFilter(BlendMode.SOFTLIGHT);
                }
                return this.softlightBlendFilter;
            case VIVIDLIGHT:
                if (this.vividlightBlendFilter == null) {
                    this.vividlightBlendFilter = new BlendFilter(BlendMode.VIVIDLIGHT);
                }
                return this.vividlightBlendFilter;
            case LINEARLIGHT:
                if (this.linearlightBlendFilter == null) {
                    this.linearlightBlendFilter = new BlendFilter(BlendMode.LINEARLIGHT);
                }
                return this.linearlightBlendFilter;
            case PINLIGHT:
                if (this.pinlightBlendFilter == null) {
                    this.pinlightBlendFilter = new BlendFilter(BlendMode.PINLIGHT);
                }
                return this.pinlightBlendFilter;
            case HARDMIX:
                if (this.hardmixBlendFilter == null) {
                    this.hardmixBlendFilter = new BlendFilter(BlendMode.HARDMIX);
                }
                return this.hardmixBlendFilter;
            case SUBTRACT:
                if (this.subtractBlendFilter == null) {
                    this.subtractBlendFilter = new BlendFilter(BlendMode.SUBTRACT);
                }
                return this.subtractBlendFilter;
            case DIVIDE:
                if (this.divideBlendFilter == null) {
                    this.divideBlendFilter = new BlendFilter(BlendMode.DIVIDE);
                }
                return this.divideBlendFilter;
            case HUE:
                if (this.hueBlendFilter == null) {
                    this.hueBlendFilter = new BlendFilter(BlendMode.HUE);
                }
                return this.hueBlendFilter;
            case SATURATION:
                if (this.saturationBlendFilter == null) {
                    this.saturationBlendFilter = new BlendFilter(BlendMode.SATURATION);
                }
                return this.saturationBlendFilter;
            case COLOR:
                if (this.colorBlendFilter == null) {
                    this.colorBlendFilter = new BlendFilter(BlendMode.COLOR);
                }
                return this.colorBlendFilter;
            case LUMINOSITY:
                if (this.luminosityBlendFilter == null) {
                    this.luminosityBlendFilter = new BlendFilter(BlendMode.LUMINOSITY);
                }
                return this.luminosityBlendFilter;
            // Reached for NORMAL, for a null argument mapped to NORMAL above, and for any
            // BlendMode constant that has no case of its own; all of these share the single normal
            // filter.
            default:
                if (this.normalBlendFilter == null) {
                    this.normalBlendFilter = new BlendFilter(BlendMode.NORMAL);
                }
                // This is the same field that init fills, so a normal filter built by either
                // method is the one both hand out.
                return this.normalBlendFilter;
        }
    }

    /**
     * Calls release on every filter that exists and empties its slot, so the manager can be used
     * again: the next init or getBlendFilter builds new filters. Empty slots are skipped, so a
     * second release in a row, or a release before init, does nothing. A caller still holding a
     * filter fetched earlier keeps a reference to the released object, because only the manager's
     * own field is cleared.
     */
    public void release() {
        if (this.normalBlendFilter != null) {
            // The filter is released before its field is cleared; once the field is null, this
            // class has no reference left to release it through.
            this.normalBlendFilter.release();
            this.normalBlendFilter = null;
        }
        if (this.multiplyBlendFilter != null) {
            this.multiplyBlendFilter.release();
            this.multiplyBlendFilter = null;
        }
        if (this.screenBlendFilter != null) {
            this.screenBlendFilter.release();
            this.screenBlendFilter = null;
        }
        if (this.overlayBlendFilter != null) {
            this.overlayBlendFilter.release();
            this.overlayBlendFilter = null;
        }
        if (this.darkenBlendFilter != null) {
            this.darkenBlendFilter.release();
            this.darkenBlendFilter = null;
        }
        if (this.lightenBlendFilter != null) {
            this.lightenBlendFilter.release();
            this.lightenBlendFilter = null;
        }
        if (this.colordodgeBlendFilter != null) {
            this.colordodgeBlendFilter.release();
            this.colordodgeBlendFilter = null;
        }
        if (this.colorburnBlendFilter != null) {
            this.colorburnBlendFilter.release();
            this.colorburnBlendFilter = null;
        }
        if (this.hardlightBlendFilter != null) {
            this.hardlightBlendFilter.release();
            this.hardlightBlendFilter = null;
        }
        if (this.differenceBlendFilter != null) {
            this.differenceBlendFilter.release();
            this.differenceBlendFilter = null;
        }
        if (this.exclusionBlendFilter != null) {
            this.exclusionBlendFilter.release();
            this.exclusionBlendFilter = null;
        }
        if (this.linearburnBlendFilter != null) {
            this.linearburnBlendFilter.release();
            this.linearburnBlendFilter = null;
        }
        if (this.darkercolorBlendFilter != null) {
            this.darkercolorBlendFilter.release();
            this.darkercolorBlendFilter = null;
        }
        if (this.lineardodgeBlendFilter != null) {
            this.lineardodgeBlendFilter.release();
            this.lineardodgeBlendFilter = null;
        }
        if (this.lightercolorBlendFilter != null) {
            this.lightercolorBlendFilter.release();
            this.lightercolorBlendFilter = null;
        }
        if (this.softlightBlendFilter != null) {
            this.softlightBlendFilter.release();
            this.softlightBlendFilter = null;
        }
        if (this.vividlightBlendFilter != null) {
            this.vividlightBlendFilter.release();
            this.vividlightBlendFilter = null;
        }
        if (this.linearlightBlendFilter != null) {
            this.linearlightBlendFilter.release();
            this.linearlightBlendFilter = null;
        }
        if (this.pinlightBlendFilter != null) {
            this.pinlightBlendFilter.release();
            this.pinlightBlendFilter = null;
        }
        if (this.hardmixBlendFilter != null) {
            this.hardmixBlendFilter.release();
            this.hardmixBlendFilter = null;
        }
        if (this.subtractBlendFilter != null) {
            this.subtractBlendFilter.release();
            this.subtractBlendFilter = null;
        }
        if (this.divideBlendFilter != null) {
            this.divideBlendFilter.release();
            this.divideBlendFilter = null;
        }
        if (this.hueBlendFilter != null) {
            this.hueBlendFilter.release();
            this.hueBlendFilter = null;
        }
        if (this.saturationBlendFilter != null) {
            this.saturationBlendFilter.release();
            this.saturationBlendFilter = null;
        }
        if (this.colorBlendFilter != null) {
            this.colorBlendFilter.release();
            this.colorBlendFilter = null;
        }
        if (this.luminosityBlendFilter != null) {
            this.luminosityBlendFilter.release();
            // Last slot; after this point every field is null, the same state as a newly
            // constructed manager.
            this.luminosityBlendFilter = null;
        }
    }
}
