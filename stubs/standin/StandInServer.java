/*
 * Stand-in for the servers that the app reaches and that can't be had here: the translation page
 * (http://translate.google.com/m?...&q=TEXT) and the more-apps server
 * (https://www.appmaker.example/moreapp.php and the images it names). A local server on
 * 127.0.0.1, reached through the JVM's standard proxy settings, so the URLs in the app's code stay
 * as they are; HTTPS comes as CONNECT and is answered with TLS, using the key store that the
 * property standin.keystore names. It answers from the data given to it: a glossary file, one
 * entry a line, "text<TAB>phonetic<TAB>Khmer"; an apps file served as moreapp.php, and the images
 * beside that file.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public class StandInServer implements Runnable {

    private final ServerSocket serverSocket;
    private final Map<String, String[]> glossary = new HashMap<>();
    private final File appsFile;
    private final SSLContext tls;

    public StandInServer(File glossaryFile, File appsFile) throws Exception {
        this.appsFile = appsFile;
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(new File(System.getProperty("standin.keystore")).toPath())) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509");
        keyManagers.init(keyStore, password);
        tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);

        for (String line : Files.readAllLines(glossaryFile.toPath(), StandardCharsets.UTF_8)) {
            String[] fields = line.split("\t");
            if (fields.length == 3) {
                glossary.put(fields[0].toLowerCase(), fields);
            }
        }
        serverSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(this, "stand-in server");
        thread.setDaemon(true);
        thread.start();
    }

    /** Points the JVM's proxy settings at this server. */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(serverSocket.getLocalPort()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(serverSocket.getLocalPort()));
    }

    public void close() throws IOException {
        serverSocket.close();
    }

    @Override
    public void run() {
        while (!serverSocket.isClosed()) {
            try {
                final Socket socket = serverSocket.accept();
                new Thread(() -> handle(socket)).start();
            } catch (IOException e) {
                if (!serverSocket.isClosed()) {
                    System.out.println("stand-in server: " + e);
                }
            }
        }
    }

    void handle(Socket socket) {
        try (Socket closed = socket) {
            // A proxied request names the whole URL: "GET http://host/path?query HTTP/1.1";
            // an HTTPS one first asks "CONNECT host:443 HTTP/1.1", then sends "GET /path" inside TLS.
            String[] requestLine = readHead(socket.getInputStream()).split(" ");
            if ("CONNECT".equals(requestLine[0])) {
                socket.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                SSLSocket tlsSocket = (SSLSocket) tls.getSocketFactory().createSocket(socket, "127.0.0.1", socket.getPort(), true);
                tlsSocket.setUseClientMode(false);
                String host = requestLine[1].split(":")[0];
                answer(URI.create("https://" + host + readHead(tlsSocket.getInputStream()).split(" ")[1]), tlsSocket.getOutputStream());
                tlsSocket.close();
            } else {
                answer(URI.create(requestLine[1]), socket.getOutputStream());
            }
        } catch (Exception e) {
            System.out.println("stand-in server: " + e);
        }
    }

    /** Reads the request head byte by byte up to the blank line and returns its first line. */
    static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) >= 0) {
            head.write(c);
            if (head.toString(StandardCharsets.ISO_8859_1.name()).endsWith("\r\n\r\n")) {
                break;
            }
        }
        return head.toString(StandardCharsets.ISO_8859_1.name()).split("\r\n")[0];
    }

    void answer(URI uri, OutputStream out) throws IOException {
        if ("translate.google.com".equals(uri.getHost()) && "/m".equals(uri.getPath())) {
            send(out, "200 OK", "text/html; charset=UTF-8", translationPage(parameter(uri.getRawQuery(), "q")).getBytes(StandardCharsets.UTF_8));
            return;
        }
        // The apps file as moreapp.php; any other path names an image beside the apps file.
        File file = "/moreapp.php".equals(uri.getPath()) ? appsFile : new File(appsFile.getParentFile(), new File(uri.getPath()).getName());
        if ("www.appmaker.example".equals(uri.getHost()) && file.isFile()) {
            send(out, "200 OK", file == appsFile ? "application/json; charset=UTF-8" : "image/png", Files.readAllBytes(file.toPath()));
        } else {
            send(out, "404 Not Found", "text/plain", new byte[0]);
        }
    }

    static String parameter(String rawQuery, String name) throws IOException {
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8.name());
            }
        }
        return "";
    }

    /** The glossary's phonetic line in div.o1 and its Khmer in div.t0; an unknown text gets neither. */
    String translationPage(String text) {
        String[] entry = glossary.get(text.trim().toLowerCase());
        String result = entry == null ? "" : "<div class=\"o1\">" + entry[1] + "</div><div class=\"t0\">" + entry[2] + "</div>";
        return "<html><head><title>Translate</title></head><body>" + result + "</body></html>";
    }

    static void send(OutputStream out, String status, String type, byte[] body) throws IOException {
        out.write(("HTTP/1.1 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }
}
