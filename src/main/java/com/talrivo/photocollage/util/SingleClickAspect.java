package com.talrivo.photocollage.util;

import org.aspectj.lang.annotation.Aspect;

/**
 * The aspect behind @SingleClick. There is no weaving in this build: EditActivity calls its
 * around advice by hand, passing aspectOf(), and does the fast-double-click test itself with
 * XClickUtil.
 */
@Aspect
public class SingleClickAspect {

    private static final SingleClickAspect INSTANCE = new SingleClickAspect();

    public static SingleClickAspect aspectOf() {
        return INSTANCE;
    }
}
