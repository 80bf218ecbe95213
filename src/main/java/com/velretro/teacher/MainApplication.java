/*
 * Starts the React Native side of the app: the Application owns a single ReactNativeHost, hands it
 * out through getReactNativeHost, and loads the native libraries when the process starts. The host
 * lists the native packages in the order React Native sees them and names the JavaScript entry
 * module.
 */
package com.velretro.teacher;

import android.app.Application;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;
import com.facebook.soloader.SoLoader;
import com.velretro.teacher.reactnative.asr.ASRPackage;
import com.velretro.teacher.reactnative.cardview.RNCardViewPackage;
import com.velretro.teacher.reactnative.feedback.BXFeedbackPackage;
import com.velretro.teacher.reactnative.graffiti.BXEditImagePackage;
import com.velretro.teacher.reactnative.orientation.OrientationPackage;
import com.velretro.teacher.reactnative.record.BXWeClassPackage;

import org.devio.rn.splashscreen.SplashScreenReactPackage;

import java.util.Arrays;
import java.util.List;

public class MainApplication extends Application implements ReactApplication {

    private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
            // Developer support is off, so there is no dev menu and no packager; the app runs from
            // its bundled JavaScript.
            return false;
        }

        @Override
        protected List<ReactPackage> getPackages() {
            // The list order is the order modules reach React Native; AppStartTest checks the
            // project's module names in this exact order, so reordering or adding packages changes
            // its expected lists.
            return Arrays.<ReactPackage>asList(
                    new MainReactPackage(),
                    new SplashScreenReactPackage(),
                    new ASRPackage(),
                    new BXFeedbackPackage(),
                    new BXEditImagePackage(),
                    new BXWeClassPackage(),
                    new RNCardViewPackage(),
                    new OrientationPackage()
            );
        }

        @Override
        protected String getJSMainModuleName() {
            // The JavaScript bundle's entry module; it must match the entry file the bundle is
            // built from.
            return "index";
        }
    };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // SoLoader must be set up before React Native loads any native library, so this runs as
        // the process starts; false turns off native exopackage loading.
        SoLoader.init(this, false);
    }
}
