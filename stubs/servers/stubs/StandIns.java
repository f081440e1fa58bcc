// Stand-ins for the hosts the app talks to, which this machine lacks:
// - DesktopServer: the desktop server program that the app controls, over UDP as PROTOCOL.md
//   says. It keeps its scripts in a folder (NAME.script and its icon NAME.png), serves a
//   placeholder screen shot over HTTP and prints every other command it is sent, one a line.
// - WebServer: the vendor's web server. php/checkip.php answers "IP authentic" with a header
//   image for requesters that its data file lists; php/auth.php is a licence server and always
//   refuses.
// Start: java stubs/servers/stubs/StandIns.java desktop [port] [scripts folder] [password]
//        java stubs/servers/stubs/StandIns.java web [port] [file of authentic addresses]
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import javax.imageio.ImageIO;

public class StandIns {

    public static void main(String[] args) throws Exception {
        String kind = args.length > 0 ? args[0] : "desktop";
        if (kind.equals("web")) {
            new WebServer(args.length > 1 ? Integer.parseInt(args[1]) : 8080,
                    new File(args.length > 2 ? args[2] : "stubs/authentic-ips.txt"));
        } else {
            new DesktopServer(args.length > 1 ? Integer.parseInt(args[1]) : 9444,
                    new File(args.length > 2 ? args[2] : "stubs/scripts"), args.length > 3 ? args[3] : "").start();
        }
        System.out.println(kind + " stand-in listening on 127.0.0.1");
    }

    /** A plain one-colour PNG image. */
    static byte[] png(int width, int height, Color color) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static HttpServer http(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.start();
        return server;
    }

    public static class DesktopServer extends Thread {
        /** Every command received, in order. */
        public final List<String> received = Collections.synchronizedList(new ArrayList<String>());
        private final DatagramSocket socket;
        private final File folder;
        private final String password;
        private final HttpServer screenShots;

        public DesktopServer(int port, File folder, String password) throws IOException {
            this.folder = folder;
            this.password = password;
            socket = new DatagramSocket(port, InetAddress.getByName("127.0.0.1"));
            screenShots = http(0);
            screenShots.createContext("/", exchange -> {
                byte[] image = png(320, 200, Color.GRAY);
                exchange.getResponseHeaders().set("Content-Type", "image/png");
                exchange.sendResponseHeaders(200, image.length);
                exchange.getResponseBody().write(image);
                exchange.close();
            });
            setDaemon(true);
        }

        public int port() {
            return socket.getLocalPort();
        }

        public void close() {
            socket.close();
            screenShots.stop(0);
        }

        @Override
        public void run() {
            byte[] buffer = new byte[1024];
            while (!socket.isClosed()) {
                try {
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    socket.receive(packet);
                    String command = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
                    for (byte[] answer : answer(command)) {
                        socket.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
                    }
                } catch (IOException e) {
                    if (!socket.isClosed()) {
                        System.out.println("error: " + e);
                    }
                }
            }
        }

        /** Carries out one command and gives the datagrams of its answer. */
        public List<byte[]> answer(String command) throws IOException {
            received.add(command);
            System.out.println(command);
            List<byte[]> out = new ArrayList<byte[]>();
            String arg = command.indexOf('[') >= 0 ? command.substring(command.indexOf('[') + 1, command.indexOf(']')) : "";
            if (command.startsWith("CONNECT")) {
                out.add(text(password.isEmpty() || password.equals(arg) ? "ACK!" : "DENIED!"));
            } else if (command.equals("REQ_SCRIPTS")) {
                out.add(text("SCRIPTS"));
                String[] names = folder.list((dir, name) -> name.endsWith(".script"));
                Arrays.sort(names);
                for (String name : names) {
                    name = name.substring(0, name.length() - ".script".length());
                    File iconFile = new File(folder, name + ".png");
                    byte[] icon = iconFile.exists() ? Files.readAllBytes(iconFile.toPath()) : png(32, 32, Color.BLUE);
                    out.add(text(name + " <" + icon.length + ">"));
                    for (int i = 0; i < icon.length; i += 1024) {
                        out.add(Arrays.copyOfRange(icon, i, Math.min(i + 1024, icon.length)));
                    }
                }
                out.add(text("ACK!"));
            } else if (command.startsWith("ADD_SCRIPT[")) {
                rename(arg, arg.substring(1));
                out.add(text("ACK!"));
            } else if (command.startsWith("REMOVE_SCRIPT[")) {
                rename(arg, "~" + arg);
                out.add(text("ACK!"));
            } else if (command.equals("SCREEN_SHOT_LOAD")) {
                out.add(text("SCREEN[" + screenShots.getAddress().getPort() + "]"));
                out.add(text("ACK!"));
            } else if (command.contains("SCRIPT") || command.equals("SCREEN_SHOT_TAKE")) {
                out.add(text("ACK!"));
            }
            return out;
        }

        private void rename(String from, String to) {
            for (String ending : new String[] {".script", ".png"}) {
                new File(folder, from + ending).renameTo(new File(folder, to + ending));
            }
        }

        private static byte[] text(String s) {
            return s.getBytes(StandardCharsets.UTF_8);
        }
    }

    public static class WebServer {
        /** Every request's path and query, in order. */
        public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
        private final HttpServer server;

        public WebServer(int port, File authenticAddresses) throws IOException {
            server = http(port);
            server.createContext("/", exchange -> {
                String path = exchange.getRequestURI().getPath();
                requests.add(exchange.getRequestURI().toString());
                System.out.println(exchange.getRequestURI());
                String site = "http://" + exchange.getRequestHeaders().getFirst("Host");
                String type = "text/html";
                byte[] body;
                if (path.equals("/php/checkip.php")) {
                    String address = exchange.getRemoteAddress().getAddress().getHostAddress();
                    boolean listed = Files.readAllLines(authenticAddresses.toPath()).stream()
                            .anyMatch(line -> line.trim().equals(address));
                    body = (listed ? "IP authentic [width=\"200\"][height=\"40\"][content=\"" + site
                            + "/header.png\"][link=\"" + site + "/\"]" : "IP not listed").getBytes(StandardCharsets.UTF_8);
                } else if (path.equals("/php/auth.php")) {
                    body = "[unauthenticated]".getBytes(StandardCharsets.UTF_8);
                } else if (path.equals("/header.png")) {
                    body = png(200, 40, Color.ORANGE);
                    type = "image/png";
                } else {
                    body = "myControl web stand-in".getBytes(StandardCharsets.UTF_8);
                }
                exchange.getResponseHeaders().set("Content-Type", type);
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            });
        }

        public int port() {
            return server.getAddress().getPort();
        }

        public void close() {
            server.stop(0);
        }
    }
}
