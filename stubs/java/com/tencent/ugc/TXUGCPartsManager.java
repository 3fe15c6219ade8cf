// Stand-in for Tencent LiteAV's com.tencent.ugc.TXUGCPartsManager: the recorder's list of the
// segments recorded so far. The output files handed to startRecord belong to the caller and stay.
package com.tencent.ugc;

import java.util.ArrayList;
import java.util.List;

public class TXUGCPartsManager {
    private final List<String> parts = new ArrayList<>();

    void addPart(String path) {
        parts.add(path);
    }

    public void deleteLastPart() {
        if (!parts.isEmpty()) {
            parts.remove(parts.size() - 1);
        }
    }

    public void deleteAllParts() {
        parts.clear();
    }
}
