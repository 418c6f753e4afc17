/*
 * Drives each way PxDynamicListenerMgr attaches a listener, using real Android types under
 * Robolectric: a View click listener through an instance setter, a ClickableSpan built directly,
 * and a default uncaught-exception handler through a static setter. It also posts a message. After
 * each step it reads the native side's latest result, so every printed line reflects only the call
 * just made.
 */
package com.pelronix;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.pelronix.pxextjava.PxDynamicListenerMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The engine's part, run under Robolectric with the stand-in libPxExtJava from stubs/: it asserts
 * nothing and prints what the native side received after each step.
 * Run it with: mvn -q test -Dtest=PxExtJavaExample
 */
@RunWith(RobolectricTestRunner.class)
public class PxExtJavaExample {
    private static void show(String step) {
        System.out.println(step + " -> " + PxNative.nativeListenerResultString());
    }

    @Test
    public void run() {
        System.out.println("PxExtJava " + PxNative.Version());

        View view = new View(RuntimeEnvironment.getApplication());
        // The listener interface is given by its binary name with '$', because it is nested in
        // View; the last argument is the tag that prefixes every call the native side reports.
        PxDynamicListenerMgr.SetStaticObjListener(view, "android.view.View",
                "android.view.View$OnClickListener", "setOnClickListener", "EngineClick");
        view.performClick();
        show("View.performClick");

        // ClickableSpan is abstract, so the manager can build it. Only its abstract onClick goes
        // to the native side.
        ClickableSpan span = (ClickableSpan) PxDynamicListenerMgr.NewDynamicListener(
                "android.text.style.ClickableSpan", "EngineSpan");
        span.onClick(view);
        show("ClickableSpan.onClick");
        TextPaint paint = new TextPaint();
        // updateDrawState is concrete, so it runs ClickableSpan's own body and sends nothing to
        // the native side; the paint's underline flag shows that body ran.
        span.updateDrawState(paint);
        System.out.println("ClickableSpan.updateDrawState ran its own body: underline " + paint.isUnderlineText());

        PxDynamicListenerMgr.SetStaticListener("java.lang.Thread",
                "java.lang.Thread$UncaughtExceptionHandler", "setDefaultUncaughtExceptionHandler", "EngineCrash");
        // Calling the installed handler directly reaches the native side without actually throwing
        // on the test thread.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        show("UncaughtExceptionHandler.uncaughtException");

        PxNative.pxPostMessage(1, 2, "engine ready");
        show("pxPostMessage");

        // A second removal of the same object would only log an error, as PxDynamicListenerMgrTest
        // checks.
        PxDynamicListenerMgr.RemoveDxDynamicObj(span);
        System.out.println("RemoveDxDynamicObj released the span");
    }
}
