// Stand-in for Samsung In-App Purchase's setup listener (not served here).
package iap.listener;

public interface IapSetupListener {
    void onSetupFinished(int responseCode);
}
