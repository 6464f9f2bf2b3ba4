// Stand-in for the tester device itself (the hardware at the far end of the Bluetooth SPP link).
// It is no part of the app: it speaks the app's frame protocol (BaseSignal/ByteManager framing,
// the same CrcUtil) and answers each request from a data file that a run can swap
// (system property tester.data, default stubs/standin/tester.json).
package standin;

import com.brarero.sdk.util.CrcUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TesterStandIn implements Runnable {
    /** the last stand-in attached to a link */
    public static volatile TesterStandIn current;

    public final JSONObject data;
    /** the message types of the requests received, in order, e.g. 0x09 card info */
    public final List<Integer> requests = Collections.synchronizedList(new ArrayList<Integer>());
    /** the operations of the rogue-ONU requests (0x0F): 3 start, 4 read, 5 end */
    public final List<Integer> rogueOperations = Collections.synchronizedList(new ArrayList<Integer>());
    /** the firmware image received by YModem in upgrade mode, and its name */
    public volatile byte[] firmware;
    public volatile String firmwareName;
    private volatile boolean bootloader;
    /** the PAM board (port under test) powered: set by request 0xFC with 0x16, cleared with 0x17 */
    public volatile boolean pamPower;
    private final DataInputStream in;
    private final OutputStream out;

    public TesterStandIn(JSONObject data, InputStream fromApp, OutputStream toApp) {
        this.data = data;
        this.in = new DataInputStream(fromApp);
        this.out = toApp;
    }

    public static JSONObject load() {
        String path = System.getProperty("tester.data", "stubs/standin/tester.json");
        try {
            return new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("tester data " + path, e);
        }
    }

    /** Starts a stand-in with the data file on the two ends of a link. */
    public static TesterStandIn attach(InputStream fromApp, OutputStream toApp) {
        TesterStandIn standIn = new TesterStandIn(load(), fromApp, toApp);
        current = standIn;
        Thread t = new Thread(standIn, "tester-stand-in");
        t.setDaemon(true);
        t.start();
        return standIn;
    }

    /** The device goes away: the app's side of the link reads its end. */
    public void disconnect() {
        try {
            out.close();
        } catch (IOException ignored) {
            // already closed
        }
    }

    @Override
    public void run() {
        try {
            while (true) {
                if (bootloader) {
                    receiveFirmware();
                    continue;
                }
                byte[] head = new byte[9];
                in.readFully(head, 0, 1);
                if (head[0] != 0x30) {
                    continue;
                }
                in.readFully(head, 1, 8);
                int type = head[3] & 0xFF;
                int length = type > 23 ? (head[7] & 0xFF) << 8 | (head[8] & 0xFF) : head[8] & 0xFF;
                byte[] frame = new byte[length + 2];
                System.arraycopy(head, 0, frame, 0, 9);
                in.readFully(frame, 9, frame.length - 9);
                int crc = CrcUtil.CRC16_Table(frame, length);
                if (head[1] != 1 || frame[length] != (byte) (crc >> 8) || frame[length + 1] != (byte) crc) {
                    continue;
                }
                requests.add(type);
                answer(head[2], type, frame);
            }
        } catch (IOException | JSONException | RuntimeException e) {
            // the link is closed (or the stand-in got what it cannot read)
        }
    }

    private void answer(int operation, int type, byte[] frame) throws IOException, JSONException {
        switch (type) {
            case 0x09:
                send(0, 0x0a, cardReserved(), cardInfo());
                break;
            case 0x16: {
                JSONArray uncfg = data.optJSONArray("uncfg");
                int total = uncfg == null ? 0 : uncfg.length();
                if (total == 0) {
                    send(0, 0x17, new byte[4], new byte[63]);
                }
                for (int i = 0; i < total; i++) {
                    send(0, 0x17, new byte[]{(byte) total, (byte) (i + 1), 0, 0}, uncfgPage(uncfg.getJSONObject(i)));
                }
                break;
            }
            case 0x00: {
                JSONArray onus = online();
                int total = onus.length();
                if (total == 0) {
                    send(0, 0x01, new byte[4], new byte[116]);
                }
                for (int i = 0; i < total; i++) {
                    send(0, 0x01, new byte[]{(byte) total, (byte) (i + 1), 0, 0}, loidPage(onus.getJSONObject(i)));
                }
                break;
            }
            case 0x0b:
                send(0, 0x0c, new byte[4], optical(frame[4] & 0xFF));                     // the reading
                send(0, 0x0c, new byte[]{0, 0, 0, (byte) 0xFF}, optical(frame[4] & 0xFF));  // closing frame
                break;
            case 0x05:                                             // PON mode: 0 GPON, 1 EPON
                data.getJSONObject("card").put("ponMode", frame[9]);
                send(1, 0x06, new byte[4], new byte[1]);
                break;
            case 0xFD: {                                           // upgrade mode: needs USB power
                boolean usb = data.optJSONObject("firmware") == null || data.optJSONObject("firmware").optBoolean("usbPower", true);
                send(0, 0xFD, new byte[]{(byte) (usb ? 0 : 1), 0, 0, 0}, new byte[0]);
                bootloader = usb;
                break;
            }
            case 0xFC:                                             // PAM power, no reply
                pamPower = frame[4] == 0x16;
                break;
            case 0x12:                                             // clear the SN flag
                send(0, 0x13, new byte[4], new byte[1]);
                break;
            case 0x14: {                                           // an ONU lit at the port?
                JSONObject port = data.optJSONObject("port");
                boolean lit = pamPower && port != null && port.optBoolean("onuLit");
                send(0, 0x15, new byte[4], new byte[]{(byte) (lit ? 1 : 0)});
                break;
            }
            case 0x0F:                                             // rogue ONU check, operations 3, 4, 5
                rogueOperations.add(operation);
                send(operation, 0x04, new byte[4], rogue(operation));
                break;
            case 0xFA:                                             // the link result alone
            case 0xF8:                                             // the events of the last test
                send(1, 0xF9, new byte[4], otdrResult());
                break;
            case 0x07:                                             // OLT TX enable
                send(1, 0x08, new byte[4], new byte[1]);
                break;
            case 0xF4:                                             // OTDR on (0x16) / off (0x17)
                send(1, 0xF5, new byte[4], new byte[1]);
                break;
            case 0xF6:                                             // the raw trace
                send(1, 0xF7, new byte[4], trace());
                break;
            case 0xF2:                                             // OTDR parameters registered
                if (data.optJSONObject("otdr").optBoolean("register", true)) {
                    send(1, 0xF3, new byte[4], new byte[1]);
                }
                break;
            case 0xA4:                                             // new flow: start gives the trace,
                if (frame[4] == 0x16) {                            // its end (0x17) the events
                    send(1, 0xA7, new byte[4], trace());
                } else {
                    send(1, 0xA9, new byte[4], newOtdrResult());
                }
                break;
            default:
                break;
        }
    }

    /**
     * The bootloader: the tester restarts into it (a second), announces it with 'C' each second
     * until a YModem transfer starts, then takes block 0 (name, size), the 1K blocks (CRC-16
     * checked, NAK when wrong), EOT and the closing block 0; the image is kept in firmware and
     * the tester runs again, with no further prompt.
     */
    private void receiveFirmware() throws IOException {
        final boolean[] started = {false};
        Thread announce = new Thread(() -> {
            try {
                Thread.sleep(1000);
                while (!started[0] && bootloader) {
                    raw('C');
                    Thread.sleep(1000);
                }
            } catch (InterruptedException e) {
                // stopped
            }
        });
        announce.setDaemon(true);
        announce.start();
        ByteArrayOutputStream image = new ByteArrayOutputStream();
        long size = -1;
        boolean ended = false;
        int expect = 1;
        while (true) {
            int b = in.read();
            if (b < 0) {
                throw new IOException("link closed");
            }
            if (b == 0x04) {                                       // EOT
                ended = true;
                raw(0x06);
                raw('C');
                continue;
            }
            if (b != 0x01 && b != 0x02) {
                continue;
            }
            byte[] block = new byte[(b == 0x02 ? 1024 : 128) + 4];
            in.readFully(block);
            byte[] payload = java.util.Arrays.copyOfRange(block, 2, block.length - 2);
            int crc = (block[block.length - 2] & 0xFF) << 8 | block[block.length - 1] & 0xFF;
            if ((block[0] ^ block[1]) != (byte) 0xFF || crc != com.brarero.upgrade.ymodem.YModem.crc16(payload)) {
                raw(0x15);                                         // NAK
                continue;
            }
            if (block[0] == 0 && !started[0]) {                    // name and size
                started[0] = true;
                String[] header = new String(payload, StandardCharsets.US_ASCII).split("\0");
                firmwareName = header[0];
                size = Long.parseLong(header[1].trim());
                raw(0x06);
                raw('C');
            } else if (block[0] == 0 && !ended || block[0] == (byte) (expect - 1)) {
                raw(0x06);                                         // a block sent again
            } else if (block[0] == 0) {                            // the closing block 0
                raw(0x06);
                byte[] all = image.toByteArray();
                firmware = java.util.Arrays.copyOf(all, (int) Math.min(size, all.length));
                bootloader = false;
                return;
            } else {
                image.write(payload);
                expect++;
                raw(0x06);
            }
        }
    }

    private synchronized void raw(int b) {
        try {
            out.write(b);
            out.flush();
        } catch (IOException ignored) {
            // the link is closed
        }
    }

    /** Operation 4: error count, ONU ids and power of the data file's "rogue" section. */
    private byte[] rogue(int operation) {
        byte[] p = new byte[15];                                   // frame bytes 9..23
        JSONObject r = data.optJSONObject("rogue");
        if (operation == 4 && r != null) {
            boolean present = r.optBoolean("present");
            p[0] = (byte) (present ? r.optInt("onuId") : 0);
            p[1] = (byte) r.optInt("normalOnuId");
            putInt(p, 6, r.optInt("errors"));
            putInt(p, 10, tenths(r, "power"));
            p[14] = (byte) (present ? 1 : 0);
        }
        return p;
    }

    /** The calculated OTDR result (frame bytes 9..545) of the data file's "otdr" section. */
    byte[] otdrResult() {
        byte[] p = new byte[537];
        JSONObject o = data.optJSONObject("otdr");
        if (o == null) {
            return p;
        }
        int wavelength = o.optInt("wavelength", 1310), pulse = o.optInt("pulseWidth", 100);
        p[0] = (byte) (wavelength >> 8);
        p[1] = (byte) wavelength;
        p[2] = (byte) (pulse >> 8);
        p[3] = (byte) pulse;
        putFloat(p, 7, (float) o.optDouble("sampleFreq", 400));
        putFloat(p, 11, (float) o.optDouble("indexN", 1.4685));
        JSONArray events = o.optJSONArray("events");
        int n = events == null ? 0 : Math.min(20, events.length());
        for (int i = 0; i < n; i++) {
            JSONObject e = events.optJSONObject(i);
            putInt(p, 15 + 4 * i, e.optInt("index"));
            putInt(p, 95 + 4 * i, e.optInt("endIndex", e.optInt("index")));
            putFloat(p, 175 + 4 * i, (float) e.optDouble("loss", 0));
            p[255 + i] = (byte) e.optInt("reflectType");
            putFloat(p, 275 + 4 * i, (float) e.optDouble("reflect", 0));
            p[356 + i] = (byte) e.optInt("type");
            putFloat(p, 376 + 4 * i, (float) e.optDouble("attenuation", 0));
            putFloat(p, 456 + 4 * i, (float) e.optDouble("totalLoss", 0));
        }
        p[355] = (byte) n;
        p[536] = (byte) o.optInt("linkType");
        return p;
    }

    /**
     * The trace, one 16-bit sample (thousandths of a dB) per 0.255 m: the backscatter falls 0.35
     * dB/km from 25 dB, each event of the data file takes its loss (a reflective one first rises),
     * after the end event only noise is left.
     */
    byte[] trace() {
        JSONObject o = data.optJSONObject("otdr");
        int n = o == null ? 0 : o.optInt("samples", 4000);
        JSONArray events = o == null ? null : o.optJSONArray("events");
        byte[] p = new byte[2 * n];
        double level = 25000;
        int end = n;
        for (int i = 0; i < n; i++) {
            level -= 0.35 * 0.2552;                                // 0.35 dB/km over 0.2552 m, in 1/1000 dB
            int spike = 0;
            for (int k = 0; events != null && k < events.length(); k++) {
                JSONObject e = events.optJSONObject(k);
                int at = e.optInt("index");
                if (i == at) {
                    level -= e.optDouble("loss", 0) * 1000;
                    end = e.optInt("type") == 69 ? at : end;
                }
                if (e.optInt("reflectType") == 1 && i >= at && i < at + 3) {
                    spike = 3000;
                }
            }
            int v = i > end + 3 ? 400 + (i * 7919) % 200 : (int) Math.max(0, level) + spike;
            p[2 * i] = (byte) (v >> 8);
            p[2 * i + 1] = (byte) v;
        }
        return p;
    }

    /** The events of the new flow: the same fields, each an array of Valid_Num (frame bytes 9..). */
    byte[] newOtdrResult() {
        JSONObject o = data.optJSONObject("otdr");
        JSONArray events = o.optJSONArray("events");
        int v = events == null ? 0 : events.length();
        byte[] p = new byte[19 + 29 * v];
        byte[] head = otdrResult();
        System.arraycopy(head, 0, p, 0, 15);                       // wavelength .. group index
        putInt(p, 15, v);
        for (int i = 0; i < v; i++) {
            JSONObject e = events.optJSONObject(i);
            putInt(p, 19 + 4 * i, e.optInt("index"));
            putInt(p, 19 + 4 * (v + i), e.optInt("endIndex", e.optInt("index")));
            putFloat(p, 19 + 4 * (2 * v + i), (float) e.optDouble("loss", 0));
            putInt(p, 19 + 4 * (3 * v + i), e.optInt("reflectType"));
            putFloat(p, 19 + 4 * (4 * v + i), (float) e.optDouble("reflect", 0));
            p[19 + 20 * v + i] = (byte) e.optInt("type");
            putFloat(p, 19 + 21 * v + 4 * i, (float) e.optDouble("attenuation", 0));
            putFloat(p, 19 + 25 * v + 4 * i, (float) e.optDouble("totalLoss", 0));
        }
        return p;
    }

    private static void putFloat(byte[] p, int at, float v) {
        putInt(p, at, Float.floatToIntBits(v));
    }

    /** The ONUs that answer: all of the file's but those with "online": false. */
    JSONArray online() throws JSONException {
        JSONArray all = data.optJSONArray("onus");
        JSONArray on = new JSONArray();
        for (int i = 0; all != null && i < all.length(); i++) {
            if (all.getJSONObject(i).optBoolean("online", true)) {
                on.put(all.getJSONObject(i));
            }
        }
        return on;
    }

    public synchronized void setOnline(int onuId, boolean online) throws JSONException {
        JSONArray all = data.getJSONArray("onus");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getInt("onuId") == onuId) {
                all.getJSONObject(i).put("online", online);
            }
        }
    }

    private byte[] cardReserved() {
        byte[] r = {0x76, 0, 0, 0};
        put(r, 1, data.optJSONObject("card").optString("voaVersion"), 3);
        return r;
    }

    private byte[] cardInfo() {
        JSONObject c = data.optJSONObject("card");
        byte[] p = new byte[58];                                   // frame bytes 9..66
        put(p, 1, c.optString("version"), 12);
        String[] mac = c.optString("mac").split(":");
        for (int i = 0; i < 6 && i < mac.length; i++) {
            p[13 + i] = (byte) Integer.parseInt(mac[i], 16);
        }
        String[] ip = c.optString("ip").split("\\.");
        for (int i = 0; i < 4 && i < ip.length; i++) {
            p[19 + i] = (byte) Integer.parseInt(ip[i]);
        }
        putInt(p, 23, (int) Math.round(c.optDouble("temperature") * 100));
        p[27] = (byte) c.optInt("ponMode");
        put(p, 30, c.optString("fpgaVersion"), 12);
        p[42] = (byte) ((c.optInt("classicType") & 7) << 4);       // PON id block: type bits,
        put(p, 43, c.optString("ponId"), 7);                       // id text, tx power
        p[50] = (byte) (c.optInt("txPower") >> 8);
        p[51] = (byte) c.optInt("txPower");
        putInt(p, 54, (int) Math.round(c.optDouble("fpgaTemperature") * 100));
        return p;
    }

    private byte[] uncfgPage(JSONObject u) {
        byte[] p = new byte[63];                                   // frame bytes 9..71
        putSn(p, 1, u.optString("sn"));
        put(p, 9, u.optString("snPassword"), 10);
        put(p, 19, u.optString("loid"), 24);
        put(p, 43, u.optString("loidPassword"), 12);
        put(p, 55, u.optString("mac"), 6);
        p[61] = (byte) (u.optInt("count") >> 8);
        p[62] = (byte) u.optInt("count");
        return p;
    }

    private byte[] loidPage(JSONObject o) {
        byte[] p = new byte[116];                                  // frame bytes 9..124
        p[0] = (byte) o.optInt("onuId");
        put(p, 1, o.optString("loid"), 24);
        put(p, 25, o.optString("loidPassword"), 12);
        putSn(p, 37, o.optString("sn"));
        put(p, 45, o.optString("snPassword"), 10);
        JSONArray pppoe = o.optJSONArray("pppoe");
        int n = pppoe == null ? 0 : Math.min(3, pppoe.length());
        p[55] = (byte) n;
        for (int i = 0; i < n; i++) {
            put(p, 56 + i * 20, pppoe.optString(i), 19);
        }
        return p;
    }

    private byte[] optical(int onuId) throws JSONException {
        byte[] p = new byte[17];
        p[0] = (byte) onuId;
        JSONObject o = onuId == 0 ? data.getJSONObject("card") : null;   // ONU 0: the tester's own 1490 nm reading
        JSONArray onus = online();
        for (int i = 0; i < onus.length(); i++) {
            if (onus.getJSONObject(i).optInt("onuId") == onuId) {
                o = onus.getJSONObject(i);
            }
        }
        if (o != null) {
            putInt(p, 1, tenths(o, "onuRx"));
            putInt(p, 5, tenths(o, "onuTx"));
            putInt(p, 9, tenths(o, "oltTx"));
            putInt(p, 13, tenths(o, "oltRx"));
        }
        return p;
    }

    private static int tenths(JSONObject o, String key) {
        return (int) Math.round(o.optDouble(key, 0) * 10);
    }

    /** SN text "VVVV" + 8 hex digits: the vendor as text, the serial as 4 bytes. */
    private static void putSn(byte[] p, int at, String sn) {
        put(p, at, sn.length() >= 4 ? sn.substring(0, 4) : sn, 4);
        for (int i = 0; i < 4 && sn.length() >= 6 + 2 * i; i++) {
            p[at + 4 + i] = (byte) Integer.parseInt(sn.substring(4 + 2 * i, 6 + 2 * i), 16);
        }
    }

    private static void put(byte[] p, int at, String text, int max) {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(b, 0, p, at, Math.min(max, b.length));
    }

    private static void putInt(byte[] p, int at, int v) {
        p[at] = (byte) (v >> 24);
        p[at + 1] = (byte) (v >> 16);
        p[at + 2] = (byte) (v >> 8);
        p[at + 3] = (byte) v;
    }

    /** One reply frame: header, reserved bytes, length (two bytes above type 23), payload, CRC. */
    public synchronized void send(int operation, int type, byte[] reserved, byte[] payload) throws IOException {
        int length = 9 + payload.length;
        ByteArrayOutputStream f = new ByteArrayOutputStream();
        f.write(0x30);
        f.write(0x01);
        f.write(operation);
        f.write(type);
        f.write(reserved, 0, 3);
        f.write(type > 23 ? length >> 8 : reserved[3]);
        f.write(length);
        f.write(payload);
        int crc = CrcUtil.CRC16_Table(f.toByteArray(), length);
        f.write(crc >> 8);
        f.write(crc);
        out.write(f.toByteArray());
        out.flush();
    }
}
