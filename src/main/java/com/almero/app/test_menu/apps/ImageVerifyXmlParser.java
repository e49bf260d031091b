/*
 * Reads the checksum list with a pull parser and builds a two-level list of ImageVerifyData. Each
 * "item" element becomes an entry with its "type" attribute and the text of its name, md5 and size
 * children. Items of type "bin" go straight into the top-level list, while "file" items are
 * grouped under one group entry per first path segment. Boolean flags set on a start tag tell the
 * next text event which field to fill. Returns null when the file cannot be opened.
 */
package com.almero.app.test_menu.apps;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ImageVerifyXmlParser {

    /**
     * Parse state lives in fields across the events of one call; mMainList is created only on a
     * "resource" start tag.
     */
    private ArrayList<ImageVerifyData> mMainList;
    private ArrayList<ImageVerifyData> mSubList = null;
    private ImageVerifyData mSubData;
    private ImageVerifyData mData;

    // XmlPullParser
    public ArrayList<ImageVerifyData> parsingXml(String path) {

	try{

	    // Each flag is set by its start tag and cleared by the first text event after it, so only
	    // that text fills the field.
	    boolean is_name = false;
	    boolean is_md5 = false;
            boolean is_size = false;
            boolean is_sub = false;

	    File xmlFile = new File(path);

	    XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
	    XmlPullParser xpp = factory.newPullParser();
            InputStream inputStream = null;

            try {
	        inputStream = new FileInputStream(xmlFile);
	    } catch(Exception e) {
	        Log.e("ImageVerify", "failed to open xml!!");
		return null;
	    }

	    xpp.setInput( inputStream, "utf-8" );
	    int eventType = xpp.getEventType();

	    while ( eventType != XmlPullParser.END_DOCUMENT ){

		switch ( eventType ){
		    case XmlPullParser.START_DOCUMENT:

			break;
		    case XmlPullParser.START_TAG:

			String tag_name = xpp.getName();

			if ( tag_name.equals("resource") ){
			    mMainList = new ArrayList<ImageVerifyData>();
			}
			else if ( tag_name.equals("item") ){

			    mData = new ImageVerifyData();
			    mData.setType(xpp.getAttributeValue(null, "type"));

			}
			else if ( tag_name.equals("name") ){
			    is_name = true;
			}
			else if ( tag_name.equals("md5") ) {
			    is_md5 = true;
			}
			else if ( tag_name.equals("size") ) {
			    is_size = true;
			}

			break;

		    case XmlPullParser.TEXT:

			String tag_text = xpp.getText();

			if (is_name){

			    // For example, "/system/bin/app" gives "system"; the item joins the existing group
			    // named "system" if one is found, otherwise a new empty group with that name is
			    // prepared.
			    if (mData.getType().equals("file")) {
				String tempTok = getTokenName(tag_text, "/");

				Iterator<ImageVerifyData> iterator = mMainList.iterator();
				while(iterator.hasNext()) {
				    ImageVerifyData d = iterator.next();
				    if (d.getName().equals(tempTok)){
					mSubList = d.getData();
					is_sub = true;
					break;
				    }
				}
				if(is_sub == false) {
				   mSubData = new ImageVerifyData();
				   mSubData.setType(mData.getType());
				   mSubData.setName(tempTok);
                                   mSubData.setData(new ArrayList<ImageVerifyData>());
				}

			        mData.setName(tempTok);
			        mData.setPath(tag_text);
			    }
                            else if (mData.getType().equals("bin")) {
				// For example, "boot.img" gives "boot", used as the name the activity appends to
				// the by-name partition directory; "bootloader" and "emmc_appsboot" both become
				// "aboot".
				String tempTok = getTokenName(tag_text, ".");

				if (tempTok.equals("bootloader") || tempTok.equals("emmc_appsboot")) {
				    mData.setName("aboot");
				    mData.setPath("aboot");
				}else {
                                    mData.setName(tempTok);
                                    mData.setPath(tag_text);
				}
			    }

			    is_sub = false;
                            is_name = false;
			}
			else if (is_md5) {
			    mData.setCheckSumtoXml(tag_text);
                            is_md5 = false;
			}
			else if (is_size) {
			    // The size is later passed with the partition name to the binary checksum.
			    int size =Integer.parseInt(tag_text);;
			    mData.setSize(size);
                            is_size = false;
			}

			break;

		    case XmlPullParser.END_TAG:

			String tag_name2 = xpp.getName();

			// A newly prepared group enters the top-level list with this item as its first child,
			// an existing group gets the item appended, and anything else goes straight into the
			// top-level list; clearing mSubList makes the next item look its group up afresh.
			if ( tag_name2.equals("item") ){
			     if(mSubData != null) {
			        mSubData.getData().add(mData);
                                mMainList.add(mSubData);
                                mSubData = null;
                             }else if(mSubList != null) {
				mSubList.add(mData);
			     }else {
			        mMainList.add(mData);
			     }

                             mSubList = null;
			}

			break;

		}//switch

		eventType = xpp.next();

	    }//while

	    inputStream.close();

	}catch(XmlPullParserException ex){
	    throw new RuntimeException("XmlPullParserException : I died", ex);
	}catch(IOException ie){
	    throw new RuntimeException("IOException : I died", ie);
	}

        return mMainList;
    }//parsingXml

    /**
     * Returns the first token of str; StringTokenizer skips leading delimiters, so
     * "/system/bin/app" with "/" gives "system", and a string holding only delimiters throws
     * NoSuchElementException.
     */
    public String getTokenName(String str, String del) {

	StringTokenizer st = new StringTokenizer(str, del);
        return st.nextToken();

    }//getTokenName

}//class
