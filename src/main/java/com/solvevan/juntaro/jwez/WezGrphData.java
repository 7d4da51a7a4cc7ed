/*
 * Builds weather graphics from a skin image holding eight square icons side by side. The skin is
 * cut into separate bitmaps, and each day's WezParDay becomes a layout with one or two weather
 * icons plus a status sub-icon, either as an inflated FrameLayout or as RemoteViews for a widget.
 * loadIcon must run before either layout method, since both index mWezIcon. setSize sets the icon
 * size used by getWezLayout and the frame size used by getBackground.
 */
package com.solvevan.juntaro.jwez;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.solvevan.juntaro.jwez.data.WezParDay;

/*
 * 天気の表示に関するクラス
 *		スキンの読み込み
*/

public class WezGrphData {
	/**
	 * Display width in pixels of an icon in getWezLayout; setSize replaces it.
	 */
	int mSizeIcon	= 64;
	/**
	 * Side of one icon in the loaded skin, taken from the skin's height; resizeBitmap compares
	 * against it to skip scaling.
	 */
	int mSrcSize	= 64;			// 読み込み元画像のサイズ
	final int ICON_NUM	= 8;		// アイコン数(0～7)
	/**
	 * Frame size set by setSize and zero until then.
	 */
	int mFrameSizeX;
	int mFrameSizeY;
	/**
	 * Built on the first getBackground call and kept, so a later setSize does not resize it.
	 */
	Bitmap mFrameBitmap	= null;
	Bitmap mWezIcon[]	= new Bitmap[ICON_NUM];
	LayoutInflater mInflater;

	//LayoutInflater取得の為Contextが必要
	public WezGrphData(Context context) {
		mInflater = (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setSize(int nSize) {
		mSizeIcon	= nSize;
		// Integer math: nSize 64 gives a 96 by 76 frame.
		mFrameSizeX	= nSize * 15 / 10;
		mFrameSizeY	= nSize * 12 / 10;
	}

	public boolean loadIcon(String nFile) {
		Bitmap	bmpTmp	= BitmapFactory.decodeFile(nFile);

		if ( bmpTmp == null ) return false;

		return loadIconSub(bmpTmp);
	}

	public boolean loadIcon(Resources res, int id) {
		// res/drawableフォルダに格納すると、リソースを参照でき、resizeがかかる。
		Bitmap	bmpTmp	= BitmapFactory.decodeResource(res, id);

		if ( bmpTmp == null ) return false;

		return loadIconSub(bmpTmp);
	}

	/**
	 * Slices the strip into ICON_NUM squares whose side is the strip height: icon ii copies
	 * columns ii*h to (ii+1)*h. For example, a 512x64 strip gives eight 64x64 icons.
	 */
	private boolean loadIconSub(Bitmap bmpTmp) {
		//天気ICON
		mSrcSize	= bmpTmp.getHeight();

		   // One canvas is retargeted with setBitmap for each icon; dst stays at the origin while
		   // src slides right.
		   Canvas	cvDraw	= new Canvas();
		   Rect   	src		= new Rect(0, 0, mSrcSize, mSrcSize);
		RectF		dst		= new RectF(0, 0, mSrcSize, mSrcSize);

		for (int ii = 0; ii < ICON_NUM; ii++) {
			mWezIcon[ii]	= Bitmap.createBitmap(mSrcSize, mSrcSize, Bitmap.Config.ARGB_8888);
			cvDraw.setBitmap(mWezIcon[ii]);
			src.left	= mSrcSize * ii;
			src.right	= src.left + mSrcSize;
			cvDraw.drawBitmap(bmpTmp, src, dst, null);
		}

		return true;
	}

	//透明の背景画像を返す(初回のみ作成)
	public Bitmap getBackground() {
		if (mFrameBitmap == null) {
			mFrameBitmap	= Bitmap.createBitmap(mFrameSizeX, mFrameSizeY, Bitmap.Config.ARGB_8888);
			   Canvas	cvDraw	= new Canvas();
			cvDraw.setBitmap(mFrameBitmap);

			Paint	paintBG	= new Paint();

			paintBG.setStyle(Paint.Style.FILL);	// 塗りつぶし
			// Zero alpha, so the frame stays transparent.
			paintBG.setColor(0x00000000);
			Rect  	rect	= new Rect(0, 0, mFrameSizeX - 1, mFrameSizeY - 1);
			cvDraw.drawRect(rect, paintBG);
		}
		return mFrameBitmap;
	}

/**
 * Makes a new transparent bitmap 1.4 by 1.1 times nSize on every call, with no caching; nSize 64
 * gives 89 by 70.
 */
public Bitmap getBackground4Widget(int nSize) {
	int nSizeX = (nSize * 14) / 10;
	int nSizeY = (nSize * 11) / 10;

	Bitmap bmpBack	= Bitmap.createBitmap(nSizeX, nSizeY, Bitmap.Config.ARGB_8888);
	   Canvas cvDraw = new Canvas();
    cvDraw.setBitmap(bmpBack);

    return bmpBack;
}

	FrameLayout getWezLayout(WezParDay wez) {
		//表示パターンを取得する
		FrameLayout layoutWez	= null;
		byte	nStatus	= wez.mStatus;

		int nSizeWez1	= mSizeIcon;
		int nSizeWez2	= mSizeIcon;
		int nSizeSub	= mSizeIcon;

		// For STIME and ARW both weather icons shrink to two thirds, so 64 becomes 42. For ONE the
		// second icon is halved to 32, and the sub-icon keeps the full size.
		switch ( nStatus ) {
		case  WezParDay.WEZ_NONE:
			//通常
			layoutWez	= (FrameLayout)mInflater.inflate(R.layout.wez_normal, null);
			nSizeWez1	= mSizeIcon;
			break;
		case  WezParDay.WEZ_STIME:
			//晴時々
			layoutWez	= (FrameLayout)mInflater.inflate(R.layout.wez_stime, null);
			nSizeWez1	= (mSizeIcon * 2) / 3;
			nSizeWez2	= (mSizeIcon * 2) / 3;
			break;
		case  WezParDay.WEZ_ARW:
			//晴のち
			layoutWez	= (FrameLayout)mInflater.inflate(R.layout.wez_after, null);
			nSizeWez1	= (mSizeIcon * 2) / 3;
			nSizeWez2	= (mSizeIcon * 2) / 3;
			break;
		case  WezParDay.WEZ_ONE:
			//ワンポイント
			layoutWez	= (FrameLayout)mInflater.inflate(R.layout.wez_onetime, null);
			nSizeWez1	= mSizeIcon;
			nSizeWez2	= mSizeIcon / 2;
			break;
		default:
			break;
		}

		//画像をセット
		ImageView imgWez1	= (ImageView)layoutWez.findViewById(R.id.imgWez1);
		if ( imgWez1 != null ) {
			// mWez1 indexes the icon array directly, so it must be 0 to 7 and loadIcon must
			// already have filled the array.
			imgWez1.setImageBitmap(mWezIcon[wez.mWez1]);
			// Only the width is overridden; the height comes from the layout XML, and
			// requestLayout below applies the change.
			imgWez1.getLayoutParams().width	= nSizeWez1;
		}

		//通常以外は2つ目の天気とサブ画像もセット
		if ( nStatus != WezParDay.WEZ_NONE ) {	
			//画像をセット
			ImageView imgWez2	= (ImageView)layoutWez.findViewById(R.id.imgWez2);
			if ( imgWez2 != null ) {
				imgWez2.setImageBitmap(mWezIcon[wez.mWez2]);
				imgWez2.getLayoutParams().width	= nSizeWez2;
			}
			//画像をセット
			ImageView imgSub	= (ImageView)layoutWez.findViewById(R.id.imgSub);
			// 一時 (WEZ_ONE, 8) has no icon of its own in the strip
			if ( imgSub != null && nStatus < ICON_NUM ) {
				// The status value itself is used as an index into the icon strip, which is why
				// the guard above compares it with ICON_NUM.
				imgSub.setImageBitmap(mWezIcon[wez.mStatus]);
				imgSub.getLayoutParams().width	= nSizeSub;
			}
		}

		// レイアウトを再計算させる
		layoutWez.requestLayout();

		return layoutWez;
	}

	/**
	 * Uses the same layouts and sizing rules as getWezLayout, but takes the size from nIconSize
	 * instead of mSizeIcon. Rather than setting view widths, it rescales each bitmap to its target
	 * width with resizeBitmap before handing it to the RemoteViews.
	 */
	public RemoteViews getWezLayout4Widget(Context context, WezParDay wez, int nIconSize) {
		//表示パターンを取得する
		RemoteViews	layoutWez	= null;
		  byte		nStatus		= wez.mStatus;

		int nSizeWez1  = nIconSize;
		int nSizeWez2  = nIconSize;
		int nSizeSub   = nIconSize;

	switch ( nStatus ) {
	case  WezParDay.WEZ_NONE:
		//通常
		layoutWez    = new RemoteViews(context.getPackageName(), R.layout.wez_normal);
		nSizeWez1  = nIconSize;
		break;
	case  WezParDay.WEZ_STIME:
		//晴時々
		layoutWez    = new RemoteViews(context.getPackageName(), R.layout.wez_stime);
		nSizeWez1  = (nIconSize * 2) / 3;
		nSizeWez2  = (nIconSize * 2) / 3;
		break;
	case  WezParDay.WEZ_ARW:
		//晴のち
		layoutWez    = new RemoteViews(context.getPackageName(), R.layout.wez_after);
		nSizeWez1  = (nIconSize * 2) / 3;
		nSizeWez2  = (nIconSize * 2) / 3;
		break;
	case  WezParDay.WEZ_ONE:
		//ワンポイント
		layoutWez    = new RemoteViews(context.getPackageName(), R.layout.wez_onetime);
		nSizeWez1  = nIconSize;
		nSizeWez2  = nIconSize / 2;
		break;
	default:
		break;
	}

	//画像をセット
	layoutWez.setImageViewBitmap(R.id.imgWez1, resizeBitmap(mWezIcon[wez.mWez1], nSizeWez1));

	//通常以外は2つ目の天気とサブ画像もセット
	if ( nStatus != WezParDay.WEZ_NONE ) {	
		//画像をセット
		layoutWez.setImageViewBitmap(R.id.imgWez2, resizeBitmap(mWezIcon[wez.mWez2], nSizeWez2));

		//画像をセット (一時 has no sub icon)
		if ( nStatus < ICON_NUM ) {
			layoutWez.setImageViewBitmap(R.id.imgSub, resizeBitmap(mWezIcon[wez.mStatus], nSizeSub));
		}
	}

		return layoutWez;
	}

//・画像のサイズを変更したものを返す
	Bitmap resizeBitmap(Bitmap bmpSrc, int nNewSize) {	
		//サイズが等しい場合は処理しない
		if (mSrcSize != nNewSize) {
			  Rect src = new Rect(0, 0, mSrcSize, mSrcSize);
			  Rect dst = new Rect(0, 0, nNewSize, nNewSize);

			  Bitmap bmpNew = Bitmap.createBitmap(nNewSize, nNewSize, Bitmap.Config.ARGB_8888);

			Canvas canvas = new Canvas();
			canvas.setBitmap(bmpNew);

			canvas.drawBitmap(bmpSrc, src, dst, null);

			return bmpNew;
		} else {
			return bmpSrc;
		}
	}
}
