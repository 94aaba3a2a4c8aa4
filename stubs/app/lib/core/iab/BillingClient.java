// Stand-in for the in-app billing helper (Play Billing is not served here): answers unpaid; no purchase flow completes.
package app.lib.core.iab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class BillingClient {
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean setupDone;
    private boolean disposed;
    private boolean enabled;
    private int pendingRequestCode = -1;
    private PurchaseFinishedListener pendingListener;

    public interface SetupFinishedListener {
        void onSetupFinished(BillingResult billingResult);
    }

    public interface QueryInventoryListener {
        void onQueryInventoryFinished(BillingResult billingResult, Inventory inventory);
    }

    public interface PurchaseFinishedListener {
        void onPurchaseFinished(BillingResult billingResult, Purchase purchase);
    }

    public BillingClient(Context context, String publicKey) {
        this.context = context;
    }

    /** Test-only: from now on every inventory query on this device reports the sku as purchased. */
    public static void markOwned(Context context, String sku) {
        context.getSharedPreferences("billing_stand_in", Context.MODE_PRIVATE).edit().putBoolean(sku, true).commit();
    }

    private boolean isOwned(String sku) {
        return context.getSharedPreferences("billing_stand_in", Context.MODE_PRIVATE).getBoolean(sku, false);
    }

    public void startSetup(final SetupFinishedListener listener) {
        if (disposed) {
            throw new IllegalStateException("Billing client was disposed.");
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (disposed) {
                    return;
                }
                setupDone = true;
                if (listener != null) {
                    listener.onSetupFinished(new BillingResult(BillingResult.OK, "Setup successful."));
                }
            }
        });
    }

    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> skus, final QueryInventoryListener listener) {
        checkSetupDone("queryInventory");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (disposed) {
                    return;
                }
                Inventory inventory = new Inventory();
                if (skus != null) {
                    for (String sku : skus) {
                        if (querySkuDetails) {
                            inventory.addSkuDetails(new SkuDetails(sku));
                        }
                        if (isOwned(sku)) {
                            inventory.addPurchase(new Purchase(sku, Purchase.STATE_PURCHASED));
                        }
                    }
                }
                if (listener != null) {
                    listener.onQueryInventoryFinished(new BillingResult(BillingResult.OK, "Inventory refresh successful."), inventory);
                }
            }
        });
    }

    public void enable() {
        checkSetupDone("enable");
        enabled = true;
    }

    public void launchPurchaseFlow(Activity activity, String sku, final int requestCode, PurchaseFinishedListener listener, String payload) {
        checkSetupDone("launchPurchaseFlow");
        final BillingResult result;
        if (!enabled) {
            result = new BillingResult(BillingResult.BILLING_UNAVAILABLE, "Billing is not enabled.");
        } else if (isOwned(sku)) {
            result = new BillingResult(BillingResult.ITEM_ALREADY_OWNED, "Item already owned: " + sku);
        } else {
            result = new BillingResult(BillingResult.USER_CANCELED, "Purchase not completed: no store to pay in.");
        }
        pendingRequestCode = requestCode;
        pendingListener = listener;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                finishPendingPurchase(requestCode, result);
            }
        });
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != pendingRequestCode || pendingListener == null) {
            return false;
        }
        finishPendingPurchase(requestCode, new BillingResult(BillingResult.USER_CANCELED, "Purchase not completed: no store to pay in."));
        return true;
    }

    public void dispose() {
        disposed = true;
        setupDone = false;
        enabled = false;
        pendingListener = null;
        pendingRequestCode = -1;
    }

    private void finishPendingPurchase(int requestCode, BillingResult result) {
        if (disposed || requestCode != pendingRequestCode || pendingListener == null) {
            return;
        }
        PurchaseFinishedListener listener = pendingListener;
        pendingListener = null;
        pendingRequestCode = -1;
        listener.onPurchaseFinished(result, null);
    }

    private void checkSetupDone(String operation) {
        if (!setupDone || disposed) {
            throw new IllegalStateException("Billing client is not set up. Can't perform operation: " + operation);
        }
    }
}
