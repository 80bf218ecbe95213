/*
 * Checks two React Native packages under Robolectric at xhdpi density. The card view package's
 * first view manager turns dp props into pixels on a CardView. The orientation package's first
 * native module sets the current activity's requested orientation and reports the configuration's
 * orientation through a callback. Each test builds its own context through the shared helper, with
 * an activity or with none.
 */
package com.velretro.teacher.reactnative;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.support.v7.widget.CardView;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.DisplayMetricsHolder;
import com.facebook.react.uimanager.ReactStylesDiffMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.velretro.teacher.ReactTestHelper;
import com.velretro.teacher.reactnative.cardview.RNCardViewPackage;
import com.velretro.teacher.reactnative.orientation.OrientationModule;
import com.velretro.teacher.reactnative.orientation.OrientationPackage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * xhdpi means a density of 2, so every dp prop asserted below doubles in pixels.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class CardViewAndOrientationTest {

    private final ReactTestHelper mHelper = new ReactTestHelper();

    @Test
    public void cardViewPropsSetRadiusAndElevationInPixels() {
        ReactApplicationContext context = mHelper.createContext(null);
        // Display metrics are filled from this context before any view is made, so that dp
        // conversions can use the xhdpi density.
        DisplayMetricsHolder.initDisplayMetricsIfNotInitialized(context);
        ViewManager manager = new RNCardViewPackage().createViewManagers(context).get(0);
        assertEquals("RNCardView", manager.getName());

        CardView view = (CardView) manager.createView(new ThemedReactContext(context, context), null);
        manager.updateProperties(view, new ReactStylesDiffMap(JavaOnlyMap.of("cornerRadius", 4.0, "cardElevation", 3.0)));

        // 4 dp of corner radius times density 2 gives 8 px, and 3 dp of elevation gives 6 px.
        assertEquals(8f, view.getRadius(), 0.01f);
        assertEquals(6f, view.getCardElevation(), 0.01f);
    }

    @Test
    public void orientationCallsLockTheCurrentActivityAndReportTheConfiguration() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        OrientationModule module = (OrientationModule) new OrientationPackage()
                .createNativeModules(mHelper.createContext(activity)).get(0);
        assertEquals("Orientation", module.getName());

        // Each lock is checked right after its call, so the order landscape, portrait, unlock also
        // shows that a later call replaces the earlier request.
        module.lockToLandscape();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        module.lockToPortrait();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        module.unlockAllOrientations();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, activity.getRequestedOrientation());

        List<Object> reported = new ArrayList<>();
        // The callback keeps args[1], the orientation name. The first call runs under the default
        // portrait configuration, and the +land qualifier added next switches the configuration,
        // so the second call reports LANDSCAPE.
        module.getOrientation(args -> reported.add(args[1]));
        RuntimeEnvironment.setQualifiers("+land");
        module.getOrientation(args -> reported.add(args[1]));
        assertEquals("[PORTRAIT, LANDSCAPE]", reported.toString());
    }

    @Test
    public void lockCallsWithoutAnActivityDoNothing() {
        // Built directly over a context with no activity; the test passes as long as neither call
        // throws.
        OrientationModule module = new OrientationModule(mHelper.createContext(null));
        module.lockToLandscape();
        module.unlockAllOrientations();
    }
}
