/*
 * Checks SNSManager without any Twitter server: a denied or orphaned sign-in callback, the rule
 * that a saved sign-in needs both token parts, and LINE sharing with and without the LINE app.
 */
package jp.co.evvatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import twitter.ApiServer;

@RunWith( RobolectricTestRunner.class )
public class SNSManagerTest
{
	private final Activity app = Robolectric.buildActivity( Activity.class ).setup().get();

	@Test
	public void deniedOrLostSignInFinishesAndSavesNothing() throws Exception
	{
		// ApiServer.open resolves the callback URI through the manifest and waits for the activity
		// to finish; a denial must close it without saving anything.
		Activity callback = ApiServer.open( "jp.co.evvatec.callback://CallBackActivity?denied=request1" );
		assertTrue( callback instanceof CallBackActivity );
		assertTrue( callback.isFinishing() );
		// The process was killed while the browser was open: the request token is gone.
		SNSManager.m_oAuth = null;
		SNSManager.m_Req = null;
		// With no request token in memory the callback still finishes, and IsAccessTwitter then
		// shows that nothing was saved.
		assertTrue( ApiServer.open( "jp.co.evvatec.callback://CallBackActivity?oauth_token=request1&oauth_verifier=v" ).isFinishing() );
		assertFalse( SNSManager.IsAccessTwitter( app ) );
	}

	@Test
	public void isAccessTwitterNeedsBothSavedParts()
	{
		assertFalse( SNSManager.IsAccessTwitter( app ) );
		SharedPreferences pref = app.getSharedPreferences( "ACCESS_TOKEN", Context.MODE_PRIVATE );
		pref.edit().putString( "ACCESS_TOKEN_KEY", "token" ).commit();
		// A key without its secret still counts as signed out.
		assertFalse( SNSManager.IsAccessTwitter( app ) );
		pref.edit().putString( "ACCESS_TOKEN_SECRET_KEY", "secret" ).commit();
		assertTrue( SNSManager.IsAccessTwitter( app ) );
	}

	@Test
	public void postLineOpensLineWithEncodedTextElseStorePage()
	{
		SNSManager.PostLine( app, "Hi you & me" );
		// Without the package, the store page for LINE opens instead.
		assertEquals( "market://details?id=jp.naver.line.android", shadowOf( app ).getNextStartedActivity().getDataString() );

		PackageInfo line = new PackageInfo();
		line.packageName = "jp.naver.line.android";
		shadowOf( app.getPackageManager() ).installPackage( line );
		SNSManager.PostLine( app, "Hi you & me" );
		// The text is form-encoded: spaces become + and & becomes %26.
		assertEquals( "line://msg/text/Hi+you+%26+me", shadowOf( app ).getNextStartedActivity().getDataString() );
	}
}
