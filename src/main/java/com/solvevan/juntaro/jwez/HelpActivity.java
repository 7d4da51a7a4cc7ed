/*
 * Help screen that loads the online manual into a WebView and requests a banner ad. It also shows
 * the app name followed by " Version " and the installed versionName.
 */
package com.solvevan.juntaro.jwez;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

public class HelpActivity extends Activity {
	WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate( savedInstanceState );
		setContentView( R.layout.help );

		mWebView = (WebView)findViewById( R.id.webview );
		mWebView.loadUrl( "http://app-help.example/JWezMANForAndroid.htm" );

		// アド・ビュー
		AdView adView = (AdView)findViewById( R.id.adView );
		adView.loadAd( new AdRequest() );

		// バージョンを設定
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo( getPackageName(), PackageManager.GET_META_DATA );
			String sVersion = getString( R.string.app_name ) + " Version " + packageInfo.versionName;

			TextView txt = (TextView)findViewById( R.id.txtVersion );
			txt.setText( sVersion );
		} catch( PackageManager.NameNotFoundException e ) {
			e.printStackTrace();
		}
	}
}
