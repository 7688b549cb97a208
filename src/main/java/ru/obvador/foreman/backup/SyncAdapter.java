/*
 * Sync adapter for the Android sync framework. Both constructors forward to the matching
 * superclass constructor, the second also passing the parallel-sync flag, and each stores the
 * context's ContentResolver.
 */
package ru.obvador.foreman.backup;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

public class SyncAdapter extends AbstractThreadedSyncAdapter {
    /**
     * Filled from whichever constructor runs and left package-private, so other classes in this
     * package can reach it through the adapter.
     */
    ContentResolver contentResolver;
    @Override
    public void onPerformSync(Account account, Bundle bundle, String authority, ContentProviderClient contentProviderClient, SyncResult syncResult) {
    }
    public SyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        contentResolver = context.getContentResolver();
    }
    public SyncAdapter(Context context, boolean autoInitialize, boolean allowParallelSyncs) {
        super(context, autoInitialize, allowParallelSyncs);
        contentResolver = context.getContentResolver();
    }
}
