/*
 * Wraps the platform fingerprint service for a single listener, which setFingerprintManager
 * registers to receive every outcome. startAuthenticate opens a scan with a fresh
 * CancellationSignal and always reports whether it began. The private callback turns the
 * platform's events into listener calls. The authenticating flag is set only when a scan starts
 * and is cleared on success, error, cancel or a SecurityException at start; failures and help
 * events leave it set because the scan goes on.
 */
package com.priderix.android.utility;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

/**
 * Fingerprint check through the platform's FingerprintManager.
 */
public class FingerprintCore {

    public interface IFingerprintResultListener {
        void onAuthenticateSuccess();

        /**
         * helpId: the platform's help code, 0 when the finger was not recognised.
         */
        void onAuthenticateFailed(int helpId);

        /**
         * errMsgId: FingerprintManager.FINGERPRINT_ERROR_* (7 = too many attempts).
         */
        void onAuthenticateError(int errMsgId);

        void onStartAuthenticateResult(boolean isSuccess);
    }

    private FingerprintManager manager;
    private IFingerprintResultListener listener;
    private CancellationSignal cancellationSignal;
    private boolean authenticating = false;

    public FingerprintCore(Context context) {
        // getSystemService can return null where the device has no fingerprint service, which the
        // two checks below report as unsupported.
        manager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
    }

    public void setFingerprintManager(IFingerprintResultListener listener) {
        this.listener = listener;
    }

    public boolean isSupport() {
        try {
            return manager != null && manager.isHardwareDetected();
        } catch (SecurityException e) {
            return false;
        }
    }

    public boolean isHasEnrolledFingerprints() {
        try {
            return manager != null && manager.hasEnrolledFingerprints();
        } catch (SecurityException e) {
            return false;
        }
    }

    public boolean isAuthenticating() {
        return authenticating;
    }

    public void startAuthenticate() {
        // A new signal is made for each attempt because a cancelled CancellationSignal stays
        // cancelled.
        cancellationSignal = new CancellationSignal();
        try {
            manager.authenticate(null, cancellationSignal, 0, callback, null);
            // Reached only when authenticate returned without throwing.
            authenticating = true;
        } catch (SecurityException e) {
            authenticating = false;
        }
        // The listener hears the start result whether the scan began or not.
        if (listener != null) {
            listener.onStartAuthenticateResult(authenticating);
        }
    }

    public void cancelAuthenticate() {
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            // Dropping the signal makes a repeated cancel do nothing but clear the flag.
            cancellationSignal = null;
        }
        authenticating = false;
    }

    private final FingerprintManager.AuthenticationCallback callback = new FingerprintManager.AuthenticationCallback() {
        @Override
        public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
            authenticating = false;
            if (listener != null) {
                listener.onAuthenticateSuccess();
            }
        }

        @Override
        public void onAuthenticationFailed() {
            if (listener != null) {
                // A plain mismatch passes 0, so the listener can tell it apart from a help code;
                // the scan keeps running, so authenticating stays true.
                listener.onAuthenticateFailed(0);
            }
        }

        @Override
        public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
            if (listener != null) {
                listener.onAuthenticateFailed(helpCode);
            }
        }

        @Override
        public void onAuthenticationError(int errorCode, CharSequence errString) {
            // An error ends the scan, so the flag is cleared before the listener is told.
            authenticating = false;
            if (listener != null) {
                listener.onAuthenticateError(errorCode);
            }
        }
    };
}
