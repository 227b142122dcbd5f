/*
 * Maps a message id to its text for the default locale; only id 11 is defined, and any other id
 * falls through to an empty string.
 */
package jp.co.evvatec;

import java.util.Locale;

/**
 * Texts the plug-in shows, in the device's language: Japanese for "ja", English otherwise.
 */
public class LanguageManager
{
	public static String getText( int _id )
	{
		boolean ja = Locale.getDefault().getLanguage().equals( "ja" );
		switch( _id )
		{
		case 11: // shown when a tweet has been posted
			return ja ? "ツイートしました" : "Tweet posted";
		}
		return "";
	}
}
