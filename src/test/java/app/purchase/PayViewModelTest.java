/*
 * Tests PayViewModel against the static BillingClient state that each test fills in: a catalogue
 * of product details, owned purchases, the purchase the next billing flow returns, and the
 * response code for detail queries. Each test calls the model with one PayListener that turns
 * every callback into a short string in a shared list, and then checks the whole sequence at once.
 * The purchase test also checks the model's private activity field by reflection once every flow
 * has finished, and the last test checks the review helper by its log lines.
 */
package app.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetails.PricingPhase;
import com.android.billingclient.api.ProductDetails.PricingPhases;
import com.android.billingclient.api.ProductDetails.SubscriptionOfferDetails;
import com.android.billingclient.api.Purchase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PayViewModelTest {
    /**
     * Callbacks append here in arrival order, so the assertions check both which callbacks fired
     * and their order.
     */
    private final List<String> events = new ArrayList<>();
    private final PayListener listener = new PayListener() {
        @Override
        public void onPurchasesQueried(List<? extends Purchase> purchases) {
            events.add("purchases " + purchases.size());
        }

        @Override
        public void onProductDetailsQueried(Map<String, ? extends ProductDetails> productDetails) {
            events.add("details " + productDetails.keySet());
        }

        @Override
        public void onPaySuccess(List<? extends Purchase> purchases) {
            events.add("paid " + purchases.get(0).getPurchaseToken());
        }

        @Override
        public void onAcknowledged(List<? extends Purchase> purchases) {
            events.add("acknowledged " + purchases.get(0).isAcknowledged());
        }

        @Override
        public void onError(String errorMessage) {
            events.add(errorMessage);
        }
    };
    private final PayViewModel model = new PayViewModel(RuntimeEnvironment.getApplication());
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * BillingClient keeps its catalogue, purchases, next purchase and response code in static
     * fields, so they are reset before each test to stop one test's data leaking into the next.
     */
    @Before
    public void emptyStore() {
        BillingClient.catalogue.clear();
        BillingClient.purchases.clear();
        BillingClient.nextPurchase = null;
        BillingClient.productDetailsResponseCode = BillingClient.BillingResponseCode.OK;
    }

    /**
     * Builds an offer with one tag and one pricing phase per price, in the given order; for
     * example offer("trial", "promo", 0, 9990000) has a zero-price phase followed by a paid one.
     */
    private static SubscriptionOfferDetails offer(String token, String tag, long... prices) {
        List<PricingPhase> phases = new ArrayList<>();
        for (long price : prices)
            phases.add(new PricingPhase(price));
        return new SubscriptionOfferDetails(token, Collections.singletonList(tag), new PricingPhases(phases));
    }

    @Test
    public void queryPurchasesAnswersWhatTheUserOwns() {
        // The first query runs against empty purchases and reports a size of 0; the second, after
        // one purchase is added, reports 1.
        model.queryPurchases(listener);
        BillingClient.purchases.add(new Purchase("token", Purchase.PurchaseState.PURCHASED));
        model.queryPurchases(listener);
        assertEquals(Arrays.asList("purchases 0", "purchases 1"), events);
    }

    @Test
    public void queryProductDetailsAnswersTheCatalogue() {
        model.queryProductDetails(Collections.singletonList("monthly"), listener);
        BillingClient.catalogue.add(new ProductDetails("monthly", new ArrayList<>()));
        BillingClient.catalogue.add(new ProductDetails("yearly", new ArrayList<>()));
        // Only the requested id comes back, so "yearly" stays out of the map even though it is in
        // the catalogue.
        model.queryProductDetails(Collections.singletonList("monthly"), listener);
        BillingClient.productDetailsResponseCode = BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE;
        // With SERVICE_UNAVAILABLE the listener gets the error string "get product fail" and no
        // details at all.
        model.queryProductDetails(Collections.singletonList("monthly"), listener);
        assertEquals(Arrays.asList("details []", "details [monthly]", "get product fail"), events);
    }

    @Test
    public void purchaseTakesTheCheapestTaggedOfferAndEndsAsTheUserDoes() throws Exception {
        // The catalogue is still empty, so this call ends with "not find product".
        model.startPurchase(activity, "monthly", "promo", "uuid", listener);
        BillingClient.catalogue.add(new ProductDetails("monthly", Arrays.asList(
                offer("cheap-untagged", "other", 100), offer("plain", "promo", 4990000),
                offer("trial", "promo", 0, 9990000))));
        // The untagged offer priced 100 is skipped although it is the lowest. Of the two "promo"
        // offers, the one whose phases are 0 and 9990000 is chosen over the single 4990000 phase.
        // No next purchase is set, so the flow ends as "pay cancel".
        model.startPurchase(activity, "monthly", "promo", "uuid", listener);
        assertEquals("trial", BillingClient.lastBillingFlow.productDetailsParamsList.get(0).offerToken);
        BillingClient.nextPurchase = new Purchase("bought", Purchase.PurchaseState.PURCHASED);
        // A successful flow reports the bought purchase's token and then reports it as
        // acknowledged.
        model.startPurchase(activity, "monthly", "promo", "uuid", listener);
        BillingClient.purchases.add(new Purchase("second", Purchase.PurchaseState.PURCHASED));
        // Once the user already owns a purchase, a new flow is refused with "exceed purchases
        // allowed".
        model.startPurchase(activity, "monthly", "promo", "uuid", listener);
        assertEquals(Arrays.asList("not find product", "pay cancel", "paid bought", "acknowledged true",
                "exceed purchases allowed"), events);
        // The model must not keep the activity once the flows are over; the field is read by
        // reflection because it is private.
        Field held = PayViewModel.class.getDeclaredField("activity");
        held.setAccessible(true);
        assertNull(held.get(model));
    }

    @Test
    public void reviewRequestsTheInfoAndLaunchesTheFlow() {
        ReviewHelper.INSTANCE.requestReviewInfo(activity);
        // Review info arrives through the main looper, so the looper is idled before the tagged
        // log lines are collected.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ReviewHelper"))
            messages.add(item.msg);
        assertEquals(Arrays.asList("init: get reviewInfo sucess", "innerReview: launchReviewFlow success"), messages);
    }
}
