/*
 * Runs the Twitter sign-in and posting flow against one ApiServer shared by the whole class. Each
 * test requests a token, approves it through the server's redirect, and checks what the server
 * recorded and which toast was shown.
 */
package jp.co.evvatec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import twitter.ApiServer;

@RunWith( RobolectricTestRunner.class )
public class TwitterTest
{
	/**
	 * This is static and started once, so its lists keep entries from earlier tests, and the
	 * checks read the last element.
	 */
	private static ApiServer twitter;
	private final Activity app = Robolectric.buildActivity( Activity.class ).setup().get();

	@BeforeClass
	public static void startTwitter() throws Exception
	{
		twitter = ApiServer.start();
	}

	private String requestOAuth()
	{
		SNSManager.IsAccessTwitter( app ); // nothing is saved: clears a token left in memory
		SNSManager.RequestOAuth( app, "key", "secret" );
		// Takes the intent that RequestOAuth started; a view intent is how the browser is opened.
		Intent browser = shadowOf( app ).getNextStartedActivity();
		assertEquals( Intent.ACTION_VIEW, browser.getAction() );
		return browser.getDataString();
	}

	@Test
	public void requestOAuthOpensAuthorizeUrl()
	{
		String url = requestOAuth();
		assertEquals( System.getProperty( "twitter4j.oauth.authorizationURL" ) + "?oauth_token=" + SNSManager.m_Req.getToken(), url );
	}

	@Test
	public void callbackSavesAccessToken() throws Exception
	{
		// The redirect lands in the callback activity, which must finish after saving a token that
		// the server issued.
		assertTrue( ApiServer.approve( requestOAuth() ).isFinishing() );
		String saved = app.getSharedPreferences( "ACCESS_TOKEN", Context.MODE_PRIVATE ).getString( "ACCESS_TOKEN_KEY", null );
		assertTrue( twitter.accessTokens.contains( saved ) );
		assertTrue( SNSManager.IsAccessTwitter( app ) );
	}

	@Test
	public void postTweetPostsTextAndLinkOnceSignedIn() throws Exception
	{
		String url = requestOAuth();
		// Before approval there is no access token, so the post shows no toast.
		SNSManager.PostTweet( "no token", "" );
		assertNull( ShadowToast.getTextOfLatestToast() );

		ApiServer.approve( url );
		SNSManager.IsAccessTwitter( app );
		// The status sent is the text, a space, then the link; the & and the Japanese text must
		// survive form encoding.
		SNSManager.PostTweet( "Hello & こんにちは", "https://example.com/?a=1&b=2" );
		assertEquals( "Hello & こんにちは https://example.com/?a=1&b=2", twitter.statuses.get( twitter.statuses.size() - 1 ) );
		assertEquals( LanguageManager.getText( 11 ), ShadowToast.getTextOfLatestToast() );
	}

	@Test
	public void postTweetPostsImage() throws Exception
	{
		ApiServer.approve( requestOAuth() );
		SNSManager.IsAccessTwitter( app );
		// The bytes include a zero, CR LF and -1, so the multipart body must carry raw bytes
		// unchanged.
		byte[] png = { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0, -1 };
		SNSManager.PostTweet( "Score: 100", png, "shot.png" );
		assertEquals( "Score: 100", twitter.statuses.get( twitter.statuses.size() - 1 ) );
		assertArrayEquals( png, twitter.media.get( twitter.media.size() - 1 ) );
		assertEquals( LanguageManager.getText( 11 ), ShadowToast.getTextOfLatestToast() );
	}
}
