/*
 * Handles calls on javassist subclasses of abstract listener classes. Abstract methods are
 * forwarded with the custom name to PxDynamicListenerProxy.globalInvoke, and other methods run
 * their superclass body through proceed.
 */
package com.pelronix.pxextjava;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import javassist.util.proxy.MethodHandler;

public class PxDynamicListenerAbstract implements MethodHandler {
    private String mCustomName = null;
    private String mBaseClassName = null;
    public PxDynamicListenerAbstract(String baseName, String str_custom_name) {
        super();
        this.mCustomName = str_custom_name;
        this.mBaseClassName = baseName;
    }

    public Object invoke(Object self, Method method, Method proceed, Object[] args) throws Throwable {
        Object result = null;
        try {
            if (Modifier.isAbstract(method.getModifiers())) {
                result = PxDynamicListenerProxy.globalInvoke(mCustomName, self, method, args);
            }
            else {
                result = proceed.invoke(self, args);
            }
        } catch (Exception ex) {
            // Any exception is printed and null is returned in place of a result.
            ex.printStackTrace();
        }
        return result;
    }

}
