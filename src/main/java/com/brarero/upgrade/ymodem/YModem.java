/*
 * send drives the whole transfer on the calling thread. sendBlock frames a block, then resends it
 * until ACK, CAN, timeout or ten tries. waitFor discards bytes until the wanted one arrives. read
 * polls the stream with a deadline. Each protocol failure is reported once through
 * callBack.onFail, after which send returns normally. Stream errors and interrupts surface as
 * IOException instead.
 */
package com.brarero.upgrade.ymodem;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * YModem sender (1K blocks, CRC-16) to the device bootloader, run on the caller's thread:
 * block 0 with the file name and size, the data blocks, EOT, then an empty block 0.
 */
public class YModem {
    /**
     * CRC is the 'C' byte a receiver sends to ask for CRC-16 blocks.
     */
    private static final int SOH = 0x01, STX = 0x02, EOT = 0x04, ACK = 0x06, NAK = 0x15, CAN = 0x18, CRC = 'C';
    private static final int MAX_ERRORS = 10;
    /**
     * These timeouts are milliseconds, package-private and not final, so code in this package can
     * change them.
     */
    static long bootTimeout = 30000, replyTimeout = 10000;

    private final InputStream in;
    private final OutputStream out;
    private final YModemUpgradeCallBack callBack;

    public YModem(InputStream in, OutputStream out, YModemUpgradeCallBack callBack) {
        this.in = in;
        this.out = out;
        this.callBack = callBack;
    }

    public void send(File file) throws IOException {
        callBack.startConnect();
        // The bootloader gets bootTimeout to send its first 'C'; any other byte arriving in that
        // time is discarded.
        if (!waitFor(CRC, bootTimeout, "Timeout waiting for bootload")) {
            return;
        }
        callBack.startSend();
        byte[] header = new byte[128];
        // The block 0 payload is the name, a NUL, then the size in decimal ASCII, for example
        // "fw.bin", NUL, "65536". It is cut to 128 bytes and zero-filled after it.
        byte[] name = (file.getName() + '\0' + file.length()).getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(name, 0, header, 0, Math.min(name.length, header.length));
        // The receiver must ACK block 0 and then send a fresh 'C' before data blocks start.
        if (!sendBlock(0, header) || !waitFor(CRC, replyTimeout, "Timeout waiting for receiver")) {
            return;
        }
        // The floor of 1 keeps an empty file from dividing by zero in the progress sum below.
        long total = Math.max(1, file.length()), sent = 0;
        try (InputStream data = new FileInputStream(file)) {
            byte[] block = new byte[1024];
            int n, seq = 1;
            while ((n = data.read(block)) > 0) {
                // A read shorter than 1024 bytes is padded with 0x1A to a full block: 300 bytes
                // read leaves 724 pad bytes.
                for (int i = n; i < block.length; i++) {
                    block[i] = 0x1A;
                }
                // seq is cast to a byte in sendBlock, so block 256 goes out numbered 0.
                if (!sendBlock(seq++, block)) {
                    return;
                }
                sent += n;
                // Counts only the bytes read, not the padding: 1024 of 4096 bytes gives 25.
                callBack.sendProgress((int) (sent * 100 / total));
            }
        }
        int reply = -1;
        // EOT is resent until ACK. Any other reply, such as NAK, counts as an error, and the tenth
        // resend without ACK abandons the transfer.
        for (int errors = 0; reply != ACK; errors++) {
            if (errors == MAX_ERRORS) {
                callBack.onFail("Too many errors caught, abandoning transfer");
                return;
            }
            out.write(EOT);
            out.flush();
            reply = read(replyTimeout);
            if (reply < 0) {
                callBack.onFail("Waiting for response timed out");
                return;
            }
        }
        // An empty block 0 after the next 'C' tells the receiver there are no more files.
        if (!waitFor(CRC, replyTimeout, "Timeout waiting for receiver") || !sendBlock(0, new byte[128])) {
            return;
        }
        callBack.sendFinish();
    }

    /** Sends one block until it is acknowledged; false after a failure has been reported. */
    private boolean sendBlock(int seq, byte[] data) throws IOException {
        byte[] frame = new byte[data.length + 5];
        // The block size selects the header byte: STX for 1024 data bytes, SOH for 128.
        frame[0] = (byte) (data.length == 1024 ? STX : SOH);
        frame[1] = (byte) seq;
        // The one's complement of the block number, so 1 is followed by 0xFE.
        frame[2] = (byte) ~seq;
        System.arraycopy(data, 0, frame, 3, data.length);
        // The CRC covers only the data bytes and goes high byte first in the last two frame bytes.
        int crc = crc16(data);
        frame[frame.length - 2] = (byte) (crc >> 8);
        frame[frame.length - 1] = (byte) crc;
        // Any reply other than ACK, CAN or timeout, such as NAK, makes the loop resend the same
        // frame.
        for (int errors = 0; errors < MAX_ERRORS; errors++) {
            out.write(frame);
            out.flush();
            int reply = read(replyTimeout);
            if (reply == ACK) {
                return true;
            } else if (reply == CAN) {
                callBack.onFail("Transmission terminated");
                return false;
            } else if (reply < 0) {
                callBack.onFail(seq == 0 ? "Timeout waiting for receiver" : "Waiting for response timed out");
                return false;
            }
        }
        callBack.onFail("Too many errors caught, abandoning transfer");
        return false;
    }

    /** Waits for one byte, ignoring others; false after a failure has been reported. */
    private boolean waitFor(int wanted, long timeout, String timeoutError) throws IOException {
        // One deadline covers the whole wait; read clamps a negative remainder to zero.
        long end = System.currentTimeMillis() + timeout;
        int c;
        do {
            c = read(end - System.currentTimeMillis());
            if (c == CAN) {
                callBack.onFail("Transmission terminated");
                return false;
            }
        } while (c != wanted && c >= 0);
        if (c < 0) {
            callBack.onFail(timeoutError);
        }
        return c == wanted;
    }

    private int read(long timeout) throws IOException {
        long end = System.currentTimeMillis() + Math.max(0, timeout);
        // Polls available() every 5 ms instead of a blocking read, so the timeout holds even when
        // the stream has none of its own. A zero timeout still checks available() once.
        while (in.available() == 0) {
            if (System.currentTimeMillis() >= end) {
                return -1;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
        }
        return in.read();
    }

    /** CRC-16/XMODEM (polynomial 0x1021, start 0). */
    public static int crc16(byte[] data) {
        int crc = 0;
        for (byte b : data) {
            // CRC-16/XMODEM of the ASCII "123456789" is 0x31C3.
            crc ^= (b & 0xFF) << 8;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return crc & 0xFFFF;
    }
}
