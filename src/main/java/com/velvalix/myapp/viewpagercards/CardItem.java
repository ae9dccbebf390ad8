/*
 * Holds three int resource ids for title, text and content, fixed in the constructor and read back
 * through getters.
 */
package com.velvalix.myapp.viewpagercards;

public class CardItem {

    private int mTitleResource;
    private int mTextResource;
    private int mContengtResource;

    public CardItem(int title, int text, int content) {
        this.mTitleResource = title;
        this.mTextResource = text;
        this.mContengtResource = content;
    }

    public int getText(){
        return mTextResource;
    }
    public int getTitle(){
        return mTitleResource;
    }
    public int getContent() {return mContengtResource;}

}
