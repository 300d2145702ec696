/*
 * A stand-in for the label printer (a device), so that the app's printer layer runs end to end
 * without one. Plain Java, no Android. One handler, serve(in, out), speaks the printer's side of
 * a link, over TCP (the WiFi link; main() or listen() runs a server on 127.0.0.1) or over any
 * pair of streams (a test joins it to a Bluetooth socket's streams). It
 * - prints jobs (JOB / DEF PW=,PH=[,settings] / SCOM / START / GRAPH X=,Y=,WD=,HT=,MD=1 and a line
 *   of hex rows / QTY P= / END / JOBE): each label is drawn black on white, PW x PH dots, and
 *   written as one PNG per copy into the output folder (label-0001.png, ...);
 * - keeps its settings: GETDEF answers them as KEY=value pairs joined by commas (CR LF at the
 *   end), SETDEF followed by such pairs stores them;
 * - keeps its WiFi module's state and answers the module's commands: $OpenFscAtEngine$, and
 *   AT+PROFILE, ROLE, SIP, LIP, RAP, LAP, SOCK (reply "+NAME=value" CR LF "OK" CR LF), and the
 *   sets AT+ROLE=, AT+RAP=, AT+LAP= (reply "OK"; "ERROR" for a network name longer than 32
 *   characters, as WiFi allows no longer one), each answered as soon as it arrives.
 * Start: java -cp target/classes -Dprinter.port=9100 -Dprinter.out=target/printed stub.printer.PrinterStandIn
 */
package stub.printer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

public class PrinterStandIn {
    private static final String OPEN_AT_ENGINE = "$OpenFscAtEngine$";
    private static final List<String> SETTABLE_AT = Arrays.asList("ROLE", "RAP", "LAP");

    private final File outDir;
    private final Map<String, Integer> settings = new LinkedHashMap<>();
    private final Map<String, String> module = new HashMap<>();
    private final List<File> printed = new ArrayList<>();
    private ServerSocket server;

    public PrinterStandIn(File outDir) {
        this.outDir = outDir;
        String[] keys = {"ACC", "SPEED", "DENSITY", "TOPDEV", "MEDIUM", "LABEL", "MODE", "STRIP",
                "FEEDSTD", "FEEDSTRIP", "FEEDCUT", "CUTNUM"};
        int[] defaults = {1, 3, 8, 0, 2, 2, 1, 1, 0, 0, 0, 0};
        for (int i = 0; i < keys.length; i++) {
            settings.put(keys[i], defaults[i]);
        }
        module.put("PROFILE", "1");
        module.put("ROLE", "2");
        module.put("SIP", "0.0.0.0");
        module.put("LIP", "127.0.0.1");
        module.put("RAP", "");
        module.put("LAP", "PRINTER-AP,12345678,192.168.1.1");
        module.put("SOCK", "SERVER,9100,TCP");
    }

    /** The PNG files written so far, in print order. */
    public synchronized List<File> getPrinted() {
        return new ArrayList<>(printed);
    }

    /**
     * Serves one link until its input ends: reads commands from in, writes replies to out.
     */
    public void serve(InputStream in, OutputStream out) throws IOException {
        InputStream input = new BufferedInputStream(in);
        Label label = new Label();
        StringBuilder line = new StringBuilder();
        int b;
        while ((b = input.read()) != -1) {
            String reply = null;
            if (b == '\n') {
                int end = line.length() > 0 && line.charAt(line.length() - 1) == '\r' ? line.length() - 1 : line.length();
                reply = handle(line.substring(0, end), label);
                line.setLength(0);
            } else {
                line.append((char) b);
                // The engine command has no line end.
                if (line.length() == OPEN_AT_ENGINE.length() && line.toString().equals(OPEN_AT_ENGINE)) {
                    reply = "$OK,Opened$\r\n";
                    line.setLength(0);
                }
            }
            if (reply != null) {
                out.write(reply.getBytes(StandardCharsets.US_ASCII));
                out.flush();
            }
        }
    }

    /** One link's print job in progress. */
    private static class Label {
        int width;
        int height;
        int copies = 1;
        BufferedImage image;
        int[] graph;
    }

    private String handle(String line, Label label) throws IOException {
        if (label.graph != null) {
            draw(label, line);
            label.graph = null;
        } else if (line.startsWith("DEF ")) {
            Map<String, String> pairs = pairs(line.substring(4));
            label.width = Integer.parseInt(pairs.get("PW"));
            label.height = Integer.parseInt(pairs.get("PH"));
        } else if (line.equals("START")) {
            label.image = new BufferedImage(label.width, label.height, BufferedImage.TYPE_BYTE_BINARY);
            Graphics2D g = label.image.createGraphics();
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, label.width, label.height);
            g.dispose();
            label.copies = 1;
        } else if (line.startsWith("GRAPH ")) {
            Map<String, String> pairs = pairs(line.substring(6));
            label.graph = new int[]{Integer.parseInt(pairs.get("X")), Integer.parseInt(pairs.get("Y")),
                    Integer.parseInt(pairs.get("WD")), Integer.parseInt(pairs.get("HT"))};
        } else if (line.startsWith("QTY ")) {
            label.copies = Integer.parseInt(pairs(line.substring(4)).get("P"));
        } else if (line.equals("END") && label.image != null) {
            for (int i = 0; i < label.copies; i++) {
                write(label.image);
            }
            label.image = null;
        } else if (line.equals("GETDEF")) {
            return getSettings() + "\r\n";
        } else if (line.startsWith("SETDEF")) {
            setSettings(pairs(line.substring(6)));
        } else if (line.startsWith("AT+")) {
            return at(line.substring(3));
        }
        // JOB, SCOM, JOBE and empty lines need nothing.
        return null;
    }

    /** KEY=value pairs joined by commas, spaces around them ignored. */
    private static Map<String, String> pairs(String text) {
        Map<String, String> pairs = new LinkedHashMap<>();
        for (String pair : text.split(",")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                pairs.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
            }
        }
        return pairs;
    }

    /** Rows of WD/8 bytes, the top bit the leftmost dot, 1 dark; dots off the label are lost. */
    private static void draw(Label label, String hex) {
        int x0 = label.graph[0], y0 = label.graph[1], bytesPerRow = label.graph[2] / 8, rows = label.graph[3];
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < bytesPerRow; col++) {
                int at = 2 * (row * bytesPerRow + col);
                if (at + 2 > hex.length() || label.image == null) {
                    return;
                }
                int value = Integer.parseInt(hex.substring(at, at + 2), 16);
                for (int bit = 0; bit < 8; bit++) {
                    int x = x0 + col * 8 + bit, y = y0 + row;
                    if ((value & (0x80 >> bit)) != 0 && x >= 0 && y >= 0 && x < label.width && y < label.height) {
                        label.image.setRGB(x, y, 0xFF000000);
                    }
                }
            }
        }
    }

    private synchronized void write(BufferedImage image) throws IOException {
        outDir.mkdirs();
        File file = new File(outDir, String.format("label-%04d.png", printed.size() + 1));
        ImageIO.write(image, "png", file);
        printed.add(file);
    }

    private synchronized String getSettings() {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, Integer> setting : settings.entrySet()) {
            text.append(text.length() > 0 ? "," : "").append(setting.getKey()).append('=').append(setting.getValue());
        }
        return text.toString();
    }

    /** Known keys with whole-number values are stored; others are ignored. */
    private synchronized void setSettings(Map<String, String> pairs) {
        for (Map.Entry<String, String> pair : pairs.entrySet()) {
            if (settings.containsKey(pair.getKey()) && pair.getValue().matches("-?\\d+")) {
                settings.put(pair.getKey(), Integer.parseInt(pair.getValue()));
            }
        }
    }

    /** An AT command without its "AT+": a query answers the value, a set stores it. */
    private synchronized String at(String command) {
        int eq = command.indexOf('=');
        String name = eq < 0 ? command : command.substring(0, eq);
        if (eq < 0 && module.containsKey(name)) {
            return "+" + name + "=" + module.get(name) + "\r\nOK\r\n";
        }
        String value = eq < 0 ? null : command.substring(eq + 1);
        if (value != null && SETTABLE_AT.contains(name) && (!name.equals("ROLE") || value.matches("[12]"))
                && value.split(",")[0].length() <= 32) {
            module.put(name, value);
            return "OK\r\n";
        }
        return "ERROR\r\n";
    }

    /**
     * Serves TCP connections on 127.0.0.1 (port 0: any free one), each on its own thread, and
     * gives the module that port. Returns the port.
     */
    public int listen(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        synchronized (this) {
            module.put("SOCK", "SERVER," + server.getLocalPort() + ",TCP");
        }
        Thread acceptor = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    Thread link = new Thread(() -> {
                        try (Socket s = socket) {
                            serve(s.getInputStream(), s.getOutputStream());
                        } catch (IOException | RuntimeException e) {
                            System.err.println("printer stand-in: link ended: " + e);
                        }
                    }, "printer-link");
                    link.setDaemon(true);
                    link.start();
                } catch (IOException e) {
                    // accept ends when the server is closed
                }
            }
        }, "printer-accept");
        acceptor.setDaemon(true);
        acceptor.start();
        return server.getLocalPort();
    }

    public void close() throws IOException {
        if (server != null) {
            server.close();
        }
    }

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(System.getProperty("printer.port", "9100"));
        File out = new File(System.getProperty("printer.out", "target/printed"));
        int bound = new PrinterStandIn(out).listen(port);
        System.out.println("printer stand-in on 127.0.0.1:" + bound + ", labels into " + out.getAbsolutePath());
        Thread.currentThread().join();
    }
}
