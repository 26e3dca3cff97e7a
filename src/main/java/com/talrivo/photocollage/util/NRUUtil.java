/*
 * Keeps four lists of recently used colors (text, sticker, background and brush) in one shared
 * instance. Each list is mirrored to SharedPreferences as a JSON integer array under its own key.
 * Each getter builds its LRU lazily on first call and replays the stored array into it in saved
 * order. Each add puts the color and then rewrites the whole stored array. Call the matching
 * getter before adding, because add skips the put while the field is still null but saves either
 * way.
 */
package com.talrivo.photocollage.util;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NRUUtil {
    /**
     * Created on the first getInstance call. The synchronized block with a second null check stops
     * two threads from each building an instance.
     */
    private static NRUUtil instance;

    public LRU<Integer, Integer> textColors;
    public LRU<Integer, Integer> stickerColors;
    public LRU<Integer, Integer> bgColors;
    public LRU<Integer, Integer> brushColors;

    private Gson gson = new Gson();

    public static NRUUtil getInstance() {
        if (instance == null) {
            synchronized (NRUUtil.class) {
                if (instance == null) {
                    instance = new NRUUtil();
                }
            }
        }
        return instance;
    }

    public LRU<Integer, Integer> getNruTextColor() {
        if (textColors == null) {
            textColors = new LRU<>(25, 0.8f, true);
            String jsonString = SharePreferenceUtil.readString("nruTextColor", null);
            if (!TextUtils.isEmpty(jsonString)) {
                // Each color is stored as both key and value, so a repeated color collapses into
                // one entry. Colors come back in the order they were saved.
                List<Integer> integers = gson.fromJson(jsonString, new TypeToken<List<Integer>>() {
                }.getType());
                for (Integer integer : integers) {
                    textColors.put(integer, integer);
                }
            }
        }
        return textColors;
    }

    public void saveNruTextColor(){
        String result=null;
        // A null or empty list writes null, which SharedPreferences treats as removing the key, so
        // the next load starts empty. Otherwise the values are written in the LRU's iteration
        // order.
        if(textColors!=null&&textColors.size()>0){
            ArrayList<Integer> colors = new ArrayList<>();
            for (Map.Entry<Integer, Integer> entry : textColors.entrySet()) {
                colors.add(entry.getValue());
            }
            result=gson.toJson(colors);
         }
        SharePreferenceUtil.save("nruTextColor",result);
    }

    public void addTextColor(int color){
        if(textColors!=null){
            textColors.put(color,color);
        }
        // The save is a synchronous commit through SharePreferenceUtil, so every added color
        // rewrites the whole array on the calling thread.
        saveNruTextColor();
    }

    /**
     * Same lazy load as the text colors, reading key nruStickerColor.
     */
    public LRU<Integer, Integer> getNruStickerColor() {
        if (stickerColors == null) {
            stickerColors = new LRU<>(25, 0.8f, true);
            String jsonString = SharePreferenceUtil.readString("nruStickerColor", null);
            if (!TextUtils.isEmpty(jsonString)) {
                List<Integer> integers = gson.fromJson(jsonString, new TypeToken<List<Integer>>() {
                }.getType());
                for (Integer integer : integers) {
                    stickerColors.put(integer, integer);
                }
            }
        }
        return stickerColors;
    }

    public void saveNruStickerColor(){
        String result=null;
        if(stickerColors!=null&&stickerColors.size()>0){
            ArrayList<Integer> colors = new ArrayList<>();
            for (Map.Entry<Integer, Integer> entry : stickerColors.entrySet()) {
                colors.add(entry.getValue());
            }
            result=gson.toJson(colors);
        }
        SharePreferenceUtil.save("nruStickerColor",result);
    }

    public void addStickerColor(int color){
        Log.e("NRUUtil", "addStickerColor: "+color);
        if(stickerColors!=null){
            stickerColors.put(color,color);
        }
        saveNruStickerColor();
    }

    /**
     * Same lazy load, reading key nruBgColor.
     */
    public LRU<Integer, Integer> getNruBgColor() {
        if (bgColors == null) {
            bgColors = new LRU<>(25, 0.8f, true);
            String jsonString = SharePreferenceUtil.readString("nruBgColor", null);
            if (!TextUtils.isEmpty(jsonString)) {
                List<Integer> integers = gson.fromJson(jsonString, new TypeToken<List<Integer>>() {
                }.getType());
                for (Integer integer : integers) {
                    bgColors.put(integer, integer);
                }
            }
        }
        return bgColors;
    }

    public void saveNruBgColor(){
        String result=null;
        if(bgColors!=null&&bgColors.size()>0){
            ArrayList<Integer> colors = new ArrayList<>();
            for (Map.Entry<Integer, Integer> entry : bgColors.entrySet()) {
                colors.add(entry.getValue());
            }
            result=gson.toJson(colors);
         }
        SharePreferenceUtil.save("nruBgColor",result);
    }

    public void addBgColor(int color){
        if(bgColors!=null){
            bgColors.put(color,color);
        }
        saveNruBgColor();
    }

    /**
     * Same lazy load, reading key nruBrushColor.
     */
    public LRU<Integer, Integer> getNruBrushColor() {
        if (brushColors == null) {
            brushColors = new LRU<>(25, 0.8f, true);
            String jsonString = SharePreferenceUtil.readString("nruBrushColor", null);
            if (!TextUtils.isEmpty(jsonString)) {
                List<Integer> integers = gson.fromJson(jsonString, new TypeToken<List<Integer>>() {
                }.getType());
                for (Integer integer : integers) {
                    brushColors.put(integer, integer);
                }
            }
        }
        return brushColors;
    }

    public void saveNruBrushColor(){
        String result=null;
        if(brushColors!=null&&brushColors.size()>0){
            ArrayList<Integer> colors = new ArrayList<>();
            for (Map.Entry<Integer, Integer> entry : brushColors.entrySet()) {
                colors.add(entry.getValue());
            }
            result=gson.toJson(colors);
        }
        SharePreferenceUtil.save("nruBrushColor",result);
    }

    public void addBrushColor(int color){
        if(brushColors!=null){
            brushColors.put(color,color);
        }
        saveNruBrushColor();
    }
}
