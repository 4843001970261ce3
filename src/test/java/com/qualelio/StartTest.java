/*
 * Checks one launch end to end. The launcher intent reaches GameActivity through the Qualelio
 * alias, and the application is GameApplication. GameAgent and QualelioSDK must hold the activity,
 * the app id and the application, the screenshot observer must be registered, and the start action
 * must be logged.
 */
package com.qualelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.provider.MediaStore;

import com.qualelio.seerh5.GameActivity;
import com.qualelio.seerh5.GameAgent;
import com.qualelio.seerh5.GameApplication;
import com.qualelio.taomeesdk.QualelioSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherStartsTheGameAndInitialisesTheSdk() {
        GameActivity activity = TestSupport.startGame();

        assertTrue(RuntimeEnvironment.getApplication() instanceof GameApplication);
        // The intent's component is the alias name, because startGame sets it from the resolved
        // alias while starting the alias's target class.
        assertEquals("com.qualelio.seerh5.QualelioActivity", activity.getIntent().getComponent().getClassName());
        assertSame(activity, GameAgent.getActivity());
        QualelioSDK sdk = QualelioSDK.getInstance();
        assertEquals("YOUR_QUALELIO_APP_ID", sdk.getAppId());
        assertSame(RuntimeEnvironment.getApplication(), sdk.getGameApplication());
        // A content observer on the external images URI shows that the screenshot watch was
        // started during launch.
        assertFalse(shadowOf(activity.getContentResolver())
                .getContentObservers(MediaStore.Images.Media.EXTERNAL_CONTENT_URI).isEmpty());
        assertTrue(ShadowLog.getLogsForTag("GDTAction").stream().anyMatch(l -> l.msg.equals("action START_APP")));
    }
}
