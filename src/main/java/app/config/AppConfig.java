package app.config;

/**
 * Product ids (SKUs) of the in-app purchases and the store's public key
 */

public class AppConfig {
    private final String skuPremium;
    private final String skuPrimary;
    private final String skuSecondary;
    private final String publicKey;

    AppConfig(String skuPremium, String skuPrimary, String skuSecondary, String publicKey) {
        this.skuPremium = skuPremium;
        this.skuPrimary = skuPrimary;
        this.skuSecondary = skuSecondary;
        this.publicKey = publicKey;
    }

    public String getSkuPremium() {
        return skuPremium;
    }

    public String getSkuPrimary() {
        return skuPrimary;
    }

    public String getSkuSecondary() {
        return skuSecondary;
    }

    public String getPublicKey() {
        return publicKey;
    }
}
