/*
 * Turns WezParDay entries into rows of the layout given to the constructor: date, weather,
 * rainfall and temperature text, plus a weather graphic. The graphic comes from the WezGrphData
 * fetched once from ServiceWez. It builds a FrameLayout for each day, which replaces whatever the
 * recycled row held.
 */
package com.solvevan.juntaro.jwez;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvevan.juntaro.jwez.data.WezParDay;

public class ArrayAdapterWeather extends ArrayAdapter<WezParDay> {
	LayoutInflater mInflater;
	protected int  mLayoutID;
	WezGrphData    mIconData;

	public ArrayAdapterWeather(Context context, int textViewResourceId, WezParDay[] objects) {
		super(context, textViewResourceId, objects);

		mInflater = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		// Any row layout may be used, since getView skips views the layout lacks; a layout without
		// txtRain simply shows no rainfall.
		mLayoutID = textViewResourceId;
		mIconData = ServiceWez.getGrpData( context, false );
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if( convertView == null ) {
			// Reuse the recycled row when one is given; otherwise inflate a new one.
			convertView = mInflater.inflate( mLayoutID, null );
		}

		WezParDay data = getItem( position );
		if( data != null ) {
			TextView     txtDate   = (TextView)convertView.findViewById( R.id.txtDate );
			TextView     txtWez    = (TextView)convertView.findViewById( R.id.txtWeather );
			TextView     txtRain   = (TextView)convertView.findViewById( R.id.txtRain );
			TextView     txtTemp   = (TextView)convertView.findViewById( R.id.txtTemp );
			FrameLayout  layoutWez = (FrameLayout)convertView.findViewById( R.id.layoutWezArea );

			if( txtDate != null ) {
				txtDate.setText( data.toStringDate() );
			}
			if( txtWez != null ) {
				txtWez.setText( data.toStringWeather());
			}
			if( txtRain != null ) {
				txtRain.setText( data.toStringRainFall() );
			}
			if( txtTemp != null ) {
				txtTemp.setText( data.toStringTemp() );
			}
			if( layoutWez != null ) {
				// A recycled row still holds the previous day's graphic, so children are removed
				// one at a time until the count reaches 0.
				while( true ) {
					int nViewNum = layoutWez.getChildCount();
					if( nViewNum <= 0 ) {
						break;
					}
					layoutWez.removeViewAt( 0 );
				}
				FrameLayout layoutAdd = mIconData.getWezLayout( data );
				// If getWezLayout returns null, the area stays empty. Otherwise the background
				// bitmap goes into imgBase when both exist.
				if( layoutAdd != null ) {
					ImageView  imgBG = (ImageView)layoutAdd.findViewById( R.id.imgBase );
					Bitmap bmpBG = mIconData.getBackground();
					if( imgBG != null && bmpBG != null ) {
						imgBG.setImageBitmap( bmpBG );
					}
					layoutWez.addView( layoutAdd );
				}
			}
		}
		return convertView;
	}
}
