/*
 * Checks the feedback module against FeedbackAPI, whose unread count comes from system property
 * "feedback.unread": a number is the count, anything else is an error with code 1.
 * getFeedbackUnreadCount settles the helper's promise with the count or the error code, and
 * openFeedback reaches the API only when the context holds an activity.
 */
package com.velretro.teacher.reactnative;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.velretro.teacher.ReactTestHelper;
import com.velretro.teacher.reactnative.feedback.BXFeedbackModule;
import com.velretro.teacher.reactnative.feedback.BXFeedbackPackage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    private final ReactTestHelper mHelper = new ReactTestHelper();

    @After
    public void clearService() {
        System.clearProperty("feedback.unread");
    }

    @Test
    public void unreadCountFromTheServiceIsResolved() {
        System.setProperty("feedback.unread", "3");
        BXFeedbackModule module = (BXFeedbackModule) new BXFeedbackPackage()
                .createNativeModules(mHelper.createContext(null)).get(0);
        module.getFeedbackUnreadCount(mHelper.promise());
        assertEquals("[3]", mHelper.mResolved.toString());
    }

    @Test
    public void failingServiceRejectsWithItsErrorCode() {
        // "timeout" fails integer parsing, so the API reports ERROR_BAD_ANSWER, code 1, and the
        // promise is rejected with that code.
        System.setProperty("feedback.unread", "timeout");
        new BXFeedbackModule(mHelper.createContext(null)).getFeedbackUnreadCount(mHelper.promise());
        assertEquals("[1]", mHelper.mRejected.toString());
        assertEquals(0, mHelper.mResolved.size());
    }

    @Test
    public void openFeedbackAsksTheServiceOnlyWithAnActivity() {
        // Without an activity the module rejects with E_NO_ACTIVITY before calling the API, so no
        // FeedbackAPI log line exists yet.
        new BXFeedbackModule(mHelper.createContext(null)).openFeedback(mHelper.promise());
        assertEquals(0, ShadowLog.getLogsForTag("FeedbackAPI").size());
        assertEquals("[E_NO_ACTIVITY]", mHelper.mRejected.toString());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The same helper serves both calls, so its rejected list still holds the first call's
        // code while the resolved list gets only this call's null.
        new BXFeedbackModule(mHelper.createContext(activity)).openFeedback(mHelper.promise());
        assertEquals(1, ShadowLog.getLogsForTag("FeedbackAPI").size());
        assertEquals("[null]", mHelper.mResolved.toString());
    }
}
