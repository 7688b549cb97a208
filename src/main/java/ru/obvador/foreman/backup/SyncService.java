/*
 * Service that gives the sync framework the binder of one SyncAdapter, shared by every instance of
 * this service in the process.
 */
package ru.obvador.foreman.backup;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class SyncService extends Service {
    /**
     * Static adapter plus lock: the null check and creation happen atomically, so concurrent
     * onCreate calls build only one adapter.
     */
    private static final Object lock = new Object();
    private static SyncAdapter syncAdapter = null;
    @Override
    public void onCreate() {
        synchronized (lock) {
            if (syncAdapter == null) {
                syncAdapter = new SyncAdapter(getApplicationContext(), true);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Depends on onCreate having already set the adapter, which Android does before binding.
        return syncAdapter.getSyncAdapterBinder();
    }
}
