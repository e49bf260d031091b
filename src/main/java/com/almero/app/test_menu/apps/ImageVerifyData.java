/*
 * Holds one entry of the checksum list: its type, name, path, expected and computed checksums,
 * size, compare state and, for groups, a child list. The parser fills the expected values and
 * compareToChecksum fills the computed checksum and check state.
 */
package com.almero.app.test_menu.apps;

import java.util.ArrayList;

public class ImageVerifyData {

    private String mType    = null;
    private String mName    = null;
    private String mPath    = null;
    private String mChecksumtoXml  = null;
    private String mChecksumtoPhone  = null;
    private int mSize = 0;
    /**
     * Starts at 3, meaning not yet compared; compare sets 0 on a match and 1 on a mismatch.
     */
    private int mCheck      = 3;

    /**
     * Non-null only for "file" groups built by the parser; each child is an entry of the same type
     * with its full path.
     */
    private ArrayList<ImageVerifyData> mData = null;

    public String getType(){
	return mType;
    }

    public String getName(){
	return mName;
    }

    public String getPath(){
	return mPath;
    }

    public String getCheckSumtoXml(){
	return mChecksumtoXml;
    }

    public String getCheckSumtoPhone(){
	return mChecksumtoPhone;
    }

    public int getSize(){
	return mSize;
    }

    public int getCheck(){
	return mCheck;
    }

    public ArrayList<ImageVerifyData> getData(){
	return mData;
    }

    public void setType(String type){
	mType = type;
    }

    public void setName(String name){
	mName = name;
    }

    public void setPath(String path){
	mPath = path;
    }

    public void setCheckSumtoXml(String checksum){
	mChecksumtoXml = checksum;
    }

    public void setCheckSumtoPhone(String checksum){
	mChecksumtoPhone = checksum;
    }

    public void setSize(int size){
	mSize = size;
    }

    public void setCheck(int check){
	mCheck = check;
    }

    public void setData(ArrayList<ImageVerifyData> data){
	mData = data;
    }
}
