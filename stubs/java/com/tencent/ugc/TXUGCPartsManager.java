// Stand-in for Tencent LiteAV's com.tencent.ugc.TXUGCPartsManager: the lengths of the segments
// recorded so far. The output files handed to startRecord belong to the caller and stay.
package com.tencent.ugc;

import java.util.ArrayList;
import java.util.List;

public class TXUGCPartsManager {
    private final List<Long> durations = new ArrayList<>();

    void addPart(long duration) {
        durations.add(duration);
    }

    /** The length of all the parts, in milliseconds. */
    long getDuration() {
        long total = 0;
        for (long duration : durations) {
            total += duration;
        }
        return total;
    }

    public void deleteLastPart() {
        if (!durations.isEmpty()) {
            durations.remove(durations.size() - 1);
        }
    }

    public void deleteAllParts() {
        durations.clear();
    }
}
