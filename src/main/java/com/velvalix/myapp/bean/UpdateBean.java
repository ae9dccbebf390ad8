/*
 * Holds update info as public fields, with updDesc an array of description lines.
 */
package com.velvalix.myapp.bean;

public class UpdateBean {

    public boolean forceUpd;
    public String lastVersion;
    public boolean needUpd;
    public String updUrl;
    public String[] updDesc;

}
