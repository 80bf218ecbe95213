package com.velretro.teacher;

import android.app.Activity;
import android.content.Context;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactBridge;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.queue.ReactQueueConfiguration;
import com.facebook.react.modules.core.RCTNativeAppEventEmitter;
import com.facebook.soloader.SoLoader;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Plays the part of React Native that can't load here (its native bridge and the JavaScript app):
 * a ReactApplicationContext with an active catalyst instance whose RCTNativeAppEventEmitter
 * records each emitted event, and Arguments.createMap giving a JavaOnlyMap (robolectric.properties
 * registers the shadows).
 */
public class ReactTestHelper {

    @Implements(Arguments.class)
    public static class ShadowArguments {
        @Implementation
        public static WritableMap createMap() {
            return new JavaOnlyMap();
        }
    }

    /** The native library can't load: classes that would load it start without it. */
    @Implements(ReactBridge.class)
    public static class ShadowReactBridge {
        @Implementation
        public static void staticInit() {
        }
    }

    /** SoLoader looks for the app's native libraries, which can't load here. */
    @Implements(SoLoader.class)
    public static class ShadowSoLoader {
        @Implementation
        public static void init(Context context, boolean nativeExopackage) {
        }
    }

    /** Each emitted event as {name, data}. */
    public final List<Object[]> mEmitted = new ArrayList<>();
    /** What each promise from {@link #promise()} resolved or rejected with. */
    public final List<Object> mResolved = new ArrayList<>();
    public final List<Object> mRejected = new ArrayList<>();

    public ReactApplicationContext createContext(Activity activity) {
        Context base = activity != null ? activity : RuntimeEnvironment.getApplication();
        ReactApplicationContext context = new ReactApplicationContext(base);
        context.initializeWithInstance(proxy(CatalystInstance.class, (p, method, args) -> {
            switch (method.getName()) {
                case "getReactQueueConfiguration":
                    return proxy(ReactQueueConfiguration.class, (q, m, a) -> null);
                case "getJSModule":
                    return proxy(RCTNativeAppEventEmitter.class, (e, m, a) -> mEmitted.add(a));
                default:
                    return method.getReturnType() == boolean.class ? false : null;
            }
        }));
        context.onHostResume(activity);
        return context;
    }

    /** A promise that records what it resolves with, and the code (or Throwable) it is rejected with. */
    public Promise promise() {
        return proxy(Promise.class, (p, method, args) -> "resolve".equals(method.getName())
                ? mResolved.add(args == null ? null : args[0]) : mRejected.add(args[0]));
    }

    /** Runs the main looper, and waits for background work, until the condition holds (10 s at most). */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, InvocationHandler handler) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, handler);
    }
}
