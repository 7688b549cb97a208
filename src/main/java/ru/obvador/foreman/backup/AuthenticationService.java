/*
 * Android service that builds an Authenticator around itself in onCreate; its onBind throws
 * UnsupportedOperationException instead of returning a binder.
 */
package ru.obvador.foreman.backup;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AuthenticationService extends Service {
    private Authenticator authenticator;
    @Override
    public void onCreate() {
        authenticator = new Authenticator(this);
    }
    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }
}
