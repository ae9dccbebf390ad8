/*
 * Holds a single public string id, with no logic.
 */
package com.velvalix.myapp.bean;

public class RegisterBean {

    public String id;

}
