/*
 * Drives the access-token exchange for CallBackActivity. It builds the background loader; when the
 * loader delivers, it stores a non-null token under the SharedPreferences names that
 * SNSManager.LoadAccessToken reads, then closes the activity whether or not a token arrived.
 */
package jp.co.evvatec;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import twitter4j.auth.AccessToken;
import twitter4j.auth.OAuthAuthorization;
import twitter4j.auth.RequestToken;

public class TwitterOAuthAccessTokenCallBacks implements LoaderManager.LoaderCallbacks<AccessToken> {

	private Activity m_Context = null;
	private OAuthAuthorization m_OAuthAuthorization = null;
	private RequestToken m_RequestToken = null;
	private String m_Verifier = "";

	public TwitterOAuthAccessTokenCallBacks( Activity context, OAuthAuthorization oAuthAuthorization, RequestToken requestToken, String oAuthVerifier ) {
		m_Context = context;
		m_OAuthAuthorization = oAuthAuthorization;
		m_RequestToken = requestToken;
		m_Verifier = oAuthVerifier;
	}

	@Override
	public Loader<AccessToken> onCreateLoader( int id, Bundle args )
	{
		TwitterOAuthAccessTokenLoader loader = new TwitterOAuthAccessTokenLoader( m_Context, m_OAuthAuthorization, m_RequestToken, m_Verifier );
		// The loader does not override onStartLoading, so forceLoad is what starts the background
		// exchange.
		loader.forceLoad();
		return loader;
	}

	@Override
	public void onLoadFinished( Loader<AccessToken> loader, AccessToken accessToken )
	{
		// Persist the token so later runs can skip the OAuth flow
		if( accessToken != null )
		{
			SharedPreferences.Editor editor = m_Context.getSharedPreferences( "ACCESS_TOKEN", Context.MODE_PRIVATE ).edit();
			editor.putString( "ACCESS_TOKEN_KEY", accessToken.getToken() );
			editor.putString( "ACCESS_TOKEN_SECRET_KEY", accessToken.getTokenSecret() );
			// commit writes synchronously, so the token is on disk before the activity finishes.
			editor.commit();
		}
		// SNSManager.m_Token is not set here; SNSManager picks up the token on its next
		// LoadAccessToken call.
		m_Context.finish();
	}

	@Override
	public void onLoaderReset( Loader<AccessToken> loader )
	{
	}
}
