// Stand-in for the in-app billing helper's Purchase (Play Billing is not served here): a sku and its state (0 = purchased).
package app.lib.core.iab;

public final class Purchase {
    static final int STATE_PURCHASED = 0;

    private final String sku;
    private final int purchaseState;

    Purchase(String sku, int purchaseState) {
        this.sku = sku;
        this.purchaseState = purchaseState;
    }

    public String getSku() {
        return sku;
    }

    public int getPurchaseState() {
        return purchaseState;
    }
}
