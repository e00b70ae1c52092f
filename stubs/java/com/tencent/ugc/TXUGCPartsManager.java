// Stand-in for the Tencent UGC SDK's record parts manager: the parts recorded so far, each a
// file written by the recorder stand-in with its length.
package com.tencent.ugc;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TXUGCPartsManager {
    private final List<String> mPaths = new ArrayList<>();
    private final List<Long> mDurations = new ArrayList<>();

    void addPart(String path, long durationMs) {
        mPaths.add(path);
        mDurations.add(durationMs);
    }

    /** Total length of all parts in ms. */
    public int getDuration() {
        long sum = 0;
        for (long d : mDurations) {
            sum += d;
        }
        return (int) sum;
    }

    public List<String> getPartsPathList() {
        return new ArrayList<>(mPaths);
    }

    public void deleteLastPart() {
        if (!mPaths.isEmpty()) {
            new File(mPaths.remove(mPaths.size() - 1)).delete();
            mDurations.remove(mDurations.size() - 1);
        }
    }

    public void deleteAllParts() {
        while (!mPaths.isEmpty()) {
            deleteLastPart();
        }
    }
}
