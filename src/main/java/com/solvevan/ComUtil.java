/*
 * Static helpers that copy a raw resource text file to a path in a chosen output encoding, and
 * format epoch milliseconds as a local date-time string. The copy reads through the static
 * Resources field, so setResource must run before copyRawTxtFile.
 */
package com.solvevan;

import android.content.res.Resources;

import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.util.Calendar;

public class ComUtil {

	static Resources mResource;
	public static void setResource( Resources resource ) { mResource = resource; }

	/**
	 * The input buffer is sized from available(). Bytes become a String with the platform default
	 * charset, then the writer encodes them with sEncode. The finally block closes the writer and
	 * then the input stream.
	 */
	public static void copyRawTxtFile( int sRawID, String sDisFile, String sEncode ) throws IOException, FileNotFoundException {
		InputStream  st = mResource.openRawResource( sRawID );
		String       s  = null;
		byte   []    b = new byte[ st.available() ];

		FileOutputStream  fos = new FileOutputStream( sDisFile );
		BufferedWriter    bw = new BufferedWriter( new OutputStreamWriter( fos, sEncode ) );
		try {
			while( st.read( b ) != -1 ) {
				s = new String( b );
				bw.write( s );
			}
		} finally {
			bw.close();
			st.close();
		}
	}

	public static String convDate( long nDate ) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis( nDate );

		// Calendar months run from 0 to 11, hence the +1: a MONTH value of 2 prints as "03".
		// Fields come from the default time zone.
		String strDate = String.format( "%04d/%02d/%02d %02d:%02d:%02d",
				cal.get( Calendar.YEAR ),
				cal.get( Calendar.MONTH ) + 1,
				cal.get( Calendar.DATE ),
				cal.get( Calendar.HOUR_OF_DAY ),
				cal.get( Calendar.MINUTE ),
				cal.get( Calendar.SECOND ) );
		return strDate;
	}
}
