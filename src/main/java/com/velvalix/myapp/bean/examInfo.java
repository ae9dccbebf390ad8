/*
 * Serializable wrapper around a list of Exam entries.
 */
package com.velvalix.myapp.bean;

import java.io.Serializable;
import java.util.List;

public class examInfo implements Serializable {
    public List<Exam> obj;
}
