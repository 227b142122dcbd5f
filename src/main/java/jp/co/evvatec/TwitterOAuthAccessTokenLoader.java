/*
 * Exchanges the request token and the user's verifier for an access token off the main thread,
 * delivering it as an AsyncTaskLoader result to TwitterOAuthAccessTokenCallBacks.
 */
package jp.co.evvatec;

import android.app.Activity;
import android.support.v4.content.AsyncTaskLoader;

import twitter4j.TwitterException;
import twitter4j.auth.AccessToken;
import twitter4j.auth.OAuthAuthorization;
import twitter4j.auth.RequestToken;

public class TwitterOAuthAccessTokenLoader extends AsyncTaskLoader<AccessToken>
{
	private OAuthAuthorization m_OAuthAuthorization = null;
	private RequestToken m_RequestToken = null;
	private String m_Verifier = "";
	
	public TwitterOAuthAccessTokenLoader( Activity context, OAuthAuthorization oAuthAuthorization, RequestToken requestToken, String oAuthVerifier ) {
		super(context);
		m_OAuthAuthorization = oAuthAuthorization;
		m_RequestToken = requestToken;
		m_Verifier = oAuthVerifier;
		
	}

	@Override
	public synchronized AccessToken loadInBackground()
	{
		AccessToken accessToken = null;
		try {
			accessToken = m_OAuthAuthorization.getOAuthAccessToken(m_RequestToken, m_Verifier);
		} catch( TwitterException e ) {
			// A failed exchange yields null, which the callbacks treat as nothing to save.
			e.printStackTrace();
		}
		return accessToken;
	}
}
