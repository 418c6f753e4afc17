/*
 * Turns a listener call into one native call and converts the native result back to the method's
 * return type. invoke serves interface proxies using the name given at construction, while
 * PxDynamicListenerAbstract calls globalInvoke directly for abstract-class subclasses.
 * globalInvoke encodes each argument as a tagged field in one string and passes up to ten other
 * objects in parallel arrays with their slash-separated class names. It then calls
 * PxNative.pxListenerInvoke and picks a native result getter from the return type.
 */
package com.pelronix.pxextjava;

import android.util.Log;

import com.pelronix.PxNative;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public class PxDynamicListenerProxy implements InvocationHandler {
    private static String Tag = "Tag pelronix PxExtJava PxNative PxDynamicListenerProxy";
    /**
     * Name passed as the first argument of every native call made through this handler. The
     * constructor sets it, and SetListenerName can change it later.
     */
    public String str_listener_name = null;

    public void SetListenerName(String str_name) {
        this.str_listener_name = str_name;
    }

    public PxDynamicListenerProxy(String str_custom_name) {
        super();
        this.SetListenerName(str_custom_name);
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        return globalInvoke(this.str_listener_name, proxy, method, args);
    }

    /**
     * Any Exception inside is printed and null is returned. For a primitive return type, an
     * interface proxy then throws NullPointerException to the caller when it unboxes that null.
     */
    public static Object globalInvoke(String strObjName, Object proxy, Method method, Object[] args) throws Throwable {
        Object result = null;
        try {
            String str_fun_name = method.getName();

            // n_count is the total argument count, while n_obj_count counts only the arguments
            // sent through the object arrays. Both arrays always have ten slots, whatever
            // n_obj_count is.
            int n_count = 0;
            String str_params = "";
            final int n_obj_max = 10;
            Object[] obj_array = new Object[n_obj_max];
            Object[] obj_name_array = new Object[n_obj_max];
            int n_obj_count = 0;
            // A method with no parameters gets a null args array, which leaves n_count at 0 and
            // str_params empty.
            if (args != null) {
                n_count = args.length;
                int nIndex = 0;
                for (Object arg : args) {
                    // Fields are joined with @|@, and each starts with a type tag (Z, B, C, S, I,
                    // J, F, D, L for String, O for object). For example, args (true, 5, "hi") give
                    // Z:true@|@I:5@|@L:hi.
                    if (str_params.isEmpty() == false) {
                        str_params += "@|@";
                    }
                    // Primitive arguments arrive boxed, so these checks cover them. Only boxed
                    // arrays such as Integer[] match the array branches, while primitive arrays
                    // such as int[] fall to the object branch.
                    if (arg instanceof Boolean) {
                        str_params += "Z:"+arg;
                    }
                    else if (arg instanceof Boolean[]) {
                        // Arrays add their length to the tag and list their elements after the
                        // colon. For example, Boolean[]{true,false} gives ZA2:true,false, and an
                        // empty array gives ZA0: with nothing after it. A null element is written
                        // as null.
                        Boolean[] gArg = (Boolean[]) arg;
                        str_params += "ZA"+gArg.length+":";
                        for (int i = 0; i < gArg.length; i++) {
                            str_params += gArg[i];
                            if((i+1) != gArg.length) {
                                str_params += ",";
                            }
                        }
                    }
                    else if (arg instanceof Byte) {
                        str_params += "B:"+arg;
                    }
                    else if (arg instanceof Byte[]) {
                        Byte[] gArg = (Byte[]) arg;
                        str_params += "BA"+gArg.length+":";
                        for (int i = 0; i < gArg.length; i++) {
                            str_params += gArg[i];
                            if((i+1) != gArg.length) {
                                str_params += ",";
                            }
                        }
                    }
                    else if (arg instanceof Character) {
                        str_params += "C:"+arg;
                    }
                    else if (arg instanceof Character[]) {
                        Character[] gArg = (Character[]) arg;
                        str_params += "CA"+gArg.length+":";
                        for (int i = 0; i < gArg.length; i++) {
                            str_params += gArg[i];
                            if((i+1) != gArg.length) {
                                str_params += ",";
                            }
                        }
                    }
                    else if (arg instanceof Short) {
                        str_params += "S:"+arg;
                    }
                    else if (arg instanceof Short[]) {
                        Short[] gArg = (Short[]) arg;
                        str_params += "SA"+gArg.length+":";
                        for (int i = 0; i < gArg.length; i++) {
                            str_params += gArg[i];
                            if((i+1) != gArg.length) {
                                str_params += ",";
                            }
                        }
                    }
                    else if (arg instanceof Integer) {
                        str_params += "I:"+arg;
                    }
                    else if (arg instanceof Integer[]) {
                        Integer[] gArg = (Integer[]) arg;
                        str_params += "IA"+gArg.length+":";
                        for (int i = 0; i < gArg.length; i++) {
                            str_params += gArg[i];
                            if((i+1) != gArg.length) {
                                str_params += ",";
                            }
                        }
                    }
                    else if (arg instanceof Long) {
                        str_params += "J:"+arg;
                    }
                    else if (arg instanceof Long[]) {
                        Long[] gArg = (Long[]) arg;
                        str_params += "JA"+gArg.length+":";
                        for (int i = 0; i < gArg.length; i++) {
                            str_params += gArg[i];
                            if((i+1) != gArg.length) {
                                str_params += ",";
                            }
                        }
                    }
                    else if (arg instanceof Float) {
                        str_params += "F:"+arg;
                    }
                    else if (arg instanceof Float[]) {
                        Float[] gArg = (Float[]) arg;
                        str_params += "FA"+gArg.length+":";
                        for (int i = 0; i < gArg.length; i++) {
                            str_params += gArg[i];
                            if((i+1) != gArg.length) {
                                str_params += ",";
                            }
                        }
                    }
                    else if (arg instanceof Double) {
                        str_params += "D:"+arg;
                    }
                    else if (arg instanceof Double[]) {
                        Double[] gArg = (Double[]) arg;
                        str_params += "DA"+gArg.length+":";
                        for (int i = 0; i < gArg.length; i++) {
                            str_params += gArg[i];
                            if((i+1) != gArg.length) {
                                str_params += ",";
                            }
                        }
                    }
                    else if (arg instanceof String) {
                        str_params += "L:"+arg;
                    }
                    else if (arg instanceof String[]) {
                        // String elements are separated by ]|[ instead of a comma, so a comma
                        // inside an element does not split it. For example, {"a,b","c"} gives
                        // LA2:a,b]|[c.
                        String[] gArg = (String[]) arg;
                        str_params += "LA"+gArg.length+":";
                        for (int i = 0; i < gArg.length; i++) {
                            str_params += gArg[i];
                            if((i+1) != gArg.length) {
                                str_params += "]|[";
                            }
                        }
                    }
                    else if (arg instanceof Object) {
                        // Every non-null argument not matched above lands here. The field carries
                        // the index into obj_array, not the argument position, so args ("a", list,
                        // 7, map) give L:a@|@O:0@|@I:7@|@O:1.
                        if(n_obj_count < n_obj_max) {
                            str_params += "O:"+n_obj_count;
                            obj_array[n_obj_count] = arg;
                            // Dots in the class name are replaced by slashes, so
                            // java.util.ArrayList becomes java/util/ArrayList. The name is stored
                            // at the same index as the object.
                            String obj_name = arg.getClass().getName();
                            obj_name = obj_name.replace('.', '/');
                            obj_name_array[n_obj_count] = obj_name;
                            n_obj_count++;
                        }
                        else {
                            Log.e(Tag, "PxDynamicListenerProxy Object count n_obj_count: " + n_obj_count + " >= n_obj_max:" + n_obj_max);
                            // Sent as a null argument, so each argument keeps its field.
                            str_params += "I:0";
                        }

                    }
                    else if (arg == null) {
                        // A null argument matches no instanceof check above and is sent as I:0,
                        // the same field used for an object past the tenth.
                        str_params += "I:0";
                    }
                    else
                    {
                        Log.e(Tag, "PxDynamicListenerProxy  nIndex: "+nIndex+" do not support type "+arg);
                        str_params += "L:"+nIndex+"_error_type";
                    }
                    nIndex++;
                }
            }
            // The result getters below are called only after this returns, and exactly one is
            // called per invocation, chosen by the declared return type.
            PxNative.pxListenerInvoke(strObjName, str_fun_name, n_count, str_params, obj_array, obj_name_array, n_obj_count);

            // result begin
            if(method.getReturnType() == void.class) {
                result = null;
            }
            else if(method.getReturnType() == Boolean.class || method.getReturnType() == boolean.class) {
                result = PxNative.nativeListenerResultBoolean();
            }
            else if(method.getReturnType() == Byte.class || method.getReturnType() == byte.class) {
                // Numeric results come back as a double and are narrowed with Java casts, which
                // truncate toward zero and wrap when out of range. For example, 3.9 gives int 3,
                // and 300.0 gives byte 44.
                Double doubleVar = PxNative.nativeListenerResultNumber();
                result = doubleVar.byteValue();
            }
            else if(method.getReturnType() == Character.class || method.getReturnType() == char.class) {
                Double doubleVar = PxNative.nativeListenerResultNumber();
                // The number is taken as a char code, so 65.0 becomes 'A'.
                result = (char)doubleVar.intValue();
            }
            else if(method.getReturnType() == Short.class || method.getReturnType() == short.class) {
                Double doubleVar = PxNative.nativeListenerResultNumber();
                result = doubleVar.shortValue();
            }
            else if(method.getReturnType() == Integer.class || method.getReturnType() == int.class) {
                Double doubleVar = PxNative.nativeListenerResultNumber();
                result = doubleVar.intValue();
            }
            else if(method.getReturnType() == Long.class || method.getReturnType() == long.class) {
                Double doubleVar = PxNative.nativeListenerResultNumber();
                result = doubleVar.longValue();
            }
            else if(method.getReturnType() == Float.class || method.getReturnType() == float.class) {
                Double doubleVar = PxNative.nativeListenerResultNumber();
                result = doubleVar.floatValue();
            }
            else if(method.getReturnType() == Double.class || method.getReturnType() == double.class) {
                result = PxNative.nativeListenerResultNumber();
            }
            else if(method.getReturnType() == String.class) {
                result = PxNative.nativeListenerResultString();
            }
            else if(method.getReturnType() == Object.class) {
                // Object, and any other reference or array return type, use the object getter.
                result = PxNative.nativeListenerResultObject();
            }
            else {
                result = PxNative.nativeListenerResultObject();
            }
            // result end

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
