package com.tallato.ipv6MorePro;

import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.plus.Plus;
import com.tallato.ipv6lib.proParentActivity;

/**
 * Base activity that owns the GoogleApiClient (Drive file and app-folder scopes, plus Plus).
 * Subclasses override onConnected and call super.
 */
public class GoogleDriveSyncBaseActivity extends proParentActivity implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener
{
    // Request code to use when launching the resolution activity
    protected static final int REQUEST_CODE_RESOLUTION = 1;
    // Request code to use when launching the resolution activity
    private static final int REQUEST_RESOLVE_ERROR = 1001;
    // Unique tag for the error dialog fragment
    private static final String DIALOG_ERROR = "dialog_error";
    // Bool to track whether the app is already resolving an error
    private boolean mResolvingError = false;
    private static final String STATE_RESOLVING_ERROR = "resolving_error";
    static Context context = ipv6AppPro.getContext();
    private GoogleApiClient mGoogleApiClient;

    @Override
    protected void onResume() {
        super.onResume();
        // The client is built once per activity instance and reconnected on every resume, unless
        // a resolution screen was cancelled. This pairs with the disconnect in onPause.
        if (mGoogleApiClient == null)
        {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addApi(Drive.API)
                    .addScope(Drive.SCOPE_FILE)
                    .addScope(Drive.SCOPE_APPFOLDER)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(Plus.API)
                    .build();
        }
        if (!mResolvingError) mGoogleApiClient.connect();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("IPv6", "DRIVE entered onActivityResult");
        // Only a successful resolution retries the connection. A cancelled one leaves the client
        // disconnected until this screen is opened again.
        if (requestCode == REQUEST_CODE_RESOLUTION && resultCode == RESULT_OK)
        {
            mResolvingError = false;
            showMessage(context.getResources().getString(R.string.driveAttempt));
            Log.d("IPv6", "DRIVE GoogleApiClient REQUESTED CODE RESOLUTION. Trying Connection");
            mGoogleApiClient.connect();
        }
    }

    @Override
    protected void onPause()
    {
        // Disconnect runs before super.onPause so that no callbacks arrive while the activity is
        // paused.
        if (mGoogleApiClient != null)
        {
            mGoogleApiClient.disconnect();
        }
        super.onPause();
    }

    @Override
    public void onConnected(Bundle connectionHint)
    {
        Log.d("IPv6", "DRIVE Base Class GoogleApiClient connected");
    }

    @Override
    public void onConnectionSuspended(int cause)
    {
        Log.d("IPv6", "DRIVE  CONNECTION SUSPENDED!");
    }

    @Override
    public void onConnectionFailed(ConnectionResult result)
    {
        Log.d("IPv6", "DRIVE GoogleApiClient connection failed: " + result.toString());

        if (!result.hasResolution())
        {
            Log.d("IPv6", "DRIVE NO RESOLUTION " + result.toString());
            // Request code 0 is not handled in onActivityResult, so closing this dialog does not
            // reconnect.
            GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), this, 0).show();
        }
        else
        {
            try
            {
                Log.d("IPv6", "DRIVE Trying startResolutionForResult: " + result.toString());
                // The outcome returns to onActivityResult with REQUEST_CODE_RESOLUTION.
                result.startResolutionForResult(this, REQUEST_CODE_RESOLUTION);
                mResolvingError = true;
            }
            catch (IntentSender.SendIntentException e)
            {
                Log.d("IPv6", "DRIVE Exception while starting resolution activity", e);
            }
        }
    }

    public void showMessage(String message)
    {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

	/**
	 * Null until the first onResume.
	 */
	public GoogleApiClient getGoogleApiClient() {
        return mGoogleApiClient;
    }
}
