// Stand-in for the firmware server the app downloads from (https://firmware.example/firmware/raw/master/).
// It is no part of the app: an HTTPS server on this machine that serves the files of stubs/firmware/
// (the index and an image). A run maps the name to this machine (-Djdk.net.hosts.file=stubs/firmware/hosts)
// and trusts its certificate (-Djavax.net.ssl.trustStore=stubs/firmware/trust.p12), as pom.xml's test
// arguments do.
package standin;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class FirmwareServer {

    /** Serves stubs/firmware/ on port 443 (-Dfirmware.port) of 127.0.0.1 until the process ends. */
    public static void main(String[] args) throws Exception {
        char[] password = "standin".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream("stubs/firmware/server.p12")) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
        tls.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("firmware.port", 443)), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/firmware/raw/master/", exchange -> {
            String name = exchange.getRequestURI().getPath().substring("/firmware/raw/master/".length());
            Path file = Paths.get("stubs/firmware", name).normalize();
            if (name.contains("/") || !Files.isRegularFile(file)) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            byte[] body = Files.readAllBytes(file);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.out.println("firmware server on port " + Integer.getInteger("firmware.port", 443));
    }
}
