package sdkserver;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the SDK's server (which can't be had here): a small HTTP server on 127.0.0.1 that
 * serves the files of a folder by their paths, e.g. GET /cfg/&lt;package&gt;.json for the SDK's
 * configuration, and a folder as a zip when asked for "&lt;folder&gt;.zip" (the own ads'
 * template /res/p/p8.zip, the tasks' /t/tpl1.zip). The app's manifest points the SDK at 127.0.0.1:47613, where
 * {@link #startDefault()} serves stubs/server/www.
 */
public final class SdkServer {

    public static final int DEFAULT_PORT = 47613;
    public static final String DEFAULT_ROOT = "stubs/server/www";

    private static SdkServer defaultServer;

    private final HttpServer server;
    private final File root;

    private SdkServer(HttpServer server, File root) {
        this.server = server;
        this.root = root;
    }

    /** The server the app is pointed at; started once, and left running if already up. */
    public static synchronized void startDefault() throws IOException {
        if (defaultServer != null) {
            return;
        }
        try {
            defaultServer = start(DEFAULT_PORT, new File(System.getProperty("sdkserver.root", DEFAULT_ROOT)));
        } catch (BindException alreadyRunning) {
            // another copy of this server holds the port
        }
    }

    public static synchronized void stopDefault() {
        if (defaultServer != null) {
            defaultServer.stop();
            defaultServer = null;
        }
    }

    /** Serves the folder on 127.0.0.1 at the port (0 for any free one). */
    public static SdkServer start(int port, File root) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        SdkServer sdkServer = new SdkServer(server, root.getCanonicalFile());
        server.createContext("/", exchange -> {
            File file = new File(sdkServer.root, exchange.getRequestURI().getPath()).getCanonicalFile();
            boolean inside = file.getPath().startsWith(sdkServer.root.getPath() + File.separator);
            File folder = new File(file.getPath().replaceAll("\\.zip$", ""));
            boolean zip = inside && !file.isFile() && file.getName().endsWith(".zip") && folder.isDirectory();
            boolean found = zip || inside && file.isFile();
            byte[] body = zip ? zip(folder) : found ? Files.readAllBytes(file.toPath()) : new byte[0];
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return sdkServer;
    }

    /** A folder's files (by their paths in it) as a zip, for a "<folder>.zip" that is not a file. */
    private static byte[] zip(File folder) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes); Stream<Path> files = Files.walk(folder.toPath())) {
            for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile).sorted()::iterator) {
                zip.putNextEntry(new ZipEntry(folder.toPath().relativize(file).toString().replace(File.separatorChar, '/')));
                zip.write(Files.readAllBytes(file));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        startDefault();
        System.out.println("SDK server stand-in on 127.0.0.1:" + DEFAULT_PORT + " serving " + DEFAULT_ROOT);
    }
}
