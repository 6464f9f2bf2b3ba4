/*
 * Robolectric shadow for BluetoothDevice: each createRfcommSocketToServiceRecord call makes a
 * fresh BluetoothSocket and connects its shadow's output sink and input feeder to
 * TesterStandIn.attach, so bytes the app writes reach TesterStandIn and its replies arrive as
 * socket input; the UUID is not used.
 */
package com.brarero.sdk;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.IOException;
import java.util.UUID;

import standin.TesterStandIn;

/** The paired tester: each RFCOMM socket is a new one that leads to a new device stand-in. */
@Implements(BluetoothDevice.class)
public class ShadowTesterDevice extends ShadowBluetoothDevice {
    @Implementation
    @Override
    protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
        // The socket is made by Robolectric, as its constructor is not public.
        BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
        ShadowBluetoothSocket s = Shadow.extract(socket);
        // The app's writes go to TesterStandIn through the sink, and TesterStandIn feeds its
        // replies to the socket's input.
        TesterStandIn.attach(s.getOutputStreamSink(), s.getInputStreamFeeder());
        return socket;
    }
}
