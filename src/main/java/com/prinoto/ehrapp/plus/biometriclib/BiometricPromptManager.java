/*
 * Shows a fingerprint prompt dialog and runs a FingerprintManager authentication alongside it,
 * reporting at most one outcome to an OnBiometricIdentifyCallback per authenticate call. The two
 * dialog buttons, dialog cancellation and the three fingerprint callbacks all pass through finish.
 * finish flips a shared one-element flag and cancels the CancellationSignal, so whichever event
 * comes first wins and later ones are dropped. Check isBiometricPromptEnable before calling
 * authenticate, because authenticate uses fingerprintManager without a null check.
 */
package com.prinoto.ehrapp.plus.biometriclib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;

import com.prinoto.ehrapp.plus.R;

/**
 * 指纹识别管理: 用系统的FingerprintManager验证指纹, 并显示一个带"使用密码"和"取消"按钮的小提示框.
 * 每次验证只回调一次, 都在UI线程; 指纹不匹配即结束(onFailed).
 */
public class BiometricPromptManager {

    private final Activity activity;
    private final FingerprintManager fingerprintManager;

    private BiometricPromptManager(Activity activity) {
        this.activity = activity;
        // getSystemService can return null where the platform offers no fingerprint service, which
        // is why isBiometricPromptEnable tests for null first.
        this.fingerprintManager = activity.getSystemService(FingerprintManager.class);
    }

    public static BiometricPromptManager from(Activity activity) {
        return new BiometricPromptManager(activity);
    }

    /**
     * 有指纹硬件并且已录入指纹
     */
    public boolean isBiometricPromptEnable() {
        return fingerprintManager != null && fingerprintManager.isHardwareDetected()
                && fingerprintManager.hasEnrolledFingerprints();
    }

    public void authenticate(final OnBiometricIdentifyCallback callback) {
        final CancellationSignal cancellationSignal = new CancellationSignal();
        // The flag is a one-element array so the anonymous listeners can share it and change it.
        // All of them run on the main thread, the dialog listeners and the main-looper Handler
        // below alike, so no locking is used.
        final boolean[] done = {false};
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.biometric_title)
                .setMessage(R.string.biometric_hint)
                .setNegativeButton(R.string.biometric_usepassword, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // AlertDialog closes itself after a button click, so only the flag and the
                        // fingerprint scan need ending here.
                        if (finish(done, cancellationSignal)) {
                            callback.onUsePassword();
                        }
                    }
                })
                .setPositiveButton(R.string.biometric_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (finish(done, cancellationSignal)) {
                            callback.onCancel();
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        // This is reached through the back key or a touch outside the dialog.
                        // dismiss() in the fingerprint branches does not call this listener, and
                        // the flag would block it anyway.
                        if (finish(done, cancellationSignal)) {
                            callback.onCancel();
                        }
                    }
                })
                .create();
        dialog.show();
        // A null crypto object and flags 0 ask only whether an enrolled finger matches. The
        // Handler on the main looper delivers every result on the UI thread.
        fingerprintManager.authenticate(null, cancellationSignal, 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                if (finish(done, cancellationSignal)) {
                    dialog.dismiss();
                    callback.onSucceeded();
                }
            }

            @Override
            public void onAuthenticationFailed() {
                if (finish(done, cancellationSignal)) {
                    dialog.dismiss();
                    callback.onFailed();
                }
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                // If the system reports an error after a button or a match has already cancelled
                // the signal, done is true by then, so that late error is not passed to onError.
                if (finish(done, cancellationSignal)) {
                    dialog.dismiss();
                    callback.onError(errorCode, String.valueOf(errString));
                }
            }
        }, new Handler(Looper.getMainLooper()));
    }

    /**
     * 结束本次验证; 已经结束过则返回false
     */
    private static boolean finish(boolean[] done, CancellationSignal cancellationSignal) {
        // Returning false for the second and later events is what limits each authenticate call to
        // a single callback.
        if (done[0]) {
            return false;
        }
        done[0] = true;
        cancellationSignal.cancel();
        return true;
    }

    public interface OnBiometricIdentifyCallback {
        void onUsePassword();

        void onSucceeded();

        void onFailed();

        void onError(int code, String reason);

        void onCancel();
    }
}
