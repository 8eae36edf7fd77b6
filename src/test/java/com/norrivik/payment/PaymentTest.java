/*
 * Drives purchases end to end under Robolectric. Each test builds a resumed EngineActivity, asks
 * for items through PaymentManager.tryBuy or a store restore, and runs frames with ticks so the
 * GL-thread and main-looper work runs. It then checks the engine callbacks listed by
 * Natives.lines() and the rows DatabaseHelper holds. Play payment ids are the last part of the
 * store SKU ("gems_small"), and Amazon ids add an "amz_" prefix to it. create must run before
 * ticks or settle, because both use the activity it sets. For a purchase to succeed, the store
 * must be paid before tryBuy.
 */
package com.norrivik.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.norrivik.engine.DatabaseHelper;
import com.norrivik.engine.EngineActivity;
import com.norrivik.engine.Natives;
import com.norrivik.expansions.ExpansionsManager;
import com.norrivik.payment.amazon.RequestFilter;
import com.norrivik.payment.inapp3.IabHelper;
import com.norrivik.payment.interfaces.IRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Purchases as the engine makes them: PaymentExpansion loaded by the expansions manager of a real
 * EngineActivity, PaymentManager.tryBuy, and ticks on the GL thread as the renderer fires them.
 * The stores are the billing stand-ins: unpaid unless the test pays.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    /**
     * Store SKUs shared by the Play and Amazon paths, which the stores are paid or loaded with.
     */
    private static final String GEMS = "com.norrivik.toydefense4.gems_small";
    private static final String UNLOCK = "com.norrivik.toydefense4.unlock_full";

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Set only by create; destroy uses it without a null check, so every test here calls create
     * first.
     */
    private ActivityController<EngineActivity> controller;
    private EngineActivity activity;

    @Before
    public void record() {
        // Runs before each test; tests that want only the later engine calls call it again.
        Natives.record();
    }

    @After
    public void destroy() {
        controller.pause().stop().destroy();
    }

    private void create() throws InterruptedException {
        // create, start and resume in order leave the activity resumed. settle then runs its
        // startup work, so restores and SKU listings are visible as soon as create returns.
        controller = Robolectric.buildActivity(EngineActivity.class).create().start().resume();
        activity = controller.get();
        settle();
    }

    /** Frames as the renderer draws them, each followed by the UI thread's work and the GL calls it queued. */
    private void ticks(int frames) throws InterruptedException {
        for (int i = 0; i < frames; i++) {
            // Begin and end fire as one pair inside a single GL runnable. ticks(3) therefore posts
            // three such runnables, each drained by its own settle.
            activity.runOnGLThread(new Runnable() {
                public void run() {
                    EngineActivity.fireBeginTick();
                    EngineActivity.fireEndTick();
                }
            });
            settle();
        }
    }

    private void settle() throws InterruptedException {
        // GL work may post to the UI thread and UI work may queue GL calls, so GL is drained on
        // both sides of the looper. A chain that goes deeper than this needs further ticks.
        Natives.glIdle(activity);
        shadowOf(Looper.getMainLooper()).idle();
        Natives.glIdle(activity);
    }

    private List<PaymentTransaction> transactions() {
        return DatabaseHelper.getHelper(app).getTransactions();
    }

    @Test
    public void unpaidPurchasesEndInCancelOnPlayAndErrorOnAmazon() throws Exception {
        create();
        // Neither store is paid, so the Play request is cancelled and the Amazon one reports an
        // error with code 1 and null.
        PaymentManager.tryBuy("gems_small", 1);
        PaymentManager.tryBuy("amz_gems_small", 1);
        ticks(4);
        assertTrue(Natives.lines().contains("OnCancel(gems_small)"));
        assertTrue(Natives.lines().contains("OnError(amz_gems_small, 1, null)"));
        assertTrue(transactions().isEmpty());
    }

    @Test
    public void paidPurchasesReachTheEngineAndAreStored() throws Exception {
        create();
        // The signature given here reappears as the fourth argument of OnPurchase.
        IabHelper.pay(app, GEMS, "play-signature");
        PaymentManager.tryBuy("gems_small", 1);
        ticks(3);
        // Paid only after the Play ticks, so the Play row is stored first, at index 0, and the
        // Amazon row at index 1.
        PurchasingManager.pay(app, GEMS, Item.ItemType.CONSUMABLE);
        PaymentManager.tryBuy("amz_gems_small", 1);
        ticks(3);

        List<PaymentTransaction> stored = transactions();
        assertEquals(2, stored.size());
        PaymentTransaction play = stored.get(0);
        assertEquals("gems_small", play.paymentId);
        // tryBuy asked for 1 but the row holds 100, so the stored quantity does not come from the
        // requested count.
        assertEquals(100, play.quantity);
        assertTrue(play.customData.contains("\"productId\":\"" + GEMS + "\""));
        // -1 marks an unconsumed purchase; a paid consumable is consumed once its ticks have run.
        assertNotEquals(-1, play.consumeTime);
        assertTrue(Natives.lines().contains(
                "OnPurchase(gems_small, 100, " + play.internalId + ", play-signature, " + play.customData + ")"));
        PaymentTransaction amazon = stored.get(1);
        assertEquals("amz_gems_small", amazon.paymentId);
        assertNotEquals(-1, amazon.time);
        // The Amazon callback carries no signature or custom data, so both fields are empty.
        assertTrue(Natives.lines().contains("OnPurchase(amz_gems_small, 1, " + amazon.internalId + ", , )"));
    }

    @Test
    public void unknownItemIsReportedAndReachesNoStore() throws Exception {
        create();
        PaymentManager.tryBuy("no_such_item", 1);
        ticks(2);
        // %f gives six decimals, so the tag reads "tryBuy (no_such_item, 1.000000)" where the
        // default locale uses a decimal point.
        assertFalse(ShadowLog.getLogsForTag(String.format("tryBuy (%s, %f)", "no_such_item", 1f)).isEmpty());
        for (String line : Natives.lines()) {
            assertFalse(line, line.contains("no_such_item"));
        }
        assertTrue(transactions().isEmpty());
    }

    @Test
    public void playRestoresHeldPurchasesAndConsumesAfterPurchaseProcessed() throws Exception {
        // Held before create, so the restore at startup finds it and stores an unconsumed row.
        IabHelper.hold(app, GEMS, "gems_small");
        create();
        PaymentTransaction restored = transactions().get(0);
        assertEquals("gems_small", restored.paymentId);
        assertEquals(-1, restored.consumeTime);
        // Consuming waits for purchaseProcessed; the ticks let that consume finish.
        PaymentManager.getInstance().purchaseProcessed(restored);
        ticks(3);
        assertNotEquals(-1, restored.consumeTime);
        // the store holds it no more: unpaid, it is not "already owned" but cancelled
        PaymentManager.tryBuy("gems_small", 1);
        ticks(3);
        assertTrue(Natives.lines().contains("OnCancel(gems_small)"));
    }

    @Test
    public void amazonRestoresEntitlementsAtEachStartToTheirRows() throws Exception {
        create();
        PurchasingManager.pay(app, UNLOCK, Item.ItemType.ENTITLED);
        PaymentManager.tryBuy("amz_unlock_full", 1);
        ticks(3);
        // The row id must stay the same across the restart below.
        long id = transactions().get(0).internalId;
        Natives.record();
        // The activity is restarted without being destroyed, so the restore runs at start again.
        controller.pause().stop().start().resume();
        ticks(2);
        // Still one row: the restored entitlement reuses its stored row, and is reported with
        // quantity 0 and the same id.
        assertEquals(1, transactions().size());
        assertTrue(Natives.lines().contains("OnPurchase(amz_unlock_full, 0, " + id + ", , )"));
    }

    @Test
    public void amazonItemKeepsItsConsumableFlagAndIsFoundBySku() throws Exception {
        create();
        IRequest unlock = PaymentManager.getInstance().getRequest("amz_unlock_full");
        assertFalse(unlock.isConsumable());
        // The filter matches the request by its store SKU, not by the "amz_" payment id.
        assertTrue(new RequestFilter().setSku(UNLOCK).accept(unlock));
    }

    @Test
    public void resentTransactionReachesTheEngineWithItsToast() throws Exception {
        create();
        PaymentExpansion expansion = (PaymentExpansion) ExpansionsManager.getInstance(activity)
                .getExpansion(PaymentExpansion.class);
        // Quantity 0 shows no toast; quantity 100 at the next call shows "+100".
        expansion.resendTransaction("unlock_full", 0, 7);
        ticks(2);
        assertTrue(Natives.lines().contains("OnPurchase(unlock_full, 0, 7, , )"));
        assertNull(ShadowToast.getLatestToast());
        expansion.resendTransaction("gems_small", 100, 8);
        ticks(2);
        assertTrue(Natives.lines().contains("OnPurchase(gems_small, 100, 8, , )"));
        assertEquals("Purchase complete: +100", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void listedSkuDetailsReachTheEngine() throws Exception {
        // Listed before create, so the details are read at startup. The price string, with its
        // comma and euro sign, reaches the engine unchanged.
        IabHelper.list(app, GEMS, "0,99 €", "Gems");
        create();
        assertTrue(Natives.lines().contains("UpdateSkuDetails(gems_small, 0,99 €, Gems)"));
        // unlock_full is not listed, so no details line may name it.
        for (String line : Natives.lines()) {
            assertFalse(line, line.startsWith("UpdateSkuDetails(unlock_full"));
        }
    }
}
