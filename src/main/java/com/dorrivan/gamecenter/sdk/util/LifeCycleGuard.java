/*
 * Records lifecycle event codes in call order. On a check, it shows a debug toast when no codes
 * were recorded or when the first codes differ from the expected sequence.
 */
package com.dorrivan.gamecenter.sdk.util;

import com.dorrivan.gamecenter.sdk.matrix.DybSdkMatrix;

import java.util.ArrayList;

public class LifeCycleGuard {
    // expected order of the first recorded lifecycle events
    private static final int[] expectedSequence = new int[]{0, 1, 2};
    private static ArrayList<Integer> events;

    public static void recordEvent(int what) {
        if (events == null) {
            events = new ArrayList<Integer>();
        }
        events.add(what);
    }

    public static void checkLifeCycle() {
        boolean right = true;
        if (events != null) {
            // Only the overlap is compared, so a shorter matching list passes: [0, 1] passes and
            // [0, 2] fails at index 1. Each Integer is unboxed, so the values compare as numbers.
            int min = Math.min(events.size(), expectedSequence.length);
            for (int i = 0; i < min; i++) {
                if (events.get(i) != expectedSequence[i]) {
                    right = false;
                }
            }
        } else {
            right = false;
        }
        if (!right) {
            SdkUtils.showDebugToast(DybSdkMatrix.getActivity(), ResourceHelper.getStringId("dyb_life_cycle_error"));
        }
    }

}
