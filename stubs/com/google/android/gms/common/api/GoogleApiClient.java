// Stand-in for play-services-base's GoogleApiClient (the older Google API client, whose Drive API
// is not served): connecting needs no Google service. It connects with the account given, else
// with the account last signed in (GoogleSignIn stand-in); with neither it fails with
// SIGN_IN_REQUIRED, resolved by the sign-in stand-in's screen.
package com.google.android.gms.common.api;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.SignInActivity;
import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final Context context;
    private final String accountName;
    private final List<ConnectionCallbacks> callbacks;
    private final List<OnConnectionFailedListener> failedListeners;

    private GoogleApiClient(Builder b) {
        context = b.context;
        accountName = b.accountName;
        callbacks = b.callbacks;
        failedListeners = b.failedListeners;
    }

    public static final class Builder {
        private final Context context;
        private String accountName;
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addApi(Api api) {
            return this;
        }

        public Builder addScope(Scope scope) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callback) {
            callbacks.add(callback);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        public Builder setAccountName(String accountName) {
            this.accountName = accountName;
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }

    public Context getContext() {
        return context;
    }

    /** The account the client works for, or null when none has signed in. */
    public String getAccountName() {
        if (accountName != null) return accountName;
        GoogleSignInAccount last = GoogleSignIn.getLastSignedInAccount(context);
        return last == null ? null : last.getEmail();
    }

    /** Answers through the listeners on the main thread. */
    public void connect() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (getAccountName() != null) {
                for (ConnectionCallbacks c : callbacks) c.onConnected(null);
                return;
            }
            PendingIntent signIn = PendingIntent.getActivity(context, 0,
                    new Intent(context, SignInActivity.class), PendingIntent.FLAG_IMMUTABLE);
            for (OnConnectionFailedListener l : failedListeners)
                l.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, signIn));
        });
    }

    public void disconnect() {
    }

    public void reconnect() {
        connect();
    }
}
