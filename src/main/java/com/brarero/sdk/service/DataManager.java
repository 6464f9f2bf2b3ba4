/*
 * Process-wide holder for device data. It keeps maps keyed by a byte id for LOID, RSSI and
 * optical-module records, plus the card info. MyService calls readData on its handler thread for
 * each reply it forwards to the UI, and readData sorts the reply by its type.
 */
package com.brarero.sdk.service;

import com.brarero.sdk.data.CardInfoDTO;
import com.brarero.sdk.data.LoidDTO;
import com.brarero.sdk.data.OnuRssiDTO;
import com.brarero.sdk.data.OpticalModuleInfoDTO;
import com.brarero.sdk.service.command.reply.GetCardInfoReply;
import com.brarero.sdk.service.command.reply.GetLoidReply;
import com.brarero.sdk.service.command.reply.GetOnuRssiReply;
import com.brarero.sdk.service.command.reply.GetOpticalModuleinfoReply;
import com.brarero.sdk.service.command.reply.RogueOnuReadReply;

import java.util.concurrent.ConcurrentHashMap;

public class DataManager {
    private static final DataManager ourInstance = new DataManager();
    /**
     * This map is keyed by a single byte id. getLoidDTOConcurrentHashMap returns the map itself,
     * so readers see later writes.
     */
    private ConcurrentHashMap<Byte, LoidDTO> loidDTOConcurrentHashMap;
    private ConcurrentHashMap<Byte, OnuRssiDTO> onuRssiDTOConcurrentHashMap;
    private ConcurrentHashMap<Byte, OpticalModuleInfoDTO> opticalModuleInfoDTOConcurrentHashMap;
    private CardInfoDTO cardInfoDTO;


    public static DataManager getInstance() {
        return ourInstance;
    }

    private DataManager() {
        loidDTOConcurrentHashMap = new ConcurrentHashMap<>();
        onuRssiDTOConcurrentHashMap = new ConcurrentHashMap<>();
        opticalModuleInfoDTOConcurrentHashMap = new ConcurrentHashMap<>();
    }

    /**
     * Synchronized so that replies are taken in one at a time, even if more than one thread calls
     * it.
     */
    public synchronized void readData(Object o) {
        if (o instanceof GetLoidReply) {
            GetLoidReply getLoidReply = (GetLoidReply) o;

        } else if (o instanceof GetOnuRssiReply) {

        } else if (o instanceof GetOpticalModuleinfoReply) {

        } else if (o instanceof GetCardInfoReply) {

        } else if (o instanceof RogueOnuReadReply) {

        }
    }

    public ConcurrentHashMap<Byte, LoidDTO> getLoidDTOConcurrentHashMap() {
        return loidDTOConcurrentHashMap;
    }
}
