// Stand-in for Samsung In-App Purchase's IapHelper (not served here): answers unpaid; no purchase completes.
package iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import iap.listener.IapInventoryListener;
import iap.listener.IapPurchaseListener;
import iap.listener.IapSetupListener;
import iap.model.IapProduct;
import iap.model.IapResult;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public final class IapHelper {
    private static final int IAP_ERROR_NONE = 0;
    private static final int IAP_PAYMENT_IS_CANCELED = 1;
    private static final int IAP_ERROR_INITIALIZATION = -1000;
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean connected;

    private IapHelper(Context context) {
        this.context = context;
    }

    public static IapHelper getInstance(Context context, int mode) {
        return new IapHelper(context);
    }

    /** Test-only: from now on queryItems on this device lists the item as bought today. */
    public static void markOwned(Context context, String itemId) {
        context.getSharedPreferences("iap_stand_in", Context.MODE_PRIVATE).edit()
                .putString(itemId, new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date())).commit();
    }

    public void setup(final IapSetupListener listener) {
        connected = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onSetupFinished(IAP_ERROR_NONE);
                }
            }
        });
    }

    public void queryItems(String groupId, int startNum, int endNum, String startDate, String endDate, final IapInventoryListener listener) {
        final ArrayList<IapProduct> products = new ArrayList<IapProduct>();
        final int code;
        if (connected) {
            code = IAP_ERROR_NONE;
            int index = 0;
            Map<String, ?> ownedItems = new TreeMap<String, Object>(context.getSharedPreferences("iap_stand_in", Context.MODE_PRIVATE).getAll());
            for (Map.Entry<String, ?> item : ownedItems.entrySet()) {
                String date = (String) item.getValue();
                if (date.compareTo(startDate) >= 0 && date.compareTo(endDate) <= 0) {
                    index++;
                    if (index >= startNum && index <= endNum) {
                        products.add(new IapProduct(item.getKey()));
                    }
                }
            }
        } else {
            code = IAP_ERROR_INITIALIZATION;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onInventoryLoaded(new IapResult(code), products);
                }
            }
        });
    }

    public void purchase(String groupId, String itemId, boolean showSuccessDialog, final IapPurchaseListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPurchaseFinished(new IapResult(IAP_PAYMENT_IS_CANCELED), null);
                }
            }
        });
    }

    public void dispose() {
        connected = false;
    }
}
