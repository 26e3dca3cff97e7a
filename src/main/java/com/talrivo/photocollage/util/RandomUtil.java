/*
 * Returns uniform random numbers between two bounds given in either order, using one shared
 * Random.
 */
package com.talrivo.photocollage.util;

import java.util.Random;

public class RandomUtil {
    private static final Random random=new Random();

    /**
     * 获得两数之间（含两端）的均匀随机数
     */
    public static int randomAvg(int left,int right){
        int min = right >= left ? left : right;
        int max = right < left ? left : right;
        // nextInt(max - min + 1) makes both ends reachable, so (5, 2) yields 2..5.
        int result=min+random.nextInt(max-min+1);
        return result;
    }

    public static float randomAvg(float left,float right){
        float min = right >= left ? left : right;
        float max = right < left ? left : right;
        // nextFloat lies in [0, 1), so max itself never comes back.
        float result=min+(max-min)*random.nextFloat();
        return result;
    }

}
