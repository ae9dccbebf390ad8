/*
 * Abstract fragment base requiring subclasses to start and stop their animation.
 */
package com.velvalix.myapp.fragment;

import android.support.v4.app.Fragment;

public abstract class LauncherBaseFragment extends Fragment {
    public abstract void startAnimation();

    public abstract void stopAnimation();
}
