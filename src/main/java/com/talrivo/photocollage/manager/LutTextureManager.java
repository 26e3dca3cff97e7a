/*
 * Caches GL texture ids for LUT images by asset name, so each asset is loaded only once, and frees
 * all of them together.
 */
package com.talrivo.photocollage.manager;

import android.content.Context;
import android.opengl.GLES20;

import com.talrivo.photocollage.gpuimage.GlUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class LutTextureManager {
    // 存放已经加载过的lut的textureId，防止重复加载
    private Map<String,Integer> textureIds = new HashMap<>();

    public LutTextureManager(){}

    /**
     * Returns -1 for a null or empty name or for original.png without touching GL. Otherwise it
     * returns the cached id, or loads the texture and caches whatever loadTexture returns.
     */
    public int getTexture(Context context,String assetName){
        if(assetName==null||assetName.length()==0||"original.png".equals(assetName)) return -1;
        Integer textureId = textureIds.get(assetName);
        if(textureId==null){
            textureId = GlUtil.loadTexture(context,assetName);
            textureIds.put(assetName,textureId);
        }
        return textureId;
    }

    /**
     * GL deletes need the context current on the calling thread. Ids are deleted one at a time
     * through a one-element array, and then the map is replaced so later lookups load again.
     */
    public void release(){
        int[] textures = new int[1];
        Iterator<Integer> iterator = textureIds.values().iterator();
        while (iterator.hasNext()){
            textures[0]=iterator.next().intValue();
            GLES20.glDeleteTextures(1, textures, 0);
        }
        textureIds = new HashMap<>();
    }
}
