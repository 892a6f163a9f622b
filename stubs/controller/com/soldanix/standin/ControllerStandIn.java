package com.soldanix.standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * STAND-IN for a light-controller device (a WiFi module in front of an LED/relay controller).
 * It is not a device and not a copy of one: a plain loopback program that answers the app's UDP
 * discovery/AT text and its TCP frames, keeps the little state the app reads back and records
 * everything it received, so tests can check what the app sent.
 *
 * In-process: {@code ControllerStandIn s = new ControllerStandIn(udpPort, tcpPort).start(); ... s.stop();}
 * Alone: {@code java com.soldanix.standin.ControllerStandIn [udpPort [tcpPort [second]]]}
 */
public class ControllerStandIn {

    static final byte[] HEAD = {0x55, (byte) 0xAA, 0x5A, (byte) 0xA5, 0x7E};
    /** Codes answered with the controller's own type (C0 xx 80); all others with the zone's. */
    static final String CONTROLLER_CODES = ",04,0B,4B,37,77,39,79,3A,3B,7B,";

    /** One zone (sub-controller) of the device. */
    public static class Zone {
        public int type, icon, level = 255, cct, aux, mode, speed, music, musicCount;
        public String name;
        public byte[] color = new byte[0], pattern = new byte[0];

        Zone(int type, String name) {
            this.type = type;
            this.name = name;
        }

        Zone copy() {
            Zone z = new Zone(type, name);
            z.icon = icon; z.level = level; z.cct = cct; z.aux = aux; z.mode = mode; z.speed = speed;
            z.color = color; z.pattern = pattern;
            return z;
        }
    }

    /** A received TCP frame, decoded. */
    public static class Frame {
        public final int cmd, mask, zone;
        public final byte[] data;

        Frame(int cmd, int mask, int zone, byte[] data) {
            this.cmd = cmd; this.mask = mask; this.zone = zone; this.data = data;
        }
    }

    public final String ip, mac, module;
    public final int udpPort, tcpPort;
    /** A second stand-in that also hears the discovery datagrams (as a real broadcast would), and its peer in turn. */
    public ControllerStandIn peer;
    /** Print each record line to stdout (used when run alone). */
    public boolean print;

    private final byte[] ctrlType = {(byte) 0xC0, 0x04, (byte) 0x80};
    private final byte[] zoneTable = new byte[16];
    private final TreeMap<Integer, Zone> zones = new TreeMap<>();
    private int switchBits, master = 1;
    private final String[] sceneNames = new String[9];
    private final int[] sceneFlags = new int[9];
    private final Object[][] snapshots = new Object[9][];
    private final byte[][] timers = new byte[11][];
    private byte[] clock = new byte[0];
    private final Map<String, String> wifi = new HashMap<>();
    private int restarts, resets;

    private final List<String> log = new ArrayList<>();
    private final List<Frame> frames = new ArrayList<>();
    private volatile boolean silent;
    private DatagramSocket udp;
    private Thread udpThread;
    private ServerSocket server;
    private final List<Socket> clients = new ArrayList<>();

    public ControllerStandIn(int udpPort, int tcpPort) {
        this("127.0.0.1", "ACCF23000001", udpPort, tcpPort);
    }

    public ControllerStandIn(String ip, String mac, int udpPort, int tcpPort) {
        this.ip = ip;
        this.mac = mac;
        this.module = "HF-LPB100";
        this.udpPort = udpPort;
        this.tcpPort = tcpPort;
        int[] types = {0x11, 0x12, 0x13, 0x14, 0x15};
        String[] names = {"Hall", "Bedroom", "Kitchen", "Garden", "Studio"};
        for (int i = 0; i < types.length; i++) {
            zones.put(i + 1, new Zone(types[i], names[i]));
            zoneTable[i] = (byte) (0x80 | (i + 1));
        }
        switchBits = 0x05; // zones 1 and 3 on
        for (int n = 1; n <= 8; n++) sceneNames[n] = "Scene " + n;
        timers[1] = bytes(1, 0x81, 0x7F, 0x07, 0x30, 0x22, 0x00, 0xE1); // on, every day, 07:30-22:00, scene 1
        timers[2] = bytes(2, 0x01, 0x3E, 0x18, 0x00, 0x23, 0x30, 0x02); // off, 18:00-23:30, mode 2
        resetWifi();
    }

    // ---------------------------------------------------------------- start / stop

    public synchronized ControllerStandIn start() throws IOException {
        udp = new DatagramSocket(new InetSocketAddress(ip, udpPort));
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(ip, tcpPort));
        final DatagramSocket u = udp;
        final ServerSocket s = server;
        udpThread = daemon(() -> udpLoop(u));
        daemon(() -> acceptLoop(s));
        return this;
    }

    public void stop() {
        Thread reader;
        synchronized (this) {
            close();
            reader = udpThread;
        }
        try {
            // the port is free again only once the reading thread has left receive()
            if (reader != null) reader.join(1000);
        } catch (InterruptedException ignored) {
        }
    }

    private void close() {
        if (udp != null) udp.close();
        try {
            if (server != null) server.close();
            for (Socket c : clients) c.close();
        } catch (IOException ignored) {
        }
        clients.clear();
        udp = null;
        server = null;
    }

    /** Silent: frames are still read and recorded, but neither applied nor answered. */
    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    // ---------------------------------------------------------------- what a test reads

    public synchronized List<String> log() {
        return new ArrayList<>(log);
    }

    /** The received frames with this request code, oldest first. */
    public synchronized List<Frame> frames(int cmd) {
        List<Frame> out = new ArrayList<>();
        for (Frame f : frames) if (f.cmd == cmd) out.add(f);
        return out;
    }

    public synchronized Map<Integer, Zone> zones() {
        return new TreeMap<>(zones);
    }

    public synchronized boolean isOn(int zone) {
        return (switchBits >> (zone - 1) & 1) == 1;
    }

    public synchronized int switchBits() { return switchBits; }

    public synchronized int master() { return master; }

    public synchronized String sceneName(int n) { return sceneNames[n]; }

    /** A scene name the controller already holds (set earlier, e.g. by another phone). */
    public synchronized void setSceneName(int n, String name) { sceneNames[n] = name; }

    public synchronized byte[] timer(int n) { return timers[n]; }

    /** A timer record the controller already holds (set earlier, e.g. by another phone). */
    public synchronized void setTimer(int n, byte[] record) { timers[n] = record; }

    public synchronized byte[] clock() { return clock; }

    /** Stored AT value, e.g. wifi("WSSSID"), wifi("WSKEY"), wifi("WMODE"), wifi("WAP"), wifi("WAKEY"). */
    public synchronized String wifi(String key) { return wifi.get(key); }

    public synchronized int restarts() { return restarts; }

    public synchronized int resets() { return resets; }

    // ---------------------------------------------------------------- UDP text

    private void udpLoop(DatagramSocket u) {
        byte[] buf = new byte[2048];
        while (!u.isClosed()) {
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            try {
                u.receive(p);
            } catch (IOException e) {
                return;
            }
            String text = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8).trim();
            udpAnswer(text, p.getSocketAddress());
            boolean heard = text.equals("HF-A11ASSISTHREAD") || text.equals("AT+WAP");
            for (ControllerStandIn s = heard ? peer : null; s != null; s = s.peer) {
                s.udpAnswer(text, p.getSocketAddress());
            }
        }
    }

    private void udpAnswer(String text, SocketAddress to) {
        List<String> out = new ArrayList<>();
        synchronized (this) {
            record("UDP " + text);
            if (text.equals("HF-A11ASSISTHREAD")) {
                out.add(ip + "," + mac + "," + module);
            } else if (text.equals("AT+WAP")) {
                out.add("+ok=" + wifi.get("WAP") + "\r\n\r\n");
            } else if (text.equals("AT+WSCAN")) {
                out.add("Ch,SSID,BSSID,Security,Indicator");
                out.add("1,HomeNet,A0B1C2D3E401,WPA2PSK/AES,90");
                out.add("6,Guest,A0B1C2D3E402,OPEN/NONE,72");
                out.add("11,Office,A0B1C2D3E403,WPAPSKWPA2PSK/TKIPAES,55");
                out.add("3,HomeNet,A0B1C2D3E404,WPA2PSK/AES,31");
            } else if (text.equals("AT+RELD")) {
                resets++;
                resetWifi();
                out.add("+ok=rebooting...\r\n\r\n");
            } else if (text.equals("AT+Z") || text.equals("AT+Q") || text.equals("+ok")) {
                if (text.equals("AT+Z")) restarts++;
                out.add("+ok\r\n\r\n");
            } else if (text.startsWith("AT+") && text.contains("=")) {
                wifi.put(text.substring(3, text.indexOf('=')), text.substring(text.indexOf('=') + 1));
                out.add("+ok\r\n\r\n");
            } else {
                out.add("+ERR=-1\r\n\r\n");
            }
        }
        try {
            for (String line : out) {
                byte[] b = line.getBytes(StandardCharsets.UTF_8);
                udp.send(new DatagramPacket(b, b.length, to));
            }
        } catch (IOException | NullPointerException ignored) {
            // stopped meanwhile
        }
    }

    private void resetWifi() {
        wifi.put("WAP", "11BGN,LightCtl_" + mac.substring(mac.length() - 4) + ",AUTO");
        wifi.put("WAKEY", "OPEN,NONE");
        wifi.put("WMODE", "AP");
    }

    // ---------------------------------------------------------------- TCP frames

    private void acceptLoop(ServerSocket s) {
        while (!s.isClosed()) {
            try {
                final Socket c = s.accept();
                synchronized (this) {
                    clients.add(c);
                }
                daemon(() -> serve(c));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket c) {
        byte[] buf = new byte[4096];
        int n = 0;
        try {
            InputStream in = c.getInputStream();
            OutputStream out = c.getOutputStream();
            int r;
            while ((r = in.read(buf, n, buf.length - n)) > 0) {
                n += r;
                int p = 0;
                while (true) {
                    int h = indexOfHead(buf, p, n);
                    if (h < 0) {
                        p = Math.max(p, n - 4); // a head may be split across reads
                        break;
                    }
                    p = h;
                    if (n - p < 18 || n - p < 20 + (buf[p + 16] & 0xFF)) break;
                    int size = 20 + (buf[p + 16] & 0xFF);
                    byte[] reply = answer(Arrays.copyOfRange(buf, p, p + size));
                    if (reply != null) out.write(reply);
                    p += size;
                }
                System.arraycopy(buf, p, buf, 0, n - p);
                n -= p;
            }
        } catch (IOException ignored) {
            // connection gone
        }
    }

    private static int indexOfHead(byte[] b, int from, int to) {
        for (int i = from; i + HEAD.length <= to; i++) {
            if (b[i] == HEAD[0] && b[i + 1] == HEAD[1] && b[i + 2] == HEAD[2] && b[i + 3] == HEAD[3] && b[i + 4] == HEAD[4]) return i;
        }
        return -1;
    }

    /** Records the frame, applies it to the state and builds the reply frame. */
    synchronized byte[] answer(byte[] f) {
        int cmd = f[15] & 0xFF;
        int mask = (f[13] & 0xFF) | (f[14] & 0xFF) << 8;
        int z = Integer.bitCount(mask) == 1 ? Integer.numberOfTrailingZeros(mask) + 1 : 0;
        byte[] d = Arrays.copyOfRange(f, 18, 18 + (f[16] & 0xFF));
        frames.add(new Frame(cmd, mask, z, d));
        record(String.format("%02X z=%s [%s]%s", cmd, z > 0 ? String.valueOf(z) : String.format("%04X", mask), hex(d), silent ? " (silent)" : ""));
        if (silent) return null;
        byte[] data;
        try {
            data = apply(cmd, z, d);
        } catch (RuntimeException e) { // a payload it cannot read: "wrong value", and the connection stays
            data = bytes(0x05);
        }
        Zone zone = zones.get(z);
        byte[] type = CONTROLLER_CODES.contains(String.format(",%02X,", cmd)) ? ctrlType
                : bytes(0x80, zone == null ? 0x11 : zone.type, 0);
        byte[] r = new byte[20 + data.length];
        System.arraycopy(f, 0, r, 0, 6);            // head and frame number
        System.arraycopy(type, 0, r, 6, 3);
        System.arraycopy(f, 9, r, 9, 6);            // source/destination address, zone mask
        r[15] = (byte) (cmd | 0x80);
        r[16] = (byte) data.length;
        System.arraycopy(data, 0, r, 18, data.length);
        r[r.length - 1] = 0x7E;
        return r;
    }

    private byte[] apply(int cmd, int z, byte[] d) {
        Zone zone = zones.get(z);
        switch (cmd) {
            case 0x79:
                return zoneTable.clone();
            case 0x78:
                return zone == null ? bytes(0x11, 0) : cat(bytes(zone.type, zone.icon), name14(zone.name));
            case 0x4B:
                return bytes(switchBits & 0xFF, switchBits >> 8 & 0xFF, master);
            case 0x77:
                return cat(bytes(d[0], sceneFlags[d[0]]), name14(sceneNames[d[0]]));
            case 0x7B:
                return timers[d[0]] != null ? timers[d[0]].clone() : bytes(d[0], 0, 0, 0, 0, 0, 0, 0);
            case 0x0B:
                master = d[2];
                if (d[2] == 1) switchBits = (d[0] & 0xFF) | (d[1] & 0xFF) << 8;
                break;
            case 0x0A:
                switchBits = d[0] != 0 ? switchBits | 1 << (z - 1) : switchBits & ~(1 << (z - 1));
                break;
            case 0x04:
                if (d[0] == 2) {
                    TreeMap<Integer, Zone> copy = new TreeMap<>();
                    for (Map.Entry<Integer, Zone> e : zones.entrySet()) copy.put(e.getKey(), e.getValue().copy());
                    snapshots[d[1]] = new Object[]{switchBits, master, copy};
                } else if (d[0] == 1 && snapshots[d[1]] != null) {
                    switchBits = (Integer) snapshots[d[1]][0];
                    master = (Integer) snapshots[d[1]][1];
                    @SuppressWarnings("unchecked")
                    Map<Integer, Zone> saved = (Map<Integer, Zone>) snapshots[d[1]][2];
                    for (Map.Entry<Integer, Zone> e : saved.entrySet()) {
                        if (zones.containsKey(e.getKey())) zones.put(e.getKey(), e.getValue().copy());
                    }
                }
                break;
            case 0x37:
                sceneFlags[d[0]] = d[1];
                sceneNames[d[0]] = text(d, 2);
                break;
            case 0x39:
                System.arraycopy(d, 0, zoneTable, 0, Math.min(16, d.length));
                Arrays.fill(zoneTable, Math.min(16, d.length), 16, (byte) 0);
                TreeMap<Integer, Zone> kept = new TreeMap<>();
                for (byte b : zoneTable) {
                    int id = b & 0x1F;
                    if ((b & 0x80) != 0 && id > 0) kept.put(id, zones.containsKey(id) ? zones.get(id) : new Zone(0x11, "Zone " + id));
                }
                zones.clear();
                zones.putAll(kept);
                break;
            case 0x38:
                if (d.length >= 16 && z > 0) {
                    if (zone == null) zones.put(z, zone = new Zone(d[0] & 0xFF, ""));
                    zone.type = d[0] & 0xFF;
                    zone.icon = d[1];
                    zone.name = text(d, 2);
                    zoneTable[z - 1] = (byte) (0x80 | z);
                }
                break;
            case 0x3A:
                clock = d;
                break;
            case 0x3B:
                if (d.length >= 8 && d[0] >= 1 && d[0] <= 10) timers[d[0]] = Arrays.copyOf(d, 8);
                break;
            default:
                if (cmd >= 0x40) return bytes(0x07); // not supported
                if (zone != null) applyZone(cmd, zone, d);
        }
        return bytes(0x01);
    }

    private static void applyZone(int cmd, Zone zone, byte[] d) {
        switch (cmd) {
            case 0x07: zone.level = d[1] & 0xFF; break;
            case 0x0D: zone.cct = d[1] & 0xFF; break;
            case 0x01: zone.color = d; break;
            case 0x08: zone.aux = d[2] & 0xFF; break;
            case 0x03: zone.pattern = d; break;
            case 0x05: zone.mode = step(zone.mode, d); break;
            case 0x06: zone.speed = step(zone.speed, d); break;
            case 0x0E: zone.music = d[0] & 0xFF; zone.musicCount++; break;
            default: break;
        }
    }

    private static int step(int value, byte[] d) {
        return d[0] == 1 ? value + 1 : d[0] == 2 ? value - 1 : d[1] & 0xFF;
    }

    // ---------------------------------------------------------------- helpers

    private void record(String line) {
        log.add(line);
        if (print) System.out.println(ip + " " + line);
    }

    private static Thread daemon(Runnable r) {
        Thread t = new Thread(r, "controller-stand-in");
        t.setDaemon(true);
        t.start();
        return t;
    }

    static byte[] bytes(int... v) {
        byte[] b = new byte[v.length];
        for (int i = 0; i < v.length; i++) b[i] = (byte) v[i];
        return b;
    }

    private static byte[] cat(byte[] a, byte[] b) {
        byte[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    private static byte[] name14(String name) {
        return Arrays.copyOf(name.getBytes(StandardCharsets.UTF_8), 14);
    }

    private static String text(byte[] d, int from) {
        int end = from;
        while (end < Math.min(d.length, from + 14) && d[end] != 0) end++;
        return new String(d, from, end - from, StandardCharsets.UTF_8);
    }

    static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(s.length() > 0 ? " " : "").append(String.format("%02X", x));
        return s.toString();
    }

    /** Runs alone: [udpPort (48898)] [tcpPort (8899)] [second: also a controller on 127.0.0.2]. */
    public static void main(String[] args) throws Exception {
        int udpPort = args.length > 0 ? Integer.parseInt(args[0]) : 48898;
        int tcpPort = args.length > 1 ? Integer.parseInt(args[1]) : 8899;
        ControllerStandIn s = new ControllerStandIn(udpPort, tcpPort);
        s.print = true;
        if (args.length > 2) {
            s.peer = new ControllerStandIn("127.0.0.2", "ACCF23000002", udpPort, tcpPort);
            s.peer.print = true;
            s.peer.start();
        }
        s.start();
        System.out.println("controller stand-in: UDP 127.0.0.1:" + udpPort + ", TCP 127.0.0.1:" + tcpPort);
        Thread.currentThread().join();
    }
}
