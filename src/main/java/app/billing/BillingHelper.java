/*
 * Wraps an in-app billing client for three configured product ids, storing their ownership in app
 * settings and reporting it to a listener. The constructor reads the ids and key from AppConfig
 * and runs the availability check, which sets supported. initBilling then creates the client and,
 * once setup succeeds, sets ready and queries inventory for the non-empty ids. Inventory and
 * purchase results both pass through setSkuOwned, which writes the matching AppUtils flag and
 * calls onOwnershipChanged. Purchases, activity results and enableBilling act only when the client
 * exists and ready is true.
 */
package app.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.lib.core.iab.BillingClient;
import app.lib.core.iab.BillingResult;
import app.lib.core.iab.Inventory;
import app.lib.core.iab.Purchase;
import app.lib.core.iab.SkuDetails;
import app.config.AppConfig;
import app.config.AppUtils;

import java.util.ArrayList;

public class BillingHelper {
    /**
     * Key passed to AppUtils.checkTrigger, with a count of 3, before checkBillingAvailable may
     * show the Play services dialog.
     */
    public static String billingTrigger = "billing_trigger";
    private String skuPrimary;
    private String skuPremium;
    private String skuSecondary;
    private String publicKey;
    private Context context;
    /**
     * Set only by checkBillingAvailable; initBilling, launchPurchase and disposeBilling return
     * early while it is false.
     */
    private boolean supported = false;
    private boolean loggingEnabled;
    private BillingClient billingClient;
    /**
     * True only after setup reports success; it stays false when setup fails or when initBilling
     * throws.
     */
    protected boolean ready;
    private ArrayList<String> skuList;
    /**
     * Result of the last availability check: 0 marks billing as supported, and 1 to 3 are the
     * codes that lead to the Play services dialog.
     */
    private int availabilityCode;
    private BillingListener listener;

    /**
     * Handles the inventory query started after setup. Ownership is written for all three ids
     * before their details are sent, and onReady comes last, only after a result that is not a
     * failure and has an inventory.
     */
    private BillingClient.QueryInventoryListener inventoryListener = new BillingClient.QueryInventoryListener() {
        @Override
        public void onQueryInventoryFinished(BillingResult billingResult, Inventory inventory) {
            if (billingResult == null || billingResult.isFailure() || inventory == null) {
                if (loggingEnabled) {
                    Log.d("BillingHelper", "query inventory failed" + billingResult.getMessage());
                }
                return;
            }
            // Each try block covers all three ids, so an exception on one id skips the rest of
            // that block; details still load because they sit in a separate block.
            try {
                notifyPurchaseState(skuPrimary, inventory);
                notifyPurchaseState(skuPremium, inventory);
                notifyPurchaseState(skuSecondary, inventory);
            }catch(Exception e) {}
            try {
                notifySkuDetails(skuPrimary, inventory);
                notifySkuDetails(skuPremium, inventory);
                notifySkuDetails(skuSecondary, inventory);
            }catch(Exception e){}
            if(listener != null) {
                listener.onReady(billingResult.isSuccess());
            }
        }
    };

    public interface BillingListener{
        public void onOwnershipChanged(String sku, boolean isOwned);
        public void onUnavailable();
        public void onDetailsLoaded(SkuDetails details);
        public void onReady(boolean ready);
    }

    /**
     * The availability check runs here, so supported is fixed at construction unless
     * checkBillingAvailable is called again. The context is cast to Activity whenever a dialog is
     * shown.
     */
    public BillingHelper(Context context, AppConfig appConfig, BillingListener billingListener) {
        this.context = context;
        skuPrimary = appConfig.getSkuPrimary();
        skuPremium = appConfig.getSkuPremium();
        skuSecondary = appConfig.getSkuSecondary();
        publicKey = appConfig.getPublicKey();
        listener = billingListener;
        Log.d("AppLibBilling", "skuPremiumVersion: "+skuPremium);
        checkBillingAvailable();
        if (!supported && loggingEnabled) {
            Log.d("BillingHelper", "Billing not supported!");
        }
    }

    /**
     * An unsupported device may get the resolvable-error dialog. A missing client, meaning
     * initBilling was not called or disposeBilling ran, leads to onUnavailable. A client whose
     * setup has not finished does nothing. The outcome arrives in purchaseListener.
     */
    private void launchPurchase(String sku) {
        if (!supported) {
            if (loggingEnabled) {
                Log.d("BillingHelper", "Billing not supported!");
            }
            showUnavailable();
            return;
        }
        if (billingClient == null) {
            if(listener != null) {
                listener.onUnavailable();
            }
            return;
        }
        try {
            if (ready) {
                billingClient.launchPurchaseFlow((Activity) context, sku, 10001, purchaseListener, "kjghuig");
            }
        }catch (Exception e) {}
    }

    /**
     * A purchase whose state is 0 marks its id owned, and any other state records it as not owned.
     * A failed or empty result leaves ownership unchanged.
     */
    private BillingClient.PurchaseFinishedListener purchaseListener = new BillingClient.PurchaseFinishedListener() {
        @Override
        public void onPurchaseFinished(BillingResult billingResult, Purchase purchase) {
            if (billingResult == null || billingResult.isFailure() || purchase == null){
                return;
            }
            setSkuOwned(purchase.getSku(), purchase.getPurchaseState() == 0);
        }
    };

    /**
     * An id with no purchase in the inventory is recorded as not owned, so each inventory refresh
     * can clear a flag as well as set it.
     */
    private void notifyPurchaseState(String sku, Inventory inventory) {
        if(sku == null || sku.isEmpty() || inventory == null) {
            return;
        }
        Purchase purchase = inventory.getPurchase(sku);
        setSkuOwned(sku, purchase != null && purchase.getPurchaseState() == 0);
    }

    /**
     * An id that matches none of the three configured ids skips the stored flags but still reaches
     * the listener. Because of the else-if chain, if two configured ids are equal, only the first
     * matching flag is written.
     */
    private void setSkuOwned(String sku, boolean owned) {
        if(sku == null || sku.isEmpty()) {
            return;
        }
        if(context != null) {
            if(sku.equals(skuPrimary)) {
                AppUtils.setPaidOwned(context, owned);
            }
            else if(sku.equals(skuPremium)) {
                AppUtils.setPremium(context, owned);
            }
            else if(sku.equals(skuSecondary)) {
                AppUtils.setPromoOwned(context, owned);
            }
        }
        if(listener != null) {
            listener.onOwnershipChanged(sku, owned);
        }
    }

    /**
     * An id without details in the inventory produces no callback, so the listener may get fewer
     * than three onDetailsLoaded calls.
     */
    private void notifySkuDetails(String sku, Inventory inventory) {
        if(sku == null || sku.isEmpty() || inventory == null) {
            return;
        }
        SkuDetails details = inventory.getSkuDetails(sku);
        if(details != null && listener != null) {
            listener.onDetailsLoaded(details);
        }
    }

    /**
     * Unlike checkBillingAvailable, this shows the dialog on every purchase attempt while
     * unsupported, without consulting the trigger counter, and it passes true rather than false.
     */
    private void showUnavailable() {
        // Play services status codes 1, 2 and 3 can be resolved by the user
        if (availabilityCode == 1
                || availabilityCode == 2
                || availabilityCode == 3) {
            AppUtils.showPlayServicesDialog((Activity) context, true);
        }
    }

    public void initBilling() {
        try {
            if (!supported) {
                if (loggingEnabled) {
                    Log.d("BillingHelper", "Billing not supported!");
                }
                return;
            }
            if (loggingEnabled && loggingEnabled) {
                Log.d("BillingHelper", "initGooglePlayBillingService()");
            }
            // A new client is created on each call and replaces any earlier one held in
            // billingClient.
            billingClient = new BillingClient(context, publicKey);
            billingClient.startSetup(new BillingClient.SetupFinishedListener() {
                @Override
                public void onSetupFinished(BillingResult billingResult) {
                    if (!billingResult.isSuccess()) {
                        if (loggingEnabled) {
                            Log.d("BillingHelper", "Problem setting up In-app Billing: " + billingResult);
                        }
                        ready = false;
                        return;
                    }
                    ready = true;
                    // The list is rebuilt on every successful setup and holds only the non-empty
                    // ids, in primary, premium, secondary order; if all three are empty, the query
                    // still runs with an empty list.
                    skuList = new ArrayList<String>();
                    if(skuPrimary != null && !skuPrimary.isEmpty()) {
                        skuList.add(skuPrimary);
                    }
                    if(skuPremium != null && !skuPremium.isEmpty()) {
                        skuList.add(skuPremium);
                        Log.d("AppLibBilling","Adding premium to sku list");
                    }
                    if(skuSecondary != null && !skuSecondary.isEmpty()) {
                        skuList.add(skuSecondary);
                        Log.d("AppLibBilling","Adding premium to sku list");
                    }
                    try {
                        billingClient.queryInventoryAsync(true, skuList, inventoryListener);
                    }catch (Exception e) {
                        Log.d("AppLibBilling","Query inventory failed: "+e.toString());
                        if (loggingEnabled) {
                            Log.d("BillingHelper", "Sth's null - query Inventory failed");
                        }
                    }
                }
            });
        } catch (Exception e) {
            // Reached when creating or starting the client throws, leaving billing marked not
            // ready.
            ready = false;
            e.printStackTrace();
        }
    }

    /**
     * Returns false whenever the client is missing, setup is not finished or the client throws, so
     * the caller can treat the result as its own.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        boolean result = false;
        try {
            if (billingClient != null && ready) {
                result = billingClient.handleActivityResult(requestCode, resultCode, data);
            }
        }catch (Exception e) {}
        return result;
    }

    /**
     * Does nothing until setup has succeeded.
     */
    public void enableBilling() {
        if(billingClient != null && ready) {
            billingClient.enable();
        }
    }

    /**
     * A code of 0 sets supported and returns true. For codes 1 to 3, the dialog is shown, with
     * false, only when AppUtils.checkTrigger agrees for billingTrigger and 3. Any nonzero code
     * leaves billing unsupported; for example, code 2 with the trigger not due returns false and
     * shows no dialog.
     */
    public boolean checkBillingAvailable() {
        // With no context the method returns false and leaves supported and availabilityCode as
        // they were.
        if (context == null) {
            return false;
        }
        availabilityCode = b.c.a.a.b.h.d(context);
        if (availabilityCode == 0) {
            supported = true;
            return true;
        }
        if ((availabilityCode == 1
                || availabilityCode == 2
                || availabilityCode == 3)
                && AppUtils.checkTrigger(context, billingTrigger, 3)) {
            AppUtils.showPlayServicesDialog((Activity) context, false);
        }
        supported = false;
        return false;
    }

    public void buyPrimary(){
        launchPurchase(skuPrimary);
    }

    /**
     * When billing is unsupported, the method returns before clearing the client. Otherwise it
     * disposes the client only if setup finished, then drops it, so later purchases report
     * onUnavailable and handleActivityResult returns false.
     */
    public void disposeBilling() {
        try {
            if (!supported) {
                if (loggingEnabled) {
                    Log.d("BillingHelper", "Billing not supported!");
                }
                return;
            }
            if (billingClient != null && ready) {
                billingClient.dispose();
            }
            billingClient = null;
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
}
