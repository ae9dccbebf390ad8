/*
 * Holds a question id and implements Serializable so Java serialization can write it.
 */
package com.velvalix.myapp.bean;

import java.io.Serializable;

public class Exam implements Serializable {

    public String questionId;
}
