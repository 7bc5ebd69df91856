package jp.gr.java_conf.chronosound;

/**
 * Stand-in for a Google Play billing purchase. Google Play billing is a service these machines
 * lack, so the stand-in IabHelper answers unpaid and never hands one of these out; the class is
 * here because DiagActivity's listeners name it. Only the getters DiagActivity reads.
 */
public class Purchase {
    String mSku;
    String mOrderId;

    public Purchase(String sku, String orderId) {
        mSku = sku;
        mOrderId = orderId;
    }

    /** Returns the product id of the purchased item. */
    public String getSku() { return mSku; }

    /** Returns the order id of the purchase. */
    public String getOrderId() { return mOrderId; }

    @Override
    public String toString() {
        return "Purchase: " + mSku + " (order " + mOrderId + ")";
    }
}
