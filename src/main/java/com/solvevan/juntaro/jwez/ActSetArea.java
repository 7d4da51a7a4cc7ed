/*
 * Lets the user edit an ordered list of area slots, each pairing a prefecture with one of its
 * sub-areas. onCreate loads the slots from DataSetting into mArea, shows them in a sortable list
 * and loads the area table. Tapping a row stores its index and opens a dialog: a spinner picks the
 * prefecture and radio buttons pick the sub-area, and the choice is written into that slot. Set
 * saves through DataSetting; Cancel reloads and closes.
 */
package com.solvevan.juntaro.jwez;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.solvevan.juntaro.jwez.data.DataSetting;
import com.solvevan.juntaro.jwez.data.InfoArea;
import com.solvevan.juntaro.jwez.data.TableInfoArea;

public class ActSetArea extends Activity {
	static final int DLG_SEL_AREA               = 1;

	/**
	 * The same array object is handed to AdptArea, so drag reordering and dialog edits both change
	 * it.
	 */
	DataSetting.InfoAreaFull [] mArea;
	DataSetting.InfoAreaFull [] mAreaWork;
	DataSetting                 mSetting;
	AdptArea                    mAdpt;
	int                         mListIndex;
	/**
	 * Sub-area number that the next setSubArea call should check; -1 means check the first button
	 * instead.
	 */
	int                         mPreSelArea = -1;
	SortableListView            mList;
	TableInfoArea               mTblInfoArea;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView( R.layout.set_area );

		TextView txtPrefecture = (TextView)findViewById( R.id.txtInfo );
		txtPrefecture.setText( R.string.INFO_SET_AREA );

		mSetting = DataSetting.getInstance( this );
		mSetting.loadAreaDatas();
		mArea = mSetting.getAreasFull();

		mList = (SortableListView)findViewById( R.id.lstArea );
		mAdpt = new AdptArea( this, mArea );
		mList.setAdapter( mAdpt );
		mList.setSortable( true );
		mList.setOnItemClickListener( new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {
				// The dialog reads and writes the slot at this index, so it must be set before
				// showDialog.
				mListIndex = position;
				showDialog( DLG_SEL_AREA );
			}
		} );

		mTblInfoArea = new TableInfoArea();
		mTblInfoArea.loadArea( this );

		return;
	}

	public void onBtnSet( View view ) {
		mSetting.saveAreaDatas();
		mSetting.loadAreaDatas();
		this.finish();
	}

	public void onBtnCancel( View view ) {
		mSetting.loadAreaDatas();
		this.finish();
	}

	@Override
	protected Dialog onCreateDialog( int trigger ) {
		Dialog dialog = null;

		switch( trigger ) {
		case DLG_SEL_AREA:
			dialog = CreateDlgArea();
			break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog( int id, Dialog dialog ) {
		switch( id ) {
		case DLG_SEL_AREA:
			PrepareDlgArea( dialog );
			break;
		}
	}

	private Dialog CreateDlgArea(){
		// カスタムダイアログを表示
		LayoutInflater inflater = (LayoutInflater)getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		View layout = inflater.inflate( R.layout.dlg_sel_area, (ViewGroup)findViewById( R.id.layout_root_in_dialog ) );

		// ダイアログを生成
		AlertDialog.Builder builder = new AlertDialog.Builder( this );
		builder.setTitle( R.string.TITLE_DLG_SEL_AREA );
		builder.setView( layout );

		final Spinner spn = (Spinner)layout.findViewById( R.id.spnPrefecture );
		ArrayAdapter<String> spnItem = new ArrayAdapter<String>( this, R.layout.spn_item_prefecture );
		spnItem.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );
		// mTblPrefecture holds indices into mTblArea, so spinner position p names the row
		// mTblArea.get(mTblPrefecture.get(p)).
		for( int ii = 0; ii < mTblInfoArea.mTblPrefecture.size(); ii ++ ) {
			spnItem.add( mTblInfoArea.mTblArea.get( mTblInfoArea.mTblPrefecture.get( ii ) ).mAreaName );
		}
		spn.setAdapter( spnItem );

		final RadioGroup    grpArea = new RadioGroup( this );
		final ScrollView    svArea  = (ScrollView)layout.findViewById( R.id.svArea );

		spn.setOnItemSelectedListener(
			new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected( AdapterView<?> parent, View view, int position, long id ) {
					setSubArea( ActSetArea.this, svArea, grpArea, position );
				}

				@Override
				public void onNothingSelected( AdapterView<?> arg0 ) {
				}
			} );

		builder.setPositiveButton( R.string.BTN_SET,
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick( DialogInterface dialog, int which ) {
					int nPos  = spn.getSelectedItemPosition();
					// setSubArea gives each radio button its index in mTblArea as id, so the
					// checked id is used directly as that index.
					int nPos2 = grpArea.getCheckedRadioButtonId();
					// No sub-area checked: the slot stays as it was.
					if( nPos2 == -1 ) {
						return;
					}
					setAreaInfo4Dialog( mTblInfoArea.mTblArea.get( mTblInfoArea.mTblPrefecture.get( nPos ) ),
										mTblInfoArea.mTblArea.get( nPos2 ) );
					mAdpt.notifyDataSetChanged();
				}
			} );

		builder.setNeutralButton( R.string.BTN_CLEAR,
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick( DialogInterface dialog, int which ) {
					clearAreaInfo4Dialog();
					mAdpt.notifyDataSetChanged();
				}
			} );

		builder.setNegativeButton( R.string.BTN_CANCEL,
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick( DialogInterface dialog, int which ) {
				}
			} );

		return builder.create();
	}

	void PrepareDlgArea( final Dialog dialog ) {
		final int nPreNo = mArea[ mListIndex ].mInfoAreas1.mAreaNo;
		final int nAreaNo = mArea[ mListIndex ].mInfoAreas2.mAreaNo;
		final Dialog thisDialog = dialog;
		final ScrollView svArea   = (ScrollView)dialog.findViewById( R.id.svArea );

		// The listener is replaced on every prepare, so it always works on the slot from the
		// latest tap.
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {
				mPreSelArea = nAreaNo;

				// Spinner position of the slot's prefecture; it stays 0 when no prefecture row
				// matches.
				int nSel = 0;
				for (int ii = 0; ii < mTblInfoArea.mTblPrefecture.size(); ii++) {
					int nPreNo2 = mTblInfoArea.mTblArea.get(mTblInfoArea.mTblPrefecture.get(ii)).mAreaNo;
					if (nPreNo2 == nPreNo) {
						nSel = ii;
						break;
					}
				}

				Spinner spn = (Spinner)thisDialog.findViewById(R.id.spnPrefecture);
				int nBef = spn.getSelectedItemPosition();
				// A changed selection fires onItemSelected, which rebuilds the buttons. Selecting
				// the same position fires nothing, so the rebuild is done here, passing null to
				// reuse the group already in svArea.
				if (nBef != nSel) {
					spn.setSelection(nSel);
				} else {
					setSubArea(ActSetArea.this, svArea, null, spn.getSelectedItemPosition());
				}
			}
		} );
	}

	void setAreaInfo4Dialog( InfoArea area1, InfoArea area2 ) {
		mArea[ mListIndex ].mInfoAreas1.copy( area1 );
		mArea[ mListIndex ].mInfoAreas2.copy( area2 );

		return;
	}

	void clearAreaInfo4Dialog() {
		mArea[ mListIndex ].mInfoAreas1.clear();
		mArea[ mListIndex ].mInfoAreas2.clear();

		return;
	}

	/**
	 * Sub-areas are the mTblArea rows right after the prefecture row, up to the end of the table
	 * or the first row whose mAreaNo is not above AREANO_MIN. For example, a prefecture at index
	 * 10 followed by three such rows gives buttons with ids 11, 12 and 13. The button whose number
	 * matches mPreSelArea is checked, or the first button when mPreSelArea is -1.
	 */
	void setSubArea( Context cThis, ScrollView svArea, RadioGroup grpArea, int position ) {
		boolean bFirst = false;

		if( grpArea == null ) {
			grpArea = (RadioGroup)svArea.getChildAt( 0 );
		}
		if( grpArea == null ) {
			grpArea = new RadioGroup( cThis );
		}
		grpArea.removeAllViews();
		if( mPreSelArea == -1 ) {
			bFirst = true;
		}
		for( int ii = mTblInfoArea.mTblPrefecture.get( position ) + 1;
				ii < mTblInfoArea.mTblArea.size() && mTblInfoArea.mTblArea.get( ii ).mAreaNo > InfoArea.AREANO_MIN; ii ++ ) {
			InfoArea area = mTblInfoArea.mTblArea.get( ii );
			RadioButton btn = new RadioButton( cThis );
			btn.setId( ii );
			btn.setText( area.mAreaName );
			btn.setTextColor( Color.WHITE );
			if( bFirst == true || area.mAreaNo == mPreSelArea ) {
				btn.setChecked( true );
				bFirst = false;
			}
			grpArea.addView( btn );
		}
		// A ScrollView holds one child, so the old group is removed before the rebuilt one is
		// added.
		svArea.removeAllViews();
		svArea.addView( grpArea );
		// Reset so that a later spinner change checks the first sub-area rather than the slot's
		// old one.
		mPreSelArea = -1;

		return;
	}

	/**
	 * SortableListView writes rows back through setItem after a drag.
	 */
	class AdptArea extends SortableListView.Adapter4SortListView {
		DataSetting.InfoAreaFull [] mArea;
		LayoutInflater mInflater;

		public AdptArea( Context context, DataSetting.InfoAreaFull [] cArea ) {
			mArea     = cArea;
			mInflater = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		}

		@Override
		public void setItem( int index, Object objItem ) {
			mArea[ index ] = (DataSetting.InfoAreaFull)objItem;
			return;
		}

		@Override
		public int getCount() {
			return mArea.length;
		}

		@Override
		public Object getItem( int position ) {
			return mArea[ position ];
		}

		@Override
		public long getItemId( int position ) {
			return position;
		}

		@Override
		public View getView( int position, View convertView, ViewGroup parent ) {
			if( convertView == null ) {
				convertView = mInflater.inflate( R.layout.item_area, null );
			}
			TextView txtArea1 = (TextView)convertView.findViewById( R.id.txtArea1 );
			TextView txtArea2 = (TextView)convertView.findViewById( R.id.txtArea2 );

			final DataSetting.InfoAreaFull data = (DataSetting.InfoAreaFull)getItem( position );
			// Prefecture and sub-area names are joined with "/"; the second line joins the
			// mAreaNameR values the same way.
			txtArea1.setText( data.mInfoAreas1.mAreaName + "/" + data.mInfoAreas2.mAreaName );
			txtArea2.setText( data.mInfoAreas1.mAreaNameR + "/" + data.mInfoAreas2.mAreaNameR );

			return convertView;
		}
	}
}
