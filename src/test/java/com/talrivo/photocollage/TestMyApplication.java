package com.talrivo.photocollage;

/**
 * Robolectric starts every test with this application, as it exists (MyApplication's name with a
 * "Test" prefix), so photocollage.server is set (TestServer) before any app class reads it,
 * whatever the order of the tests.
 */
public class TestMyApplication extends MyApplication {
    static {
        TestServer.reserve();
    }
}
