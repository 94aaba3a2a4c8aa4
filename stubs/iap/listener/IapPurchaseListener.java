// Stand-in for Samsung In-App Purchase's purchase listener (not served here).
package iap.listener;

import iap.model.IapPurchase;
import iap.model.IapResult;

public interface IapPurchaseListener {
    void onPurchaseFinished(IapResult result, IapPurchase purchase);
}
