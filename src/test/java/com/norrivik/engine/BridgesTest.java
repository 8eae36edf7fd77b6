/*
 * Calls each small native bridge once, checks the values they return, and compares the recorded
 * native calls, in order, with the expected lines.
 */
package com.norrivik.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The engine's small bridges: promocode, mail result, offerwall points, MoPub event. */
@RunWith(RobolectricTestRunner.class)
public class BridgesTest {

    @Test
    public void bridgesHandTheirValuesToTheEngine() {
        // Starts recording native calls; the full list is compared at the end, so nothing else may
        // be recorded in between.
        Natives.record();
        assertEquals("PROMO2014", NativeEngineCallbacks.getGamePromocode());
        NativeEngineCallbacks.promocodeChecked(1);
        com.norrivik.mail.NativeDelegate.OnMailSended(0, 7);
        assertTrue(com.norrivik.engine.sponsorpay.SPNativeDelegate.OnEarnPoints(5));
        assertTrue(com.norrivik.engine.tapjoy.NativeDelegate.OnEarnPoints(9));
        assertTrue(com.norrivik.engine.mopub.NativeDelegate.OnEventHappened(3));
        // One line per call, including getPromocode() produced by the promocode read above.
        assertEquals(Arrays.asList("getPromocode()", "onPromocodeChecked(1)", "mailSended(0, 7)",
                "SPNativeDelegate.earnedPoints(5)", "tapjoy.NativeDelegate.earnedPoints(9)",
                "mopub.NativeDelegate.eventHappened(3)"), Natives.lines());
    }
}
