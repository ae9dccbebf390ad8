package com.velvalix.myapp.fragment;

import android.os.Bundle;

/**
 * Page 2 of MainActivity (tab_programming): the video list of the programming block (blockid "2",
 * "量子编程", of the course catalogue), shown as CourseItemCodeFragment shows a block. MainActivity
 * opens LoginActivity over it for a logged-out user.
 */
public class ProgrammingFragment extends CourseItemCodeFragment {

    public ProgrammingFragment() {
        Bundle args = new Bundle();
        args.putString("type", "2");
        setArguments(args);
    }
}
