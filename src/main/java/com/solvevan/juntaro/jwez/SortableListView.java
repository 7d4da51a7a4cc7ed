package com.solvevan.juntaro.jwez;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.BaseAdapter;
import android.widget.ListView;

/**
 * A ListView whose rows, once setSortable(true), can be dragged to another place. The move goes
 * through the adapter's setItem, so the array behind it is reordered. A tap without a drag still
 * reaches the item click listener.
 */
public class SortableListView extends ListView {

	/**
	 * Adapter base for a sortable list: setItem puts an item at an index of the adapter's data.
	 */
	public static abstract class Adapter4SortListView extends BaseAdapter {
		public abstract void setItem( int index, Object objItem );
	}

	boolean mSortable = false;
	int     mDragPos  = INVALID_POSITION;	// 掴んでいる行
	boolean mDragged  = false;

	public SortableListView( Context context, AttributeSet attrs ) {
		super( context, attrs );
	}

	public void setSortable( boolean bSortable ) {
		mSortable = bSortable;
	}

	@Override
	public boolean onTouchEvent( MotionEvent event ) {
		if( !mSortable ) {
			return super.onTouchEvent( event );
		}
		int nPos = pointToPosition( (int)event.getX(), (int)event.getY() );

		switch( event.getAction() ) {
		case MotionEvent.ACTION_DOWN:
			mDragPos = nPos;
			mDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if( mDragPos != INVALID_POSITION && nPos != INVALID_POSITION && nPos != mDragPos ) {
				if( !mDragged ) {
					// ドラッグ開始：タップとしては扱わない
					mDragged = true;
					MotionEvent cancel = MotionEvent.obtain( event );
					cancel.setAction( MotionEvent.ACTION_CANCEL );
					super.onTouchEvent( cancel );
					cancel.recycle();
				}
				moveItem( mDragPos, nPos );
				mDragPos = nPos;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragPos = INVALID_POSITION;
			if( mDragged ) {
				mDragged = false;
				return true;
			}
			break;
		}
		return mDragged || super.onTouchEvent( event );
	}

	/**
	 * Moves the item at nFrom to nTo; the items between shift one place toward nFrom.
	 */
	void moveItem( int nFrom, int nTo ) {
		Adapter4SortListView adpt = (Adapter4SortListView)getAdapter();
		Object item = adpt.getItem( nFrom );
		int nStep = ( nFrom < nTo ) ? 1 : -1;
		for( int ii = nFrom; ii != nTo; ii += nStep ) {
			adpt.setItem( ii, adpt.getItem( ii + nStep ) );
		}
		adpt.setItem( nTo, item );
		adpt.notifyDataSetChanged();
	}
}
