/*
 * Tracks one choice question's little_title together with the State picked for it and whether that
 * pick was answered correctly. The constructor sets only the title and state. currentCorrect
 * starts false and changes only through setCurrentCorrect, so it stays false until a caller
 * records a correct answer.
 */
package com.velvalix.myapp.bean;

public class ChoseState {
    private State state;
    private String little_title;
    //用于记录，当前选择题是否回答正确
    private boolean currentCorrect = false;

    public ChoseState(String little_title, State state) {
        this.little_title = little_title;
        this.state = state;
    }

    public boolean isCurrentCorrect() {
        return currentCorrect;
    }

    public void setCurrentCorrect(boolean currentCorrect) {
        this.currentCorrect = currentCorrect;
    }

    public String getLittle_title() {
        return little_title;
    }

    public void setLittle_title(String little_title) {
        this.little_title = little_title;
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }
}
