/*
 * Once the base activity's Google API client connects, this asks Plus to revoke the app's access
 * and disconnect. It then finishes with RESULT_OK or RESULT_CANCELED, according to the returned
 * status.
 */
package com.tallato.ipv6MorePro;

import android.os.Bundle;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.Plus;

/**
 * Revokes the app's Drive access and disconnects; RESULT_OK when that succeeded.
 */
public class RevokeDriveAccessActivity extends GoogleDriveSyncBaseActivity
{
    @Override
    public void onConnected(Bundle connectionHint)
    {
        super.onConnected(connectionHint);
        // Keeps a reconnect from revoking a second time.
        if (isFinishing()) return;
        Plus.AccountApi.revokeAccessAndDisconnect(getGoogleApiClient()).setResultCallback(new ResultCallback<Status>()
        {
            @Override
            public void onResult(Status status)
            {
                setResult(status.isSuccess() ? RESULT_OK : RESULT_CANCELED);
                finish();
            }
        });
    }
}
