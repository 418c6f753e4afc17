/*
 * Bridges Java to a native library. The static block loads the library once, and the px wrappers
 * forward calls to the native methods, logging any Exception instead of letting it reach the
 * caller. Listener results are fetched by separate native getters, called after
 * nativeListenerInvoke returns.
 */
package com.pelronix;

import android.util.Log;

public class PxNative {
    private static String PxExt_Version = "0.2.0";
    private static String Tag = "Tag pelronix PxExtJava PxNative";

    private static PxNative instance = null;

    static {
        // Runs once when the class is initialized. A load failure is only logged, so the class
        // still initializes and later native calls find no binding.
        try {
            System.loadLibrary("PxExtJava");
        }
        catch (UnsatisfiedLinkError e) {
            Log.e(Tag, e.toString());
            Log.e(Tag, "PxExtJava library not loaded and required!");
        }
    }

    /**
     * Lazily creates the single instance on the first call. Every method here is static, so the
     * instance carries no state.
     */
    public static PxNative getInstance() {
        if(instance == null){
            instance = new PxNative();
        }
        return instance;
    }

    public static String Version() {
        return PxExt_Version;
    }

    public static void pxPostMessage(int node_id, int native_msg_id, String str_msg) {
        try {
            nativePostMessage(node_id, native_msg_id, str_msg);
        }
        catch (Exception e) {
            e.printStackTrace();
            Log.e(Tag, "PxExtJava library call nativePostMessage exception");
        }
    }
    public static void pxListenerInvoke(String str_listener_name, String str_fun_name,
                                        int n_param_count, String str_param, Object[] objs, Object[] native_obj_name, int n_obj_count) {
        try {
            nativeListenerInvoke(str_listener_name, str_fun_name, n_param_count, str_param, objs, native_obj_name,  n_obj_count);
        }
        catch (Exception e) {
            e.printStackTrace();
            Log.e(Tag, "PxExtJava library call pxListenerInvoke exception");
        }
    }

    /**
     * Always returns 0.
     */
    public static int pxInvokeResultType() {
        int n_type = 0;
        return n_type;
    }

    public static native void nativePostMessage(int node_id, int native_msg_id, String str_msg);
    public static native void nativeListenerInvoke(String str_listener_name, String str_fun_name, int n_param_count, String str_param, Object[] objs, Object[] native_obj_name, int n_obj_count);
    /**
     * globalInvoke calls these getters only after nativeListenerInvoke returns, picking one by the
     * Java return type of the listener method.
     */
    public static native Object nativeListenerResultObject();
    public static native double nativeListenerResultNumber();
    public static native boolean nativeListenerResultBoolean();
    public static native String nativeListenerResultString();
}
