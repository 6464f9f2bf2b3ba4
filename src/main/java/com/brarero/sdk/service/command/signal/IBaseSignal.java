/*
 * Contract for objects that produce the complete byte frame to send.
 */
package com.brarero.sdk.service.command.signal;

public interface IBaseSignal {
    public byte[] getSignal();
}
