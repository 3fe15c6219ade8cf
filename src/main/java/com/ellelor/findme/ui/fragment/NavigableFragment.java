/*
 * Base fragment with navigation hooks: onEnter, onLeave and onReenter only log the subclass's
 * simple name, while isLeaveAllowed asks a LeaveGuard that is set from outside.
 */
package com.ellelor.findme.ui.fragment;

import com.ellelor.findme.util.LogUtils;

public class NavigableFragment extends AppFragment {

    private LeaveGuard leaveGuard;

    public interface LeaveGuard {

        boolean canLeave(NavigableFragment fragment);
    }

    public void onEnter() {
        LogUtils.logInfo("Enter Fragment " + this.getClass().getSimpleName());
    }

    public void setLeaveGuard(LeaveGuard leaveGuard)
    {
        this.leaveGuard = leaveGuard;
    }

    public void onLeave() {
        LogUtils.logInfo("Leave  Fragment" + this.getClass().getSimpleName());
    }

    public boolean isLeaveAllowed()
    {
        // Needs setLeaveGuard to have been called first; the guard receives this fragment and
        // makes the decision.
        return leaveGuard.canLeave(this);
    }

    public void onReenter() {
        LogUtils.logInfo("onReenter Fragment" + this.getClass().getSimpleName());
    }

}
