/*
 * Runs an HTTP server on a free local port whose single handler reads OAuth and form parameters.
 * By path, it issues request tokens, redirects authorize calls to the saved callback, trades a
 * matching verifier once for an access token, and records posts made with that token. approve()
 * and open() then act as the browser and Android to deliver the redirect.
 */
package twitter;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Stand-in for Twitter's API server, which can't be had here; for the tests and the example only.
 * It issues OAuth tokens, approves every sign-in at once, and keeps the statuses and media posted
 * with an access token it issued. start() points twitter4j at it by twitter4j's system properties.
 */
public class ApiServer
{
	public final List<String> statuses = new ArrayList<>();
	public final List<byte[]> media = new ArrayList<>();
	public final List<String> accessTokens = new ArrayList<>();
	private final Map<String, String> callbacks = new HashMap<>(); // request token -> callback
	private final Map<String, String> verifiers = new HashMap<>(); // request token -> verifier
	private int issued = 0;

	public static ApiServer start() throws Exception
	{
		ApiServer api = new ApiServer();
		HttpServer server = HttpServer.create( new InetSocketAddress( "127.0.0.1", 0 ), 0 );
		server.createContext( "/", api::handle );
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		System.setProperty( "twitter4j.oauth.requestTokenURL", base + "oauth/request_token" );
		System.setProperty( "twitter4j.oauth.authorizationURL", base + "oauth/authorize" );
		System.setProperty( "twitter4j.oauth.accessTokenURL", base + "oauth/access_token" );
		System.setProperty( "twitter4j.restBaseURL", base + "1.1/" );
		return api;
	}

	private void handle( HttpExchange _x ) throws IOException
	{
		String path = _x.getRequestURI().getPath();
		String type = String.valueOf( _x.getRequestHeaders().getFirst( "Content-Type" ) );
		String body = new String( _x.getRequestBody().readAllBytes(), ISO_8859_1 );
		// Parameters come in the Authorization header, the query, a form or multipart parts.
		Map<String, String> form = params( _x.getRequestHeaders().getFirst( "Authorization" ), "(\\w+)=\"([^\"]*)\"" );
		if( type.startsWith( "multipart/" ) )
		{
			// Parts keep their raw bytes, one char each.
			for( String part : body.split( "--" + type.substring( type.indexOf( "boundary=" ) + 9 ) ) )
			{
				int end = part.indexOf( "\r\n\r\n" );
				Matcher m = Pattern.compile( "name=\"([^\"]*)\"" ).matcher( part );
				if( end > 0 && m.find() )
					form.put( m.group( 1 ), part.substring( end + 4, part.length() - 2 ) );
			}
			form.put( "status", new String( form.get( "status" ).getBytes( ISO_8859_1 ), UTF_8 ) );
		}
		else
			form.putAll( params( body + "&" + _x.getRequestURI().getRawQuery(), "([^&=]+)=([^&]*)" ) );
		// Neither the consumer key nor oauth_signature is checked, unlike Twitter, which answers
		// 401 to an unknown key or a bad signature.
		String token = form.get( "oauth_token" );
		String out = "";
		int code = 200;

		if( path.endsWith( "/request_token" ) )
		{
			token = "request" + ++issued;
			callbacks.put( token, form.get( "oauth_callback" ) );
			out = "oauth_token=" + token + "&oauth_token_secret=secret" + issued + "&oauth_callback_confirmed=true";
		}
		else if( path.endsWith( "/authorize" ) && callbacks.containsKey( token ) )
		{
			// The user approves: the browser is sent back to the app's callback.
			verifiers.put( token, "verifier" + ++issued );
			_x.getResponseHeaders().set( "Location", callbacks.remove( token ) + "?oauth_token=" + token + "&oauth_verifier=verifier" + issued );
			code = 302;
		}
		else if( path.endsWith( "/access_token" ) && verifiers.containsKey( token ) && verifiers.remove( token ).equals( form.get( "oauth_verifier" ) ) )
		{
			token = "access" + ++issued;
			accessTokens.add( token );
			out = "oauth_token=" + token + "&oauth_token_secret=secret" + issued;
		}
		else if( path.contains( "/statuses/update" ) && accessTokens.contains( token ) )
		{
			statuses.add( form.get( "status" ) );
			if( form.containsKey( "media[]" ) )
				media.add( form.get( "media[]" ).getBytes( ISO_8859_1 ) );
			out = "{\"id\":" + statuses.size() + ",\"text\":\"" + form.get( "status" ).replace( "\\", "\\\\" ).replace( "\"", "\\\"" ) + "\"}";
		}
		else
			code = 401;
		byte[] bytes = out.getBytes( UTF_8 );
		_x.sendResponseHeaders( code, bytes.length > 0 ? bytes.length : -1 );
		_x.getResponseBody().write( bytes );
		_x.close();
	}

	private static Map<String, String> params( String _text, String _pair ) throws IOException
	{
		Map<String, String> map = new HashMap<>();
		for( Matcher m = Pattern.compile( _pair ).matcher( String.valueOf( _text ) ); m.find(); )
			map.put( URLDecoder.decode( m.group( 1 ), "UTF-8" ), URLDecoder.decode( m.group( 2 ), "UTF-8" ) );
		return map;
	}

	/** The user's browser: opens the authorize URL and hands Twitter's redirect to Android. */
	public static Activity approve( String _authorizeUrl ) throws Exception
	{
		HttpURLConnection c = (HttpURLConnection) new URL( _authorizeUrl ).openConnection();
		c.setInstanceFollowRedirects( false );
		c.getResponseCode();
		return open( c.getHeaderField( "Location" ) );
	}

	/** Android: starts the activity that the manifest gives for this URI, and waits until it finishes. */
	public static Activity open( String _uri ) throws Exception
	{
		Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse( _uri ) );
		String name = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity( intent, 0 ).activityInfo.name;
		Activity a = Robolectric.buildActivity( Class.forName( name ).asSubclass( Activity.class ), intent ).setup().get();
		for( int i = 0; i < 500 && !a.isFinishing(); i++ )
		{
			Thread.sleep( 10 );
			shadowOf( Looper.getMainLooper() ).idle();
		}
		return a;
	}
}
