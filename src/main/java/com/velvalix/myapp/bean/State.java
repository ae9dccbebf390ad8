package com.velvalix.myapp.bean;

public enum State {
    /**
     * A to Z carry indexes 0 to 25 as strings; NOANSWER carries null.
     */
    NOANSWER(null), A("0"), B("1"), C("2"), D("3"), E("4"), F("5"), G("6"), H("7"), I("8"), J("9"), K("10"), L("11"), M("12"), N("13"), O("14"), P("15"), Q("16"), R("17"), S("18"), T("19"), U("20"), V("21"), W("22"), X("23"), Y("24"), Z("25");

    private final String answer;

    private State(String index) {
        this.answer = index;

    }

    public String getAnswer() {
        return answer;
    }


    /**
     * Returns the constant whose answer equals the text, so "10" gives K. NOANSWER is skipped and
     * returned only when nothing matches. answer must not be null.
     */
    public static State getValue(String answer) {
        for (State state : State.values()) {
            if (state.getAnswer()!=null&&answer.equals(state.getAnswer())) {
                return state;
            }
        }
        return NOANSWER;
    }


}
