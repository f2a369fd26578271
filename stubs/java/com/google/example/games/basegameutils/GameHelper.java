// Stand-in for Google's game helper sample (BaseGameUtils' GameHelper): it signs the player in to
// the Play Games stand-in and tells the activity how that went.
package com.google.example.games.basegameutils;

import com.google.android.gms.common.api.GoogleApiClient;

public class GameHelper {
    public interface GameHelperListener {
        void onSignInFailed();

        void onSignInSucceeded();
    }

    private GameHelperListener mListener;
    private GoogleApiClient mGoogleApiClient;
    /**
     * One automatic attempt by default, where BaseGameUtils' GameHelper allows three.
     */
    private int mMaxAutoSignInAttempts = 1;
    private int mAutoSignInAttempts = 0;
    private String mInvitationId;

    /** The stand-in service serves every client, so the requested ones are not told apart. */
    public GameHelper(int clientsToUse) {
    }

    public void setMaxAutoSignInAttempts(int max) {
        mMaxAutoSignInAttempts = max;
    }

    public void setup(GameHelperListener listener) {
        mListener = listener;
        mGoogleApiClient = new GoogleApiClient();
    }

    /** Signs in on its own only while automatic attempts remain. */
    public void onStart() {
        if (!isSignedIn() && mAutoSignInAttempts < mMaxAutoSignInAttempts) {
            mAutoSignInAttempts++;
            beginUserInitiatedSignIn();
        }
    }

    public void beginUserInitiatedSignIn() {
        mGoogleApiClient.connect();
        if (!mGoogleApiClient.isConnected()) {
            mListener.onSignInFailed();
            return;
        }
        mInvitationId = mGoogleApiClient.launchInvitationId;
        mListener.onSignInSucceeded();
    }

    public void signOut() {
        disconnect();
    }

    public void disconnect() {
        mGoogleApiClient.disconnect();
    }

    public boolean isSignedIn() {
        return mGoogleApiClient.isConnected();
    }

    public GoogleApiClient getApiClient() {
        return mGoogleApiClient;
    }

    public String getInvitationId() {
        return mInvitationId;
    }
}
