/*
 * Parses a weather RSS feed through SAX callbacks and stores what it finds into the WezData given
 * to the constructor. Nothing is recorded outside the channel element. Inside it, startElement
 * maps each tag to an element code, characters collects the text, and endElement acts on the code
 * and the current item kind. Each item's kind comes from the end of its title, so the title must
 * close before the item's other fields arrive. For weekly items, each wm:content block is gathered
 * into one reused WezParDay and handed to WezData under a running index when that block closes.
 */
package com.solvevan.juntaro.jwez.RSS;

import com.solvevan.juntaro.jwez.data.WezData;
import com.solvevan.juntaro.jwez.data.WezParDay;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

public class ContentHandlerWeatherMap implements ContentHandler {

	boolean mInChannel = false;

	/**
	 * Item kinds, chosen in endElement from the title and reset when an item starts or ends.
	 */
	final byte ITYPE_NONE = 0;
	final byte ITYPE_FIRST = 1;
	final byte ITYPE_DESC = 2;
	final byte ITYPE_WEEK = 3;
	final byte ITYPE_HOUR3 = 4;

	/**
	 * Element codes; startElement pairs them by position with the ELE_ names, so both lists must
	 * keep the same order.
	 */
	final byte EC_NONE= 0;
	final byte EC_COPYRIGHT = 1;
	final byte EC_DATE = 2;
	final byte EC_DESC = 3;
	final byte EC_ITEM = 4;
	final byte EC_TITLE = 5;
	final byte EC_CONTENT = 6;
	final byte EC_WEZ = 7;
	final byte EC_TEMP = 8;
	final byte EC_MIN = 9;
	final byte EC_MAX = 10;
	final byte EC_RAIN = 11;
	final byte EC_PROB = 12;
	final byte EC_PREFECTURE = 13;
	final byte EC_REGION = 14;
	final byte EC_CITY = 15;
	
	final String ELE_COPYRIGHT = "copyright";
	final String ELE_DATE = "pubDate";
	final String ELE_DESC = "description";
	final String ELE_ITEM = "item";
	final String ELE_TITLE = "title";
	final String ELE_CONTENT = "wm:content";
	final String ELE_WEZ = "wm:weather";
	final String ELE_TEMP = "wm:temperature";
	final String ELE_MIN = "wm:min";
	final String ELE_MAX = "wm:max";
	final String ELE_RAIN = "wm:rainfall";
	final String ELE_PROB = "wm:prob";
	final String ELE_PREFECTURE = "wm:prefecture";
	final String ELE_REGION = "wm:region";
	final String ELE_CITY = "wm:city";

	/**
	 * Matched with endsWith against the trimmed title text.
	 */
	final String KEY_DESC = "天気概況";
	final String KEY_WEEK = "週間予報";
	final String KEY_HOUR3 = "３時間ごとの天気と気温";
	
	byte mItemType = ITYPE_NONE;
	boolean mIsItem = false;
	/**
	 * Counts items since the channel opened; only the first item can fall back to ITYPE_FIRST.
	 */
	short mItemCount = 0;
	boolean mIsTemp = false;
	boolean mIsRain = false;
	/**
	 * Time-slot index taken from the hour attribute of wm:prob, or -1 when it can't be read.
	 */
	byte mRainNo = 0;
	
	byte mElementCode = EC_NONE;	// 解析中の要素
	
	// string
	StringBuffer mCharBuffer = new StringBuffer(1024);
	
	// 日付
	final SimpleDateFormat sdfFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z",Locale.US);
	/**
	 * Parses the date attribute of wm:content and uses the default locale, unlike sdfFormat.
	 */
	final SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy/MM/dd");

	// データ
	WezData mData = null;

	// 一時データ
	WezParDay mWezWork = new WezParDay();
	/**
	 * Index of the next weekly entry; only the constructor resets it, not a new channel.
	 */
	short mCntWeek = 0;
	
	public ContentHandlerWeatherMap(WezData data) {
		mData = data;
		mCntWeek = 0;
	}
	
	@Override
	public void startDocument() throws SAXException {
	}

	@Override
	public void endDocument() throws SAXException {
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes atts) throws SAXException {
		// 要素の種類を求める
		final String[] lstElements = { ELE_COPYRIGHT, ELE_DATE, ELE_DESC,
				ELE_ITEM, ELE_TITLE, ELE_CONTENT, ELE_WEZ, ELE_TEMP,
				ELE_MIN, ELE_MAX, ELE_RAIN, ELE_PROB,
				ELE_PREFECTURE, ELE_REGION, ELE_CITY };
		// Same index as lstElements: lstElements[ii] maps to lstElementCodes[ii].
		final byte[] lstElementCodes = { EC_COPYRIGHT, EC_DATE, EC_DESC,
				EC_ITEM, EC_TITLE, EC_CONTENT, EC_WEZ, EC_TEMP,
				EC_MIN, EC_MAX, EC_RAIN, EC_PROB,
				EC_PREFECTURE, EC_REGION, EC_CITY };

		// A new channel restarts item counting but keeps mCntWeek.
		if ("channel".equalsIgnoreCase(qName)) {
			// 開始
			mInChannel = true;
			mItemCount = 0;
			mIsItem = false;
		}

		if (mInChannel) {
			// 要素の種類を求める
			mElementCode = EC_NONE;
			// Matching is exact and case-sensitive on the qualified name, so the "wm:" prefix must
			// match; an unknown tag leaves EC_NONE.
			for (int ii = 0; ii < lstElements.length; ii++) {
				if (lstElements[ii].equals(qName)) {
					mElementCode = lstElementCodes[ii];
					break;
				}
			}
			// The kind stays unknown until this item's title closes.
			if (mElementCode == EC_ITEM) {
				mIsItem = true;
				mItemCount++;
				// 内容部分タイプ不明
				mItemType = ITYPE_NONE;
			}
			
			if (mItemType == ITYPE_WEEK) {
				if (mElementCode == EC_CONTENT) {
					// 要素取得
					mWezWork.clear();
					for(int ii = 0; ii < atts.getLength(); ++ii) {
						if ("date".equalsIgnoreCase(atts.getQName(ii))) {
								try {
									Date date = sdfDate.parse(atts.getValue(ii));
									mWezWork.mDate = date.getTime();
								} catch (ParseException e) {
									e.printStackTrace();
								}
		                    break;
		                }
		             }
				} else if (mElementCode == EC_TEMP) {
					mIsTemp = true;
				} else if (mElementCode == EC_RAIN) {
					mIsRain = true;
				} else if (mElementCode == EC_PROB) {
					// 時間帯を取得
					mRainNo = -1;
					for(int ii = 0; ii < atts.getLength(); ++ii) {
						if ("hour".equalsIgnoreCase(atts.getQName(ii))) {
							String strTmp = atts.getValue(ii);
							// 6-12
							int nPos = strTmp.indexOf('-');
							if (nPos > 0) {
								// 0, 6, 12, 18
								mRainNo = (byte)(Byte.parseByte(strTmp.substring(0, nPos)) / 6);
							}
		                    break;
		                }
		             }
				}
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// The flag is cleared first, so the closing channel tag itself is not processed below.
		if ("channel".equalsIgnoreCase(qName)) {
			// 終了
			mInChannel = false;
		}
		
		if (mInChannel) {

			// アイテム取得
			if (mIsItem) {
				// The text is whole only now, so its ends are trimmed here.
				String strTmp = mCharBuffer.toString().trim();
				// The buffer is swapped for its trimmed text, so every setter below gets trimmed
				// content.
				mCharBuffer.setLength(0);
				mCharBuffer.append(strTmp);

				// 要素による処理
				switch (mElementCode) {
				// A title that matches no key is used as the feed title only on the first item.
				case EC_TITLE:
					if (mCharBuffer.toString().endsWith(KEY_DESC)) {
						// 天気概況
						mItemType = ITYPE_DESC;
					} else if (mCharBuffer.toString().endsWith(KEY_WEEK)) {
						// 週間予報
						mItemType = ITYPE_WEEK;
					} else if (mCharBuffer.toString().endsWith(KEY_HOUR3)) {
						// ３時間ごとの天気
						mItemType = ITYPE_HOUR3;
					} else if (mItemCount == 1) {
						// 先頭アイテムはタイトル
						mItemType = ITYPE_FIRST;
						mData.setTitle(mCharBuffer);
					}
					break;
				case EC_COPYRIGHT:
					mData.setCopyright(mCharBuffer);
					break;
				case EC_DESC:
					if ((mItemType == ITYPE_FIRST) || (mItemType == ITYPE_DESC)) {
						// 天気の詳細を保存
						strTmp = mCharBuffer.toString()
								.replaceAll("(.{34})<br />", "$1")
								.replaceAll("\n", "").replaceAll("<br />", "\n")
								.replace("((", "(").replace("))", ")")
								.replace("（（", "(").replace("））", ")");
						if (mItemType == ITYPE_DESC) {
							mData.setConditionLocal(strTmp);
						} else {
							mData.setCondition(strTmp);
						}
					}
					break;
				}

				// タイプによる処理
				switch (mItemType) {
				case ITYPE_DESC:
					// The publish date of an overview item; convDate yields 0 if it won't parse.
					if ( mElementCode == EC_DATE ) {
						if (mItemType == ITYPE_DESC) {
							// 天気概況 日時
							long nDate = convDate(mCharBuffer.toString());
							mData.setDateAnnounce(nDate);
						}
					}
					break;
				case ITYPE_WEEK:
					switch (mElementCode) {
					case EC_WEZ:
						mWezWork.setStrWez(mCharBuffer.toString());
						break;
					case EC_MIN:
						// Min and max count only inside wm:temperature, which startElement flags
						// through mIsTemp.
						if (mIsTemp) {
							mWezWork.setStrTemp(true, mCharBuffer.toString());
						}
						break;
					case EC_MAX:
						if (mIsTemp) {
							mWezWork.setStrTemp(false, mCharBuffer.toString());
						}
						break;
					case EC_PROB:
						// The slot may be -1 when the hour attribute was missing or had no dash.
						mWezWork.setStrRainFall(mRainNo, mCharBuffer.toString());
						break;
					case EC_PREFECTURE:
						mData.setPrefecture(mCharBuffer);
						break;
					case EC_REGION:
						mData.setRegion(mCharBuffer);
						break;
					case EC_CITY:
						mData.setCity(mCharBuffer);
						break;
					}
					break;
				case ITYPE_HOUR3:
					if (mElementCode == EC_DESC) {
						// ３時間 内容
						mData.setWezHour3(mCharBuffer.toString());
					}
					break;
				}
			}

			// The same mWezWork object is passed each time; it is cleared at the next wm:content
			// start.
			if (ELE_CONTENT.equals(qName)) {
				if (mItemType == ITYPE_WEEK) {
					// 週間予報
					mData.setWeek(mCntWeek, mWezWork);
					mCntWeek++;
				}
			} else if (ELE_ITEM.equals(qName)) {
				// アイテム終了
				mIsItem = false;
				mItemType = ITYPE_NONE;
			} else if (ELE_TEMP.equals(qName)) {
				mIsTemp = false;
			} else if (ELE_RAIN.equals(qName)) {
				mIsRain = false;
			}
			// Runs after every end tag inside the channel, so one element's text never carries
			// over to the next.
			mCharBuffer.setLength(0);
			mElementCode = EC_NONE;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		// The parser may hand one element's text over in several chunks, e.g. around an entity.
		String strTmp = new String(ch, start, length);
		if (!mIsItem) {
			if (mElementCode == EC_COPYRIGHT) {
				mCharBuffer.append(strTmp);
				mData.setCopyright(mCharBuffer.toString().trim());
			}
		} else {
			mCharBuffer.append(strTmp);
		}
	}

	
	@Override
	public void setDocumentLocator(Locator locator) {

	}

	@Override
	public void startPrefixMapping(String prefix, String uri)
			throws SAXException {
		
	}

	@Override
	public void endPrefixMapping(String prefix) throws SAXException {
		
	}

	@Override
	public void ignorableWhitespace(char[] ch, int start, int length)
			throws SAXException {
		
	}

	@Override
	public void processingInstruction(String target, String data)
			throws SAXException {
		
	}

	@Override
	public void skippedEntity(String name) throws SAXException {
		
	}

	/** 日付変換 */
	long convDate(String strDate) {
		// Returns 0 when the text doesn't match the pattern. Locale.US lets English day and month
		// names parse.
		long nDate = 0;
		try {
			Date date = sdfFormat.parse(strDate);
			nDate = date.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return nDate;
	}
	
}
