/*
 * Drives the plug-in end to end under Robolectric. It signs in to Twitter through a local
 * ApiServer, posts one tweet with a link and one with an image, then shares to LINE before and
 * after LINE is installed, printing what each step produced.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;

import jp.co.evvatec.SNSManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import twitter.ApiServer;

/**
 * The app's part, under Robolectric, against the Twitter stand-in: mvn -q test -Dtest=Example
 */
@RunWith( RobolectricTestRunner.class )
public class Example
{
	@Test
	public void run() throws Exception
	{
		// This must run before RequestOAuth, because start() points twitter4j at this server
		// through system properties.
		ApiServer twitter = ApiServer.start();
		Activity app = Robolectric.buildActivity( Activity.class ).setup().get();

		SNSManager.RequestOAuth( app, "consumer key", "consumer secret" );
		// getNextStartedActivity pops the browser intent that RequestOAuth started, and its data
		// is the authorize URL.
		String url = shadowOf( app ).getNextStartedActivity().getDataString();
		System.out.println( "1. browser opened: " + url );

		ApiServer.approve( url );
		System.out.println( "2. signed in: " + SNSManager.IsAccessTwitter( app ) );

		SNSManager.PostTweet( "Hello from the game", "https://example.com/" );
		SNSManager.PostTweet( "My high score", new byte[] { 1, 2, 3, 4 }, "score.png" );
		// The media length printed is 4, the bytes given above, and the toast is LanguageManager
		// text 11.
		System.out.println( "3. Twitter holds: " + twitter.statuses + ", media of " + twitter.media.get( 0 ).length
				+ " bytes; toast: " + ShadowToast.getTextOfLatestToast() );

		SNSManager.PostLine( app, "Hello from the game" );
		System.out.println( "4. without LINE: " + shadowOf( app ).getNextStartedActivity().getDataString() );
		PackageInfo line = new PackageInfo();
		line.packageName = "jp.naver.line.android";
		shadowOf( app.getPackageManager() ).installPackage( line );
		SNSManager.PostLine( app, "Hello from the game" );
		System.out.println( "   with LINE: " + shadowOf( app ).getNextStartedActivity().getDataString() );
	}
}
