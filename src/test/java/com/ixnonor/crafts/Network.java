/*
 * Test helpers that set the network state Robolectric reports. They also make an HTTP client's
 * requests fail quickly by routing them through a proxy at a local port with nothing listening.
 */
package com.ixnonor.crafts;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.koushikdutta.ion.Ion;
import com.loopj.android.http.AsyncHttpClient;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.IOException;
import java.net.ServerSocket;

/** The device's network as the app sees it, and a server that can't be reached. */
public final class Network {
    private Network() {
    }

    public static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null active network info reads as offline; online means a connected Wi-Fi network.
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /**
     * Back online, Retry on the no-connection dialog shown, while every request of the client
     * fails; returns that dialog.
     */
    public static AlertDialog retryUnreachable(AsyncHttpClient client) throws IOException {
        // The app's no-connection dialog must be the latest one shown.
        AlertDialog offline = ShadowAlertDialog.getLatestAlertDialog();
        // Requests are made to fail before going online and clicking Retry, so the retried request
        // already meets the closed port.
        failRequests(client);
        setOnline(true);
        offline.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return offline;
    }

    /** Every later request of the client fails at once: it goes through a closed local port. */
    private static void failRequests(AsyncHttpClient client) throws IOException {
        // No retries, so the first refused connection is reported as the failure.
        client.setMaxRetriesAndTimeout(0, 0);
        client.setProxy("127.0.0.1", closedPort());
    }

    /** As failRequests, for Ion's shared client, until {@link #restoreIonRequests()}. */
    public static void failIonRequests() throws IOException {
        // Changes Ion's shared default instance, so every later Ion request in the process fails
        // until restoreIonRequests runs.
        Ion.getDefault(RuntimeEnvironment.getApplication()).getHttpClient().getSSLSocketMiddleware().enableProxy("127.0.0.1", closedPort());
    }

    public static void restoreIonRequests() {
        Ion.getDefault(RuntimeEnvironment.getApplication()).getHttpClient().getSSLSocketMiddleware().disableProxy();
    }

    private static int closedPort() throws IOException {
        // Port 0 lets the system pick a free port. Closing the socket on return leaves nothing
        // listening there, so connections to it are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
