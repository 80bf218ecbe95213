/*
 * Starts the application and launcher activity under Robolectric, then checks that the splash
 * dialog is showing and that the activity's content is a React root for the expected component. It
 * then builds every project package against a React context and checks the module and view manager
 * names, in order. Non-public React methods are reached by reflection.
 */
package com.velretro.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.ViewGroup;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's start, as Android runs it: MainApplication, then the launcher activity. It prints what
 * the screen shows and what the project's packages give React Native (README: the start command).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * getDeclaredMethod finds only methods declared on that exact class, not inherited ones;
     * setAccessible opens the protected or private ones.
     */
    private static Method hidden(Class<?> type, String name) throws NoSuchMethodException {
        Method method = type.getDeclaredMethod(name);
        method.setAccessible(true);
        return method;
    }

    @Test
    public void mainActivityShowsTheSplashAndTheProjectsModulesReachReactNative() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
        // setup() runs the activity through create, start and resume.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The splash is the most recent dialog shown during startup.
        Dialog splash = ShadowDialog.getLatestDialog();
        assertTrue(splash.isShowing());
        assertTrue(splash.findViewById(android.R.id.content) != null);
        // The React root is the first child of the activity's content view.
        ReactRootView root = (ReactRootView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        Object component = hidden(ReactRootView.class, "getJSModuleName").invoke(root);
        // The component name the activity asks React Native to run.
        assertEquals("banxue_teacher_side", component);
        System.out.println("MainActivity: the splash is showing; the content is the React root for \"" + component + "\"");

        ReactNativeHost host = ((ReactApplication) activity.getApplication()).getReactNativeHost();
        Method getPackages = hidden(ReactNativeHost.class, "getPackages");
        ReactApplicationContext context = new ReactTestHelper().createContext(activity);
        List<String> modules = new ArrayList<>();
        List<String> viewManagers = new ArrayList<>();
        for (Object item : (List<?>) getPackages.invoke(host)) {
            ReactPackage reactPackage = (ReactPackage) item;
            // MainReactPackage and SplashScreenReactPackage are skipped, so only the project's own
            // packages are checked.
            if (!reactPackage.getClass().getName().startsWith("com.velretro.teacher.")) {
                continue;
            }
            for (NativeModule module : reactPackage.createNativeModules(context)) {
                modules.add(module.getName());
            }
            for (ViewManager manager : reactPackage.createViewManagers(context)) {
                viewManagers.add(manager.getName());
            }
        }
        System.out.println("native modules: " + modules);
        System.out.println("view managers: " + viewManagers);
        // The order follows the package list in MainApplication.
        assertEquals("[ASRModule, BXFeedbackModule, BXEditImageModule, BXWeClassModule, RNCardView, Orientation]",
                modules.toString());
        // The card view package's manager, named by RNCardViewManager.getName; no other project
        // package adds a view manager.
        assertEquals("[RNCardView]", viewManagers.toString());
    }
}
