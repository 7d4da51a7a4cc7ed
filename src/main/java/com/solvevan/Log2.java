/*
 * Gates debug logging: d and d2 build their text with String.format and pass it to Log.d under the
 * shared tag only while the static mLogOut flag is on. setDebuggable sets that flag from the
 * installed app's debuggable flag, so logging follows the build type.
 */
package com.solvevan;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class Log2 {
	static boolean mLogOut = false;
	static String mTag = "None";

	static public void setLogOut( boolean bLog ) { mLogOut = bLog; }
	static public void setTag( String sTag ) { mTag = sTag; }

	static public void d2( Object clsThis, String sFormat, Object...  args ) {
		if( mLogOut == true ) {
			// Prefixes the caller's simple class name, e.g. an ActSetArea instance logs
			// "ActSetArea::" followed by the message.
			Log.d( mTag, clsThis.getClass().getSimpleName() + "::" + String.format(sFormat, args) );
		}
	}

	static public void d( String sFormat, Object...  args ) {
		if( mLogOut == true ) {
			Log.d( mTag, String.format(sFormat, args) );
		}
	}

	public static boolean setDebuggable( Context context ) {
		// Reset first, so the method returns false unless the flag check below passes.
		mLogOut = false;

		PackageManager pm = context.getPackageManager();

		ApplicationInfo ai = null;
		try {
	        ai = pm.getApplicationInfo( context.getPackageName(), 0);
	    } catch( PackageManager.NameNotFoundException e ) {
	    }

	    // デバッグモード:1 リリースモード:0
	    if( ( ai.flags & ApplicationInfo.FLAG_DEBUGGABLE ) == ApplicationInfo.FLAG_DEBUGGABLE ) {
	    	mLogOut = true;
	    }

		return mLogOut;
	}

}
