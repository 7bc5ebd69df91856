package jp.gr.java_conf.chronosound;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the Google Play billing helper. Google Play billing is a service these machines
 * lack, so this stand-in answers unpaid: setup reports billing unavailable, an inventory query
 * finds no purchase, a purchase ends in a failure result and a consume fails. It never sets the
 * "paid" preference.
 *
 * Listeners are called back synchronously, inside the call that starts the operation. DiagActivity
 * only logs in its callbacks (setup runs from onCreate after mHelper is assigned, the purchase from
 * the offer's OK button before the offer closes), so its flow is the same as with a later callback,
 * and the result is there as soon as the call returns.
 */
public class IabHelper {

    /** Response code of a failure: the billing service is not available. */
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    static final String UNAVAILABLE_MESSAGE = "Billing service unavailable on device.";

    /** Called when setup has finished. */
    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    /** Called when an inventory query has finished. */
    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    /** Called when a purchase flow has finished. */
    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    /** Called when consuming a purchase has finished. */
    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /**
     * The context and the public key are not used: there is no service to reach.
     */
    public IabHelper(Context ctx, String base64PublicKey) {
    }

    /** Reports billing unavailable (a failure result) to the listener. */
    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(unavailable());
    }

    /** Reports billing unavailable with an inventory that holds no purchase. */
    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        listener.onQueryInventoryFinished(unavailable(), new Inventory());
    }

    /**
     * Starts no purchase screen: the purchase ends at once in a failure result, with no purchase.
     */
    public void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) {
        listener.onIabPurchaseFinished(unavailable(), null);
    }

    /**
     * Returns false: this helper starts no purchase screen, so no activity result is its own.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /** Consumes nothing; a listener, if given, gets a failure result. */
    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        if (listener != null) {
            listener.onConsumeFinished(purchase, unavailable());
        }
    }

    static IabResult unavailable() {
        return new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, UNAVAILABLE_MESSAGE);
    }
}
