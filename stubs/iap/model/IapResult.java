// Stand-in for Samsung In-App Purchase's result (not served here): a response code, 0 = success.
package iap.model;

public final class IapResult {
    private final int responseCode;

    public IapResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
