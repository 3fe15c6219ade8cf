// Stand-in for florent37 ViewAnimator's AnimationListener: the start, stop and per-frame callbacks.
package com.github.florent37.viewanimator;

import android.view.View;

public interface AnimationListener {

    interface Start {
        void onStart();
    }

    interface Stop {
        void onStop();
    }

    interface Update {
        void update(View view, float value);
    }
}
