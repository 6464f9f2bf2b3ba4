/*
 * Keeps the list of request signals for the home screen. It holds three fixed requests built once,
 * followed by one optical-module request per ONU from the latest addOpticalSignal call.
 * getHomeLists hands out the live Vector, so callers see later changes.
 */
package com.brarero.sdk.service;

import com.brarero.sdk.data.LoidDTO;
import com.brarero.sdk.service.command.signal.BaseSignal;
import com.brarero.sdk.service.command.signal.GetCardInfoSignal;
import com.brarero.sdk.service.command.signal.GetLoidSignal;
import com.brarero.sdk.service.command.signal.GetONURssiSignal;
import com.brarero.sdk.service.command.signal.GetOpticalModuleInfoRequestSignal;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class CommansManager {
    private static final CommansManager ourInstance = new CommansManager();

    /**
     * homeOpticals tracks exactly which entries of homeLists came from the last addOpticalSignal
     * call, so they can be removed again.
     */
    private List<BaseSignal> homeOpticals;

    private Vector<BaseSignal> homeLists = new Vector<>();

    public static CommansManager getInstance() {
        return ourInstance;
    }

    private CommansManager() {
        homeLists.add(new GetLoidSignal());
        homeLists.add(new GetONURssiSignal());
        homeLists.add(new GetCardInfoSignal());
        homeOpticals = new ArrayList<>();
    }

    public Vector<BaseSignal> getHomeLists() {
        return homeLists;
    }

    public void addOpticalSignal(List<LoidDTO> loidDTOs) {
        // The requests of an earlier call leave homeLists, so each ONU is asked once.
        homeLists.removeAll(homeOpticals);
        // Clearing must come after removeAll; if it were cleared first, the old requests would
        // stay in homeLists. An empty loidDTOs leaves only the three fixed requests.
        homeOpticals.clear();
        for (LoidDTO loidDTO : loidDTOs) {
            homeOpticals.add(new GetOpticalModuleInfoRequestSignal(loidDTO.getOnuId()));
        }
        homeLists.addAll(homeOpticals);
    }


}
