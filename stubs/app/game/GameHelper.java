// Stand-in for the Google Play games sign-in helper (Play games services are not served here): cannot sign anyone in.
package app.game;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

public class GameHelper {
    private final int clients;
    private GameClient listener;
    private boolean signedIn;
    private boolean debugLogging;

    public interface GameClient {
    }

    public GameHelper(Activity activity, int clients) {
        this.clients = clients;
    }

    public void setListener(GameClient listener) {
        this.listener = listener;
    }

    public void setSignedIn(boolean signedIn) {
        this.signedIn = signedIn;
    }

    public boolean isSignedIn() {
        return signedIn;
    }

    public void setDebugLogging(boolean debugLogging) {
        this.debugLogging = debugLogging;
    }

    public void connect(Activity activity) {
        signedIn = false;
        if (debugLogging) {
            Log.d("GameHelper", "connect(clients " + clients + "): no games service here, not signed in");
        }
    }

    public void disconnect() {
        signedIn = false;
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (debugLogging) {
            Log.d("GameHelper", "onActivityResult " + requestCode + ": no sign-in flow is running");
        }
    }
}
