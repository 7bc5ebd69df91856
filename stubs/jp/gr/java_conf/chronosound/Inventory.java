package jp.gr.java_conf.chronosound;

/**
 * Stand-in for the inventory of Google Play billing. Google Play billing is a service these
 * machines lack, so the stand-in answers unpaid: this inventory holds no purchase.
 */
public class Inventory {

    /** Returns the purchase of the given product, or null: here always null (unpaid). */
    public Purchase getPurchase(String sku) {
        return null;
    }
}
