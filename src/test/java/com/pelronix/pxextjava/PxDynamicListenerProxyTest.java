/*
 * Calls PxDynamicListenerProxy.globalInvoke directly. It checks how each argument type is encoded
 * for the native side, how objects beyond the available slots are handled, and how the native
 * reply is converted to each return type.
 */
package com.pelronix.pxextjava;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.pelronix.PxNative;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PxDynamicListenerProxyTest {
    /**
     * One method per return type, each taking a single Object, so call can look methods up by name
     * alone.
     */
    public interface Results {
        void none(Object o);
        boolean bool(Object o);
        byte b(Object o);
        char c(Object o);
        short s(Object o);
        int i(Object o);
        long j(Object o);
        float f(Object o);
        double d(Object o);
        String string(Object o);
        Object object(Object o);
        StringBuilder other(Object o);
    }

    /**
     * Uses tag "r" and no proxy instance. Arguments are passed through as given, so one method can
     * receive any number of arguments.
     */
    private static Object call(String name, Object... args) throws Throwable {
        Method method = Results.class.getMethod(name, Object.class);
        return PxDynamicListenerProxy.globalInvoke("r", null, method, args);
    }

    @Test
    public void eachArgumentTypeIsEncoded() throws Throwable {
        // Boxed arrays gain an A and their length. String elements are joined by "]|[" so a comma
        // inside one survives, and a null argument is sent as I:0.
        call("string", true, new Boolean[]{true, false}, (byte) 1, new Byte[]{2, 3}, 'x', new Character[]{'y', 'z'},
                (short) 4, new Short[]{5}, 6, 7L, new Long[]{8L, 9L}, 1.5f, new Float[]{2.5f}, 3.5, new Double[]{4.5},
                new String[]{"a,b", "c"}, null);
        assertEquals("r.string(17) Z:true@|@ZA2:true,false@|@B:1@|@BA2:2,3@|@C:x@|@CA2:y,z@|@S:4@|@SA1:5@|@I:6"
                + "@|@J:7@|@JA2:8,9@|@F:1.5@|@FA1:2.5@|@D:3.5@|@DA1:4.5@|@LA2:a,b]|[c@|@I:0",
                PxNative.nativeListenerResultString());
    }

    @Test
    public void objectsFillTenSlotsAndAnEleventhIsLoggedAndSentAsNull() throws Throwable {
        Object[] args = new Object[11];
        StringBuilder params = new StringBuilder("r.string(11) ");
        StringBuilder names = new StringBuilder();
        for (int n = 0; n < 11; n++) {
            args[n] = new StringBuilder();
            if (n < 10) {
                params.append("O:").append(n).append("@|@");
                names.append(" java/lang/StringBuilder");
            }
        }
        call("string", args);
        assertEquals(params + "I:0" + names, PxNative.nativeListenerResultString());
        assertEquals(1, ShadowLog.getLogsForTag("Tag pelronix PxExtJava PxNative PxDynamicListenerProxy").size());
    }

    @Test
    public void nativeResultIsConvertedToTheReturnType() throws Throwable {
        StringBuilder object = new StringBuilder();
        assertNull(call("none", object));
        assertEquals(true, call("bool", true));
        assertEquals((byte) 65, call("b", 65));
        // 233 is converted to the char U+00E9.
        assertEquals('\u00e9', call("c", 233));
        assertEquals((short) 65, call("s", 65));
        // 65.7 narrows to the int 65.
        assertEquals(65, call("i", 65.7));
        assertEquals(65L, call("j", 65));
        assertEquals(1.5f, call("f", 1.5));
        assertEquals(1.5, call("d", 1.5));
        // A String return gives back the encoded call string itself.
        assertEquals("r.string(1) L:x", call("string", "x"));
        // An object reply is the same instance that was passed in, for both Object and other
        // reference types.
        assertSame(object, call("object", object));
        assertSame(object, call("other", object));
    }
}
