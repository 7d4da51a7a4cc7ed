/*
 * Fetches one fixed RSS feed over HTTP and, unless the server answers 404, streams the body
 * through a TagSoup SAX parser whose ContentHandlerWeatherMap handler writes the results into the
 * caller's WezData, so nothing is returned. Errors are printed and swallowed, and an opened
 * connection is disconnected in finally.
 */
package com.solvevan.juntaro.jwez;

import com.solvevan.juntaro.jwez.RSS.ContentHandlerWeatherMap;
import com.solvevan.juntaro.jwez.data.WezData;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class TestHttp {
	//・実際にＨＴＴＰ通信を行う
	//・応答が404でなければＲＳＳとして解析する
	public static void httpTest(WezData wezData) {
		URL url;
		// Starts as null so that finally disconnects only when openConnection succeeded.
		HttpURLConnection http = null;
		try{
			// RSSのURLを埋め込む
			String addrLink = "http://feedproxy.google.com/hitokuchi_6200";

			url = new URL(addrLink);

			System.out.println(addrLink);

			http = (HttpURLConnection) url.openConnection();
			http.connect();

			// Only 404 is rejected here; other error statuses make getInputStream throw
			// IOException, which the outer catch prints.
			if( http.getResponseCode() != HttpURLConnection.HTTP_NOT_FOUND ) {
				try {
					//ＲＳＳ解析のパーサーを作成
					org.ccil.cowan.tagsoup.Parser parser = new org.ccil.cowan.tagsoup.Parser();
					//ＲＳＳ解析のハンドラーを作成
					ContentHandler handler = new ContentHandlerWeatherMap(wezData);
					parser.setContentHandler(handler);		// ハンドラをパーサにセットする
					InputSource is = new InputSource(http.getInputStream());
					parser.parse(is);
				} catch(SAXException e) {
					// A parse error ends the method normally, leaving wezData with whatever the
					// handler had stored before the failure.
					System.out.print(e.getMessage());
				}
			}
		} catch(MalformedURLException e) {
			e.printStackTrace();
		} catch(IOException e) {
			e.printStackTrace();
		} finally {
			if (http != null) {
				http.disconnect();
			}
		}
	}
}
