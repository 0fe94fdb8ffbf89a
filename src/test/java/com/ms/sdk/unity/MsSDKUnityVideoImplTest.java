/*
 * Checks that rewarded-video load results and WillOpen reach Unity at once, even without focus,
 * while the open, click, reward and close events wait for focus and then arrive in order.
 */
package com.ms.sdk.unity;

import static com.ms.sdk.string.AdsStrTable.*;
import static com.ms.sdk.unity.MsPolyProxyTest.idle;
import static com.ms.sdk.unity.MsPolyProxyTest.tap;
import static com.ms.sdk.unity.MsPolyProxyTest.unity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ms.sdk.TestSupport;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MsSDKUnityVideoImplTest {

    /** Load results and WillOpen reach Unity at once; the ad's events wait while Unity has no focus. */
    @Test
    public void rewardedEventsReachUnityInOrderOnceFocusReturns() {
        MsPolyProxyTest.startGame();
        // Focus is dropped before loading, so the load success below shows that load messages are
        // never held.
        MsBaseProxy.onApplicationFocus(false);
        // The load callback is set without a placement id, so the load message carries an empty
        // parameter.
        MsBaseProxy.setRewardVideoLoadCallback();
        TestSupport.waitFor(() -> unity().contains(Function_Reward_DidLoadSuccess + "()"));
        assertTrue(MsBaseProxy.isRewardReady());
        // The id given to show tags every message from here on.
        MsBaseProxy.showRewardVideo("rv_main");
        tap("Ad");
        // Tapping Finish ends the ad. Its events join the held ones because the app still has no
        // focus.
        tap("Finish");
        // The list is copied into an ArrayList because List.of is immutable and the expected list
        // is extended below.
        List<String> expected = new ArrayList<>(List.of("MS_Init_Complete()", Function_Reward_DidLoadSuccess + "()", Function_Reward_WillOpen + "(rv_main)"));
        assertEquals(expected, unity());

        MsBaseProxy.onApplicationFocus(true);
        // Idle delivers the four held events: DidOpen, DidClick, DidGivien, DidClose.
        idle();
        expected.addAll(List.of(Function_Reward_DidOpen + "(rv_main)", Function_Reward_DidClick + "(rv_main)",
                Function_Reward_DidGivien + "(rv_main)", Function_Reward_DidClose + "(rv_main)"));
        assertEquals(expected, unity());
    }
}
