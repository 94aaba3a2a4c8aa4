// Stand-in for Samsung In-App Purchase's product (not served here): an owned item by its id.
package iap.model;

public class IapProduct {
    private final String productId;

    public IapProduct(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }
}
