/*
 * Wraps a file path, which stays null when the no-argument constructor is used.
 */
package com.velvalix.myapp.bean;

public class FileBean {
    public String filePath;

    public FileBean() {
    }

    public FileBean(String filePath) {
        this.filePath = filePath;
    }
}
