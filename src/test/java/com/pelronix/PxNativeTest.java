/*
 * Checks that pxPostMessage passes node id, message id and text to the native side, which reports
 * them as "node N message M: text".
 */
package com.pelronix;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PxNativeTest {
    @Test
    public void postMessageReachesTheNativeSide() {
        PxNative.pxPostMessage(3, 7, "hello");
        assertEquals("node 3 message 7: hello", PxNative.nativeListenerResultString());
    }
}
