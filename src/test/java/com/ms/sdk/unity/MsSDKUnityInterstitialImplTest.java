/*
 * Checks that interstitial load results reach Unity at once, tagged by placement id, while the
 * show, click and close events wait until the app regains focus. The final list fixes the exact
 * order of all seven messages.
 */
package com.ms.sdk.unity;

import static com.ms.sdk.string.AdsStrTable.*;
import static com.ms.sdk.unity.MsPolyProxyTest.idle;
import static com.ms.sdk.unity.MsPolyProxyTest.tap;
import static com.ms.sdk.unity.MsPolyProxyTest.unity;
import static org.junit.Assert.assertEquals;

import com.ms.sdk.TestSupport;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MsSDKUnityInterstitialImplTest {

    @Test
    public void interstitialEventsReachUnityPerPlaceIdAndWaitWithoutFocus() {
        MsPolyProxyTest.startGame();
        // Registering the empty id produces a load failure whose parameter is empty,
        // "DidLoadFail()", before "il_main" loads.
        MsBaseProxy.setInterstitialCallbackAt("");
        MsBaseProxy.setInterstitialCallbackAt("il_main");
        TestSupport.waitFor(() -> MsBaseProxy.isInterstitialReady("il_main"));
        // Three messages: init, the failure for "", and the success for il_main.
        TestSupport.waitFor(() -> unity().size() == 3);
        MsBaseProxy.showInterstitial("il_main");
        MsBaseProxy.onApplicationFocus(false);
        tap("Ad");
        tap("Close");
        // Only WillShow got through without focus; the remaining events are held.
        assertEquals(4, unity().size());

        MsBaseProxy.onApplicationFocus(true);
        // After focus returns, idle delivers the held events in the order they happened.
        idle();
        assertEquals(List.of("MS_Init_Complete()", Function_Interstitial_DidLoadFail + "()", Function_Interstitial_DidLoadSuccess + "(il_main)",
                Function_Interstitial_Willshow + "(il_main)", Function_Interstitial_Didshow + "(il_main)",
                Function_Interstitial_Didclick + "(il_main)", Function_Interstitial_Didclose + "(il_main)"), unity());
    }
}
