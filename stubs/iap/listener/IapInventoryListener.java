// Stand-in for Samsung In-App Purchase's inventory listener (not served here).
package iap.listener;

import iap.model.IapProduct;
import iap.model.IapResult;

import java.util.ArrayList;

public interface IapInventoryListener {
    void onInventoryLoaded(IapResult result, ArrayList<IapProduct> products);
}
