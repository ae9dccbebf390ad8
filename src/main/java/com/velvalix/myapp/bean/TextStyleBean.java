/*
 * Holds a text style and lets callers build it by chaining, since every setter returns this.
 * ContentBean reads isBold, isItalic, color and size from it; a size of exactly 15 is stored as 0
 * there, and any other size is truncated to an int.
 */
package com.velvalix.myapp.bean;

public class TextStyleBean {

    public boolean isBold;
    public boolean isItalic;
    public String color;
    public float size;
    //default = 0
    public int typeface = 0;


    public TextStyleBean setBold(boolean isBold) {
        this.isBold = isBold;
        return this;
    }

    public TextStyleBean setItalic(boolean isItalic) {
        this.isItalic = isItalic;
        return this;
    }

    public TextStyleBean setColor(String color) {
        this.color = color;
        return this;
    }

    public TextStyleBean setSize(float size) {
        this.size = size;
        return this;
    }

    public TextStyleBean setTypeface(int typeface) {
        this.typeface = typeface;
        return this;
    }

}
