// Stand-in for Tencent LiteAV's com.tencent.ugc.TXUGCPartsManager: the recorder's list of the
// segments recorded so far and their lengths. The output files handed to startRecord belong to the
// caller and stay.
package com.tencent.ugc;

import java.util.ArrayList;
import java.util.List;

public class TXUGCPartsManager {
    private final List<String> parts = new ArrayList<>();
    private final List<Long> durations = new ArrayList<>();

    void addPart(String path, long duration) {
        parts.add(path);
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
        if (!parts.isEmpty()) {
            parts.remove(parts.size() - 1);
            durations.remove(durations.size() - 1);
        }
    }

    public void deleteAllParts() {
        parts.clear();
        durations.clear();
    }
}
