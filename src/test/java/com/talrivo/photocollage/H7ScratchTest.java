package com.talrivo.photocollage;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talrivo.photocollage.bean.BackgroundGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class H7ScratchTest {
    @Test
    public void parse() throws Exception {
        try {
            Object o = new Gson().fromJson("[]", new TypeToken<List<BackgroundGroup>>() {}.getType());
            System.out.println("OK " + o);
        } catch (Throwable t) {
            t.printStackTrace(System.out);
        }
    }
}
