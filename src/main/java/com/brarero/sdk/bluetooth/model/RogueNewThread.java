package com.brarero.sdk.bluetooth.model;

/**
 * The rogue-ONU polling of ModelRogueNew: the same rounds as RogueThread.
 */
public class RogueNewThread extends RogueThread {
    public RogueNewThread(int type, Object lock) {
        super(type, lock);
    }
}
