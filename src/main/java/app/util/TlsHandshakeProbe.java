/*
 * Tests whether a host completes a TLS handshake on a fixed port and reports the outcome to a
 * Cordova callback. The constructor arms a timeout on a Handler and runs HandshakeTask on the
 * thread pool. The task's background step opens, handshakes and closes the socket, and its result
 * step sends "8029" on success or "8030" on failure. If the timeout fires first, it sends "8030"
 * and cancels the task.
 */
package app.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;

import java.io.IOException;
import java.net.Socket;

import javax.net.ssl.SSLSocket;

public class TlsHandshakeProbe {

    private String logTag = TlsHandshakeProbe.class.getSimpleName();
    private int socketTimeoutMs = 6000;
    private int handshakeTimeoutMs = 10000;
    private CallbackContext callback;
    private Context context;
    /**
     * Volatile because the background thread writes it and the timeout runnable reads it on the
     * handler's thread.
     */
    private volatile boolean handshakeSucceeded;
    /**
     * new Handler() binds to the constructing thread's Looper, so the probe must be created on a
     * thread that has one, such as the main thread.
     */
    private Handler timeoutHandler = new Handler();
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public final void run() {
            if ((callback != null) && (!handshakeSucceeded)) {
                timeoutHandler.removeCallbacks(timeoutRunnable);
                callback.sendPluginResult(new PluginResult(PluginResult.Status.OK, "8030"));
                if (handshakeTask != null) {
                    // cancel(true) interrupts the worker, and a cancelled AsyncTask runs
                    // onCancelled instead of onPostExecute, so no second result follows this one.
                    handshakeTask.cancel(true);
                }
            }
        }
    };

    private HandshakeTask handshakeTask;

    public TlsHandshakeProbe(String host, Context context, CallbackContext callback) {
        this.context = context;
        this.callback = callback;
        timeoutHandler.removeCallbacks(timeoutRunnable);
        timeoutHandler.postDelayed(timeoutRunnable, handshakeTimeoutMs);
        handshakeTask = new HandshakeTask(host);
        handshakeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private boolean isHandShakingPossible(String host) {
        Log.d(logTag, "@isHandShakingPossible ");
        handshakeSucceeded = false;
        Socket socket = null;
        try {
            final int PORT = 58443;
            socket = new CertSocketFactory(context).createSslSocket(host, PORT);
            if (socket != null) {
                // Bounds each blocking read during the handshake at 6 seconds, inside the 10
                // second overall timeout.
                socket.setSoTimeout(socketTimeoutMs);
                ((SSLSocket) socket).setUseClientMode(true);
                ((SSLSocket) socket).startHandshake();
                handshakeSucceeded = true;
            }
        } catch (Exception e) {
            handshakeSucceeded = false;
            Log.e(logTag, "Non TLS: " + e.getMessage());
        } finally {
            try {
                // Close the socket here
                if (socket != null) {
                    socket.close();
                }
            } catch (IOException e) {
                Log.e(logTag, "isHandShakingPossible: " + e.getMessage());
            }
        }

        return handshakeSucceeded;
    }

    final class HandshakeTask extends AsyncTask<Void, Void, Boolean> {
        private String host;

        HandshakeTask(String host) {
            this.host = host;
        }

        @Override
        protected final Boolean doInBackground(final Void... params) {
            //TLS Handshaking can be done here
            return isHandShakingPossible(host);
        }

        @Override
        protected final void onPostExecute(final Boolean result) {
            super.onPostExecute(result);
            Log.d(logTag, "@onPostExecute - TLS Handshaking  " + result);

            if (result) {
                if (callback != null) {
                    callback.sendPluginResult(new PluginResult(PluginResult.Status.OK, "8029"));
                }
            } else if (callback != null) {
                callback.sendPluginResult(new PluginResult(PluginResult.Status.OK, "8030"));
            }

            // Stops the pending timeout so it cannot send a second result after this one.
            timeoutHandler.removeCallbacks(timeoutRunnable);
        }
    }
}
