/*
 * Represents one piece of content, which is text by default, with optional styling copied from a
 * TextStyleBean. The three constructors set different things: only the one-argument form stamps
 * key with the current time in milliseconds, and only the three-argument form copies styling.
 */
package com.velvalix.myapp.bean;

public class ContentBean {

    public String text;
    public boolean isText = true;
    public boolean isBold;
    public boolean isXie;
    public String color;
    public int size;
    public String info;
    public String key;
    public int hTag;

    public ContentBean(String text) {
        this.text = text;
        this.key = System.currentTimeMillis() + "";
    }

    public ContentBean(String text, boolean isText) {
        this.text = text;
        this.isText = isText;
    }

    public ContentBean(String text, boolean isText, TextStyleBean textStyleBean) {
        this.text = text;
        // A null textStyleBean leaves every style field at its default (not bold, color null, size
        // 0); otherwise the size is cast to int, so 18.5 becomes 18.
        if (textStyleBean != null) {
            // 15 is the editor's default size and is stored as 0
            this.size = textStyleBean.size == 15.0F ? 0 : ((int) textStyleBean.size);
            this.isBold = textStyleBean.isBold;
            this.isXie = textStyleBean.isItalic;
            this.color = textStyleBean.color;
        }
        this.isText = isText;
    }
}
