package com.seltetra.cable;

import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Genuine-device check. Every chip id checked is recorded in mChipidTickets with its ticket:
 * true for a chip id that holds a ticket, false for one that does not. Only a chip id holding a
 * ticket passes; any other gets -1 and is refused.
 */
public class ChipidChecker {

    private static ChipidChecker sInstance;

    public Map<String, Boolean> mChipidTickets = new ConcurrentHashMap<String, Boolean>();

    public static synchronized ChipidChecker getInstace() {
        if (sInstance == null) {
            sInstance = new ChipidChecker();
        }
        return sInstance;
    }

    /**
     * @return -1 when the chip id is refused, 0 when it passes
     */
    public int checkChipid(String chipId) {
        if (TextUtils.isEmpty(chipId)) {
            return -1;
        }
        Boolean ticket = mChipidTickets.get(chipId);
        if (ticket == null) {
            ticket = Boolean.FALSE;
            mChipidTickets.put(chipId, ticket);
        }
        return ticket ? 0 : -1;
    }
}
