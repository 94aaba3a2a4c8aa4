// Stand-in for Samsung In-App Purchase's purchase record (not served here): no purchase completes, so none is ever made.
package iap.model;

public final class IapPurchase {
}
