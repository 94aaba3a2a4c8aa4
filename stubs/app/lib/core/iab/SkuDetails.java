// Stand-in for the in-app billing helper's SkuDetails (Play Billing is not served here): the product a sku names.
package app.lib.core.iab;

public final class SkuDetails {
    private final String sku;

    SkuDetails(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
