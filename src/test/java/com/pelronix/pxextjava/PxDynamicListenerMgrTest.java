/*
 * Checks PxDynamicListenerMgr against local types: it builds proxies for an interface and for an
 * abstract class, and it installs them through a static setter and an instance setter. It reads
 * back the string the native side recorded for each forwarded call. Failures are checked through
 * the manager's log tag.
 */
package com.pelronix.pxextjava;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelronix.PxNative;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PxDynamicListenerMgrTest {
    /**
     * Must match the manager's log tag exactly, or mgrLog finds nothing.
     */
    private static final String MGR_TAG = "Tag pelronix PxExtJava PxNative PxDynamicListenerMgr";

    /**
     * One argument each of boolean, int, String and Integer array, which the encoding marks as Z,
     * I, L and IA.
     */
    public interface Listener {
        String text(boolean b, int i, String s, Integer[] a);
    }

    /**
     * count is abstract and is forwarded to the native side; own is concrete and must keep its own
     * body.
     */
    public abstract static class Base {
        public abstract int count(int n);

        public String own() {
            return "own body";
        }
    }

    public static class Holder {
        static Listener sListener;
        Listener mListener;

        static void setStatic(Listener listener) {
            sListener = listener;
        }

        void setListener(Listener listener) {
            mListener = listener;
        }
    }

    /**
     * Joins every message logged under the manager's tag, one per line, so tests can compare the
     * whole log or its start.
     */
    private static String mgrLog() {
        StringBuilder text = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(MGR_TAG)) {
            text.append(item.msg).append('\n');
        }
        return text.toString();
    }

    @Test
    public void interfaceListenerCallsTheNativeSide() {
        Listener listener = (Listener) PxDynamicListenerMgr.NewDynamicListener(Listener.class.getName(), "custom");
        // The reported call is tag.method(argument count), then type:value for each argument
        // joined by "@|@". An array gives its element count after A, and then comma-joined values.
        assertEquals("custom.text(4) Z:true@|@I:5@|@L:hi@|@IA2:1,2",
                listener.text(true, 5, "hi", new Integer[]{1, 2}));
    }

    @Test
    public void abstractClassListenerSendsAbstractMethodsAndRunsConcreteOnes() {
        Base base = (Base) PxDynamicListenerMgr.NewDynamicListener(Base.class.getName(), "base");
        // For an int method the native reply comes back as the first argument, so 42 in gives 42
        // out.
        assertEquals(42, base.count(42));
        assertEquals("base.count(1) I:42", PxNative.nativeListenerResultString());
        assertEquals("own body", base.own());
        // Unchanged result proves own() ran locally without reaching the native side.
        assertEquals("base.count(1) I:42", PxNative.nativeListenerResultString());
    }

    @Test
    public void concreteOrUnknownClassGivesNull() {
        // Only interfaces and abstract classes can be proxied; a concrete class and a class that
        // cannot be found both give null.
        assertNull(PxDynamicListenerMgr.NewDynamicListener(Holder.class.getName(), "concrete"));
        assertNull(PxDynamicListenerMgr.NewDynamicListener("com.pelronix.Missing", "missing"));
    }

    @Test
    public void removeReleasesTheListenerOnce() {
        Object listener = PxDynamicListenerMgr.NewDynamicListener(Listener.class.getName(), "gone");
        PxDynamicListenerMgr.RemoveDxDynamicObj(listener);
        // The first removal succeeds silently; the second finds nothing to release and logs an
        // error.
        assertEquals("", mgrLog());
        PxDynamicListenerMgr.RemoveDxDynamicObj(listener);
        assertEquals("RemoveDxDynamicObj error! \n", mgrLog());
    }

    @Test
    public void staticSetterGetsAListener() {
        PxDynamicListenerMgr.SetStaticListener(Holder.class.getName(), Listener.class.getName(), "setStatic", "static");
        // An empty array still reports its count, so "IA0:" has nothing after the colon.
        assertEquals("static.text(4) Z:false@|@I:1@|@L:a@|@IA0:",
                Holder.sListener.text(false, 1, "a", new Integer[0]));
    }

    @Test
    public void instanceSetterGetsAListener() {
        Holder holder = new Holder();
        PxDynamicListenerMgr.SetStaticObjListener(holder, Holder.class.getName(), Listener.class.getName(), "setListener", "obj");
        assertEquals("obj.text(4) Z:true@|@I:2@|@L:b@|@IA1:3",
                holder.mListener.text(true, 2, "b", new Integer[]{3}));
    }

    @Test
    public void missingSetterOrClassIsLogged() {
        PxDynamicListenerMgr.SetStaticListener(Holder.class.getName(), Listener.class.getName(), "setNothing", "x");
        assertTrue(mgrLog().startsWith("SetStaticListener NoSuchMethodException "));
        // Clearing the log ensures the next startsWith sees only the second failure.
        ShadowLog.clear();
        PxDynamicListenerMgr.SetStaticObjListener(new Holder(), "com.pelronix.Missing", Listener.class.getName(), "setListener", "x");
        assertTrue(mgrLog().startsWith("SetStaticObjListener ClassNotFoundException "));
    }
}
