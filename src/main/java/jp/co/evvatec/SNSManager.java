/*
 * Keeps Twitter OAuth state in static fields and posts text or images to Twitter and text to LINE.
 * RequestOAuth first tries a token saved in SharedPreferences. Only without one does it fetch a
 * request token on the calling thread and open the authorization page, leaving m_oAuth and m_Req
 * for CallBackActivity to use when the redirect returns. Both PostTweet overloads do nothing until
 * m_Token is set. They sign with the consumer key and secret and show a toast through the activity
 * that only RequestOAuth stores, so RequestOAuth must run first.
 */
package jp.co.evvatec;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.OAuthAuthorization;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationContext;

public class SNSManager
{
	private static String ConsumerKey    = "";
	private static String ConsumerSecret = "";

	private static Activity MainActivity;
	private static AccessToken m_Token = null;

	public static OAuthAuthorization m_oAuth = null;
	public static RequestToken m_Req = null;

	public static void RequestOAuth( Activity _activity, String _key, String _secret )
	{
		MainActivity = _activity;

		if( m_Token == null )
			m_Token = LoadAccessToken( _activity );

		// Key and secret are stored here even when a saved token makes the method return early, so
		// later posts can still sign their requests.
		ConsumerKey = _key;
		ConsumerSecret = _secret;
		if( m_Token != null )
			return;

		Configuration conf = ConfigurationContext.getInstance();
		m_oAuth = new OAuthAuthorization( conf );
		m_oAuth.setOAuthConsumer( ConsumerKey, ConsumerSecret );

		String appName = _activity.getPackageName();
		try
		{
			// Must match the prefix CallBackActivity checks, or the redirect is ignored there.
			m_Req = m_oAuth.getOAuthRequestToken( appName + ".callback://CallBackActivity" );
		}
		catch( TwitterException e )
		{
			e.printStackTrace();
			// On failure no browser opens and m_Req keeps its previous value.
			return;
		}

		final String url = m_Req.getAuthorizationURL();
		_activity.startActivity( new Intent( Intent.ACTION_VIEW, Uri.parse(url) ) );
	}

	public static void PostTweet( String _string, String _url )
	{
		if( m_Token == null )
			return;

		Twitter twitter = new TwitterFactory().getInstance();
		twitter.setOAuthConsumer( ConsumerKey, ConsumerSecret );
		twitter.setOAuthAccessToken( m_Token );

		{
			try {
				// Text and URL are joined by one space, so "abc" and "def" become "abc def".
				twitter.updateStatus( _string + " " + _url );
				// The toast appears only after a successful post; failures are only logged.
				ToastView( MainActivity, LanguageManager.getText(11) );
			} catch( TwitterException e ) {
				e.printStackTrace();
			}
		}
	}

	public static void PostTweet( String _string, byte _data[], String _saveFileName )
	{
		if( m_Token == null )
			return;

		Twitter twitter = new TwitterFactory().getInstance();
		twitter.setOAuthConsumer( ConsumerKey, ConsumerSecret );
		twitter.setOAuthAccessToken( m_Token );

		final StatusUpdate status = new StatusUpdate( _string );
		ByteArrayInputStream is = new ByteArrayInputStream( _data );
		status.media( "test", is );

		{
			try {
				twitter.updateStatus( status );
				ToastView( MainActivity, LanguageManager.getText(11) );
			} catch( TwitterException e ) {
				e.printStackTrace();
			}
		}
	}

	private static AccessToken LoadAccessToken( Activity _activity )
	{
		String ACCESS_TOKEN        = "ACCESS_TOKEN";
		String ACCESS_TOKEN_KEY    = "ACCESS_TOKEN_KEY";
		String ACCESS_TOKEN_SECRET = "ACCESS_TOKEN_SECRET_KEY";

		// File and key names must match those written by
		// TwitterOAuthAccessTokenCallBacks.onLoadFinished, and both strings are needed to rebuild
		// a token.
		SharedPreferences pref = _activity.getSharedPreferences( ACCESS_TOKEN, Context.MODE_PRIVATE );
		String accessToken        = pref.getString( ACCESS_TOKEN_KEY, null );
		String accessTokenSecret  = pref.getString( ACCESS_TOKEN_SECRET, null );

		if( accessToken != null && accessTokenSecret != null )
			return new AccessToken( accessToken, accessTokenSecret );

		return null;
	}

	public static void PostLine( Activity _activity, String _string )
	{
		if( IsInstallLine(_activity) )
		{
			Intent intent = null;
			try
			{
				// URLEncoder.encode without a charset uses the platform default and turns spaces
				// into "+".
				String encodeMsg = URLEncoder.encode( _string );
				intent = Intent.parseUri( "line://msg/text/" + encodeMsg, Intent.URI_INTENT_SCHEME );
				_activity.startActivity( intent );
			}
			catch( Exception e )
			{
			}
		}
		else
		{
			Uri uri = Uri.parse( "market://details?id=jp.naver.line.android" );
			_activity.startActivity( new Intent( Intent.ACTION_VIEW, uri ) );
		}
	}

	private static boolean IsInstallLine( Activity _activity )
	{
		PackageManager manager = _activity.getPackageManager();
		try
		{
			String packageName = "jp.naver.line.android";
			int flag = PackageManager.GET_ACTIVITIES;
			// Presence is judged solely by whether this throws NameNotFoundException.
			manager.getPackageInfo(packageName, flag);
		}
		catch( PackageManager.NameNotFoundException e )
		{
			return false;
		}

		return true;
	}

	public static void getFollowList()
	{
		
	}

	public static boolean IsAccessTwitter( Activity _activity )
	{
		// Reloads from preferences on each call, replacing any token already held in memory.
		m_Token = LoadAccessToken( _activity );
		if( m_Token != null )
			return true;
		return false;
	}

	public static void ToastView(final Activity _activity, final String _msg)
	{
		// Posting to the UI thread lets callers on any thread show the toast.
		_activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				Toast.makeText( _activity, _msg, Toast.LENGTH_LONG ).show();
			}
		});
	}
}
