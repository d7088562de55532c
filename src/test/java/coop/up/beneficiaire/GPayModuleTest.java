/*
 * Exercises GPayModule's push of a card to the wallet through a test harness of JavaScript results
 * and the activity's shadow. A push starts the wallet screen for request 1337; answer plays that
 * screen and returns the result, and the module turns it into OK, CANCELLED or KO events. The
 * pushed cards are read back from TapAndPayClient to check what the module sent, and
 * isCardTokenized reports whether a card was accepted.
 */
package coop.up.beneficiaire;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import android.app.Activity;

import com.google.android.gms.tapandpay.TapAndPay;
import com.google.android.gms.tapandpay.TapAndPayClient;
import com.google.android.gms.tapandpay.issuer.PushTokenizeRequest;

@RunWith(RobolectricTestRunner.class)
public class GPayModuleTest {

    /**
     * Snake-case keys that the module maps onto the request's address fields; a JSON holding only
     * a name is also accepted and leaves the other fields null.
     */
    static final String ADDRESS = "{\"address1\":\"1 rue Haute\",\"country_code\":\"FR\",\"locality\":\"Lyon\",\"name\":\"Marie\","
            + "\"postal_code\":\"69001\",\"administrative_area\":\"ARA\",\"address2\":\"Bat B\",\"phone_number\":\"0600000000\"}";

    /** Plays the wallet's push screen and hands its answer back to the activity. */
    static ShadowActivity.IntentForResult answer(Results js, int resultCode) {
        // Assumes a push has started an activity; with none pending, started is null and the next
        // line throws.
        ShadowActivity.IntentForResult started = shadowOf(js.activity).getNextStartedActivityForResult();
        // Result and data are returned together, as the wallet screen would reply for that code.
        shadowOf(js.activity).receiveResult(started.intent, resultCode, TapAndPayClient.answerPushScreen(resultCode));
        return started;
    }

    static PushTokenizeRequest lastCard() {
        List<PushTokenizeRequest> cards = TapAndPayClient.getCards();
        // The most recent push; fails if no card has been pushed.
        return cards.get(cards.size() - 1);
    }

    @Test
    public void anAcceptedPushReachesTheWalletAndEndsOk() {
        Results js = new Results();
        GPayModule module = js.module("GPayModule");
        // checkGPay must come first: without it, as the next test shows, addToGpay starts no
        // activity.
        module.checkGPay();
        module.addToGpay("tok-1", "1111", ADDRESS);
        ShadowActivity.IntentForResult started = answer(js, Activity.RESULT_OK);
        assertEquals(1337, started.requestCode);
        assertEquals(TapAndPay.ACTION_PUSH_TOKENIZE, started.intent.getAction());
        // js.all keeps every event in order: a removal event comes before the OK of the accepted
        // push.
        assertEquals("[GPAY_EVENT_REMOVED removed, GPAY_EVENT_OK ok]", js.all.toString());

        PushTokenizeRequest card = lastCard();
        assertEquals("ExampleCo **** 1111", card.displayName);
        assertEquals("1111", card.lastDigits);
        assertArrayEquals("tok-1".getBytes(), card.opaquePaymentCard);
        assertEquals(3, card.network);
        assertEquals("1 rue Haute", card.userAddress.address1);
        assertEquals("FR", card.userAddress.countryCode);
        assertEquals("Lyon", card.userAddress.locality);
        assertEquals("Marie", card.userAddress.name);
        assertEquals("69001", card.userAddress.postalCode);
        assertEquals("0600000000", card.userAddress.phoneNumber);

        // Resolves true because the card ending 1111 was accepted above.
        module.isCardTokenized("1111", js.promise());
        assertEquals("resolved true", js.last());
    }

    @Test
    public void cancelledOrFailedPushesEndAccordinglyAndKeepNothing() {
        Results js = new Results();
        GPayModule module = js.module("GPayModule");
        module.addToGpay("tok-2", "2222", ADDRESS);
        // No checkGPay has been made yet, so the push starts nothing.
        assertNull(shadowOf(js.activity).getNextStartedActivityForResult());

        module.checkGPay();
        module.addToGpay("tok-2", "2222", "{\"name\":\"Jean\"}");
        answer(js, Activity.RESULT_CANCELED);
        assertEquals("GPAY_EVENT_CANCELLED cancelled", js.last());
        module.addToGpay("tok-2", "2222", ADDRESS);
        answer(js, 5);
        assertTrue(js.last(), js.last().startsWith("GPAY_EVENT_KO error (5) Intent { act=" + TapAndPay.ACTION_PUSH_TOKENIZE));
        module.addToGpay("tok-2", "2222", ADDRESS);
        // Null data gives a KO event whose detail reads "null".
        shadowOf(js.activity).receiveResult(shadowOf(js.activity).getNextStartedActivityForResult().intent, 6, null);
        assertEquals("GPAY_EVENT_KO error (6) null", js.last());
        module.isCardTokenized("2222", js.promise());
        // No push for 2222 was accepted, so it is not tokenized.
        assertEquals("resolved false", js.last());
        module.isCardTokenized(null, js.promise());
        // A null identifier is rejected with a code and message, never resolved.
        assertEquals("rejected IsCardTokenizedError No card identifier", js.last());

        module.addToGpay("tok-3", "3333", "{\"name\":\"Jean\"}");
        answer(js, Activity.RESULT_OK);
        assertEquals("Jean", lastCard().userAddress.name);
        // Fields missing from the address JSON stay null in the pushed request.
        assertNull(lastCard().userAddress.address1);

        assertTrue(module.canUseGPay);
        module.checkGPay();
        // A further checkGPay on the same module leaves canUseGPay false, as asserted here.
        assertFalse(module.canUseGPay);
    }
}
