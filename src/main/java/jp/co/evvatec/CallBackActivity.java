/*
 * Receives the browser redirect that ends Twitter authorization. When the URI carries this app's
 * callback prefix, it either closes at once (the user denied access, or no request token is held)
 * or hands the verifier to a loader that swaps it for an access token.
 */
package jp.co.evvatec;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public class CallBackActivity extends FragmentActivity
{
    //---------------------------------------------
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate( savedInstanceState );

        Intent i = getIntent();
        Uri u = i.getData();
        String appName = getPackageName();
        if( u != null && u.toString().startsWith( appName + ".callback://CallBackActivity" ) )
        {
            // Without the request token (the process was restarted) there is nothing to exchange.
            if( u.getQueryParameter( "denied" ) != null || SNSManager.m_Req == null )
            {
                finish();
            }
            else
            {
                final String verifier = u.getQueryParameter( "oauth_verifier" );
                TwitterOAuthAccessTokenCallBacks cb = new TwitterOAuthAccessTokenCallBacks( this, SNSManager.m_oAuth, SNSManager.m_Req, verifier );
                // Loader id 0; the callbacks save the token and finish this activity.
                getSupportLoaderManager().initLoader( 0, null, cb );
            }
        }
    }
}
