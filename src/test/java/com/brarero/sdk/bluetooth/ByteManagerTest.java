/*
 * Tests ByteManager, which parses frames the device sends. frame() builds a reply frame with
 * BaseSignal, the same class used for requests. Each test gives the bytes to a ByteManager through
 * putData, calls paseData, and checks the reply type, its fields and what is left in the buffer.
 * Payloads start after a 9-byte header, so the helpers subtract 9 from each frame index.
 */
package com.brarero.sdk.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brarero.sdk.service.command.reply.BaseReply;
import com.brarero.sdk.service.command.reply.GetCardInfoReply;
import com.brarero.sdk.service.command.reply.GetLoidReply;
import com.brarero.sdk.service.command.reply.GetOpticalModuleinfoReply;
import com.brarero.sdk.service.command.reply.type.FailReply;
import com.brarero.sdk.service.command.signal.BaseSignal;
import com.brarero.sdk.service.command.signal.GetCardInfoSignal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The frame protocol: BaseSignal builds a frame, ByteManager parses it back into a reply. */
@RunWith(RobolectricTestRunner.class)
public class ByteManagerTest {

    /** A reply frame built the way the device builds one: same header, length byte and CRC. */
    static byte[] frame(byte type, byte[] reserved, byte[] payload) {
        BaseSignal s = new BaseSignal(0, type);
        s.setReserved(reserved);
        s.setData(payload);
        return s.getSignal();
    }

    static byte[] cardInfoFrame() {
        byte[] p = new byte[49];                                 // frame bytes 9..57
        put(p, 10, "V2.1.0");                                    // version
        // The MAC goes at frame bytes 22..27, and the test expects it back as upper-case hex pairs
        // joined by '-'.
        System.arraycopy(new byte[]{0x0a, 0x1b, 0x2c, 0x3d, 0x4e, 0x5f}, 0, p, 22 - 9, 6);
        System.arraycopy(new byte[]{(byte) 192, (byte) 168, 1, 20}, 0, p, 28 - 9, 4);
        // 0x0a5a is 10*256+90 = 2650. It is expected back as "26.50", so the value is divided by
        // 100 and shown with two decimals.
        System.arraycopy(new byte[]{0, 0, 0x0a, 0x5a}, 0, p, 32 - 9, 4); // 2650 -> 26.5 C
        p[36 - 9] = 1;                                           // EPON
        put(p, 39, "FPGA-7");
        put(p, 51, "PON0001");
        // Type 0x0a is the card-info reply. After a leading 0, the reserved bytes hold "v10",
        // which the test expects back as the VOA version.
        return frame((byte) 0x0a, new byte[]{0, 'v', '1', '0'}, p);
    }

    private static void put(byte[] payload, int frameIndex, String text) {
        // Copies text.length() bytes, so each character must encode to one byte.
        System.arraycopy(text.getBytes(), 0, payload, frameIndex - 9, text.length());
    }

    /**
     * Parses after each chunk but returns only the last result, so with two frames the test checks
     * only the second reply.
     */
    private static BaseReply parse(byte[]... chunks) {
        ByteManager m = new ByteManager();
        BaseReply r = null;
        for (byte[] c : chunks) {
            m.putData(c);
            r = m.paseData();
        }
        return r;
    }

    @Test
    public void cardInfoFrameParsesIntoItsReply() {
        BaseReply r = parse(cardInfoFrame());
        assertTrue(r instanceof GetCardInfoReply);
        GetCardInfoReply c = (GetCardInfoReply) r;
        assertTrue(c.isSuccess());
        assertEquals("V2.1.0", c.getVersion());
        assertEquals("0A-1B-2C-3D-4E-5F", c.getMac());
        assertEquals("192.168.1.20", c.getIP());
        assertEquals("26.50", c.getCardTemperature());
        assertEquals("EPON", c.getPonMode());
        assertEquals("FPGA-7", c.getFpgaVersion());
        assertEquals("PON0001", c.getPonId());
        assertEquals("v10", c.getVoaVersion());
    }

    @Test
    public void requestFrameCarriesItsTypeLengthAndCrc() {
        byte[] f = new GetCardInfoSignal().getSignal();
        // With no payload the length byte (index 8) is 9. It counts the header but not the two CRC
        // bytes, which bring the frame to 11 bytes.
        assertArrayEquals(new byte[]{0x30, 0x01, 0, 0x09, 0, 0, 0, 0, 9}, Arrays.copyOf(f, 9));
        assertEquals(11, f.length);
        // The CRC16 covers the 9 header bytes and is stored high byte first.
        int crc = com.brarero.sdk.util.CrcUtil.CRC16_Table(f, 9);
        assertEquals((byte) (crc >> 8), f[9]);
        assertEquals((byte) crc, f[10]);
    }

    @Test
    public void frameSplitAcrossTwoReadsIsJoined() {
        byte[] f = cardInfoFrame();
        ByteManager m = new ByteManager();
        m.putData(Arrays.copyOf(f, 20));
        // Twenty bytes are not a whole frame, so there is no reply yet and the bytes stay buffered
        // until the rest arrives.
        assertNull(m.paseData());
        m.putData(Arrays.copyOfRange(f, 20, f.length));
        assertTrue(m.paseData() instanceof GetCardInfoReply);
        assertEquals(0, m.getDataSize());
    }

    @Test
    public void badFramesAreDropped() {
        byte[] f = cardInfoFrame();
        f[f.length - 1] ^= 0x55;                                 // CRC broken
        ByteManager m = new ByteManager();
        m.putData(f);
        assertNull(m.paseData());
        // A frame that fails the CRC check gives null and is removed from the buffer entirely.
        assertEquals(0, m.getDataSize());

        byte[] shortLen = cardInfoFrame();
        shortLen[8] = 5;                                         // length below the 9-byte header
        m.putData(shortLen);
        assertNull(m.paseData());

        // Empties whatever the bad-length frame left, so the size checked below comes from this
        // input alone.
        m.clear();
        m.putData(new byte[]{0x11, 0x30, 0x01, 0, 0x0a, 0, 0, 0, 0, 9});   // noise before a header
        assertTrue(m.paseData() instanceof FailReply);
        // The noise byte is dropped and a FailReply comes back. The 9 header bytes stay buffered,
        // waiting for their CRC.
        assertEquals(9, m.getDataSize());
    }

    @Test
    public void aFrameOf128BytesOrMoreWithAOneByteLengthIsParsed() {
        // A 130-byte payload makes a 139-byte frame, too big for a signed byte.
        byte[] f = frame((byte) 0x0c, null, new byte[130]);
        // The CRC is rewritten over everything but the last two bytes, high byte first.
        int crc = com.brarero.sdk.util.CrcUtil.CRC16_Table(f, f.length - 2);      // as the device sends it
        f[f.length - 2] = (byte) (crc >> 8);
        f[f.length - 1] = (byte) crc;
        assertTrue(parse(f) instanceof GetOpticalModuleinfoReply);
        // A second frame parsing cleanly shows the long frame was consumed at its full length.
        assertTrue(parse(f, cardInfoFrame()) instanceof GetCardInfoReply);       // the stream stays in step
    }

    @Test
    public void loidFrameGivesTheOnuIdentity() {
        byte[] p = new byte[116];                                // 127-byte layout
        p[0] = 7;                                                // onu id (frame byte 9)
        put(p, 10, "LOID-0007");
        put(p, 34, "lpw7");
        put(p, 46, "ABCD");
        System.arraycopy(new byte[]{0x12, 0x34, 0x56, 0x78}, 0, p, 50 - 9, 4);
        put(p, 54, "snpw7");
        p[64 - 9] = 2;
        put(p, 65, "pppoe-a");
        put(p, 85, "pppoe-b");
        // The test expects reserved bytes 1,1,0,0 to come back as ponType 1.
        BaseReply r = parse(frame((byte) 1, new byte[]{1, 1, 0, 0}, p));
        GetLoidReply l = (GetLoidReply) r;
        assertEquals(7, l.onuId);
        assertEquals(1, l.ponType);
        assertEquals("LOID-0007", l.loidDTO.getLoid());
        // The serial joins the text at 46..49 with the four raw bytes at 50..53 written as hex.
        assertEquals("ABCD12345678", l.loidDTO.getSn());
        assertEquals("snpw7", l.loidDTO.getSnPassword());
        assertEquals("pppoe-a", l.getPPPOEAccount()[0].trim());
        // An account left as zero bytes comes back as an empty string.
        assertEquals("", l.getPPPOEAccount()[2]);
    }

    @Test
    public void opticalModuleFrameGivesThePowers() {
        byte[] p = new byte[17];
        p[0] = 3;                                                // onu id
        // 0xFFFFFF47 is -185 as a signed big-endian int, and it is expected back as "-18.50", so
        // the value is divided by 10.
        System.arraycopy(new byte[]{-1, -1, -1, (byte) 0x47}, 0, p, 1, 4);  // onu rx -18.5
        // Payload 13..16 is frame bytes 22..25; 0xFFFFFF29 is -215, shown as "-21.50".
        System.arraycopy(new byte[]{-1, -1, -1, (byte) 0x29}, 0, p, 13, 4); // olt rx -21.5
        GetOpticalModuleinfoReply o = (GetOpticalModuleinfoReply) parse(frame((byte) 0x0c, null, p));
        assertEquals(3, o.onuid);
        assertEquals("-18.50", o.getONURXPWR());
        assertEquals("-21.50", o.getOLTRXPER());
    }
}
