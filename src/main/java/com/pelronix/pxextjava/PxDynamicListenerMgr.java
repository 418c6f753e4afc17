/*
 * Creates runtime listener objects whose calls reach the native side through
 * PxDynamicListenerProxy.globalInvoke, and installs them on SDK classes by reflection.
 * NewDynamicListener builds an interface proxy or a javassist subclass of an abstract class, and
 * keeps it in a shared list guarded by a lock until RemoveDxDynamicObj drops it. SetStaticListener
 * and SetStaticObjListener build an interface proxy and pass it to a named one-argument setter, on
 * a class or on a given object. They do not add it to the list.
 */
package com.pelronix.pxextjava;

import android.util.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import javassist.util.proxy.MethodFilter;
import javassist.util.proxy.ProxyFactory;
import javassist.util.proxy.ProxyObject;

public class PxDynamicListenerMgr {
    private static String Tag = "Tag pelronix PxExtJava PxNative PxDynamicListenerMgr";
    private static ReentrantLock sListLock = new ReentrantLock();
    /**
     * Holds strong references, so listeners created by NewDynamicListener stay reachable while
     * registered. It is only accessed under sListLock.
     */
    private static List<Object> sPxDynamicObject = new ArrayList<Object>();

    /**
     * Removes only the first entry identical (==) to the argument, not one that is merely equal.
     * If none matches, it logs an error and leaves the list unchanged.
     */
    public static void RemoveDxDynamicObj(Object objRemove) {
        sListLock.lock();
        for(int i = 0; i < sPxDynamicObject.size(); i++ ) {
            if( sPxDynamicObject.get(i) == objRemove ) {
                sPxDynamicObject.remove(i);
                sListLock.unlock();
                return;
            }
        }
        sListLock.unlock();
        Log.e(Tag, "RemoveDxDynamicObj error! ");
    }

    public static Object NewDynamicListener(String str_listener_class, String str_custom_name) {
        Object obj_listener = null;
        try {
            // A concrete, non-abstract class matches neither branch, so null is returned and
            // nothing is registered.
            Class listener_impl = Class.forName(str_listener_class);
            if(listener_impl.isInterface()) {
                obj_listener = Proxy.newProxyInstance(listener_impl.getClassLoader(),
                        new Class[]{listener_impl}, new PxDynamicListenerProxy(str_custom_name));
            }
            else if(Modifier.isAbstract(listener_impl.getModifiers())) {
                // Only abstract methods pass the filter, so concrete methods keep their own
                // bodies. newInstance below calls the no-argument constructor, so the abstract
                // class must have one.
                ProxyFactory factory = new ProxyFactory();
                factory.setSuperclass(listener_impl);
                factory.setFilter(new MethodFilter() {
                    @Override
                    public boolean isHandled(Method m) {
                        return Modifier.isAbstract(m.getModifiers());
                    }
                });
                Class abClass = factory.createClass();
                obj_listener = abClass.newInstance();
                ((ProxyObject)obj_listener).setHandler(new PxDynamicListenerAbstract(str_listener_class, str_custom_name));
            }
        } catch (Exception ex) {
            // Lookup and proxy-building failures are logged under the SetStaticListener label and
            // leave obj_listener null.
            ex.printStackTrace();
            Log.e(Tag, "SetStaticListener Exception " + ex.getMessage());
        }

        if(obj_listener != null) {
            sListLock.lock();
            sPxDynamicObject.add(obj_listener);
            sListLock.unlock();
        }
        return obj_listener;
    }

    /**
     * str_listener_class must be an interface, since Proxy rejects other classes. The setter must
     * be declared directly on str_main_class, because getDeclaredMethod does not search
     * superclasses, and it must take exactly one parameter of that interface type.
     */
    public static void SetStaticListener(String str_main_class, String str_listener_class, String str_fun_name, String str_custom_name) {
        try {
            Class listener_impl = Class.forName(str_listener_class);
            InvocationHandler handler = new PxDynamicListenerProxy(str_custom_name);
            Object listener = Proxy.newProxyInstance(listener_impl.getClassLoader(),
                    new Class[]{listener_impl}, handler);

            try {
                Class sdk_obj_class = Class.forName(str_main_class);
                Method method = sdk_obj_class.getDeclaredMethod(str_fun_name, new Class[]{listener_impl});
                method.setAccessible(true);

                try {
                    // The Class object is passed as the receiver; reflection ignores the receiver
                    // for a static method.
                    method.invoke(sdk_obj_class, new Object[]{listener});
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                    Log.e(Tag, "SetStaticListener IllegalAccessException " + e.getMessage());
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                    Log.e(Tag, "SetStaticListener InvocationTargetException " + e.getMessage());
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                Log.e(Tag, "SetStaticListener NoSuchMethodException " + e.getMessage());
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            Log.e(Tag, "SetStaticListener ClassNotFoundException " + e.getMessage());
        }
        return;
    }

    /**
     * Works like SetStaticListener, except the setter is invoked on obj_main_class, so it can be
     * an instance method. str_main_class still names the class that is searched for the setter.
     */
    public static void SetStaticObjListener(Object obj_main_class, String str_main_class, String str_listener_class, String str_fun_name, String str_custom_name) {
        try {
            Class listener_impl = Class.forName(str_listener_class);
            InvocationHandler handler = new PxDynamicListenerProxy(str_custom_name);
            Object listener = Proxy.newProxyInstance(listener_impl.getClassLoader(), new Class[]{listener_impl}, handler);

            try {
                Class sdk_obj_class = Class.forName(str_main_class);
                Method method = sdk_obj_class.getDeclaredMethod(str_fun_name, new Class[]{listener_impl});
                method.setAccessible(true);

                try {
                    method.invoke(obj_main_class, new Object[]{listener});
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                    Log.e(Tag, "SetStaticObjListener IllegalAccessException " + e.getMessage());
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                    Log.e(Tag, "SetStaticObjListener InvocationTargetException " + e.getMessage());
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                Log.e(Tag, "SetStaticObjListener NoSuchMethodException " + e.getMessage());
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            Log.e(Tag, "SetStaticObjListener ClassNotFoundException " + e.getMessage());
        }
        return;
    }
}
