package com.prilaren.utils;

import android.content.Context;

/**
 * The context the library works with. AdLib.init sets it before any manager reads preferences or
 * private files through it.
 */
public class SharedContext {
    public static Context context;
}
