/*
 * Tests the service and the launcher window against a local HTTP server that answers from a map of
 * paths to byte arrays. Before each test the launcher's home folder is wiped and talnevia.site
 * points at the server, so each new LauncherService talks to it. The end-to-end test serves
 * settings, news, a zip whose bin/java is a shell script that records its arguments to a file, and
 * a client jar, then drives the Swing window, polling until conditions hold. The remaining tests
 * cover hash comparison, a failed verification, error messages and skipping an installed runtime.
 */
package com.talnevia.launcher;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

class LauncherTest
{
    /**
     * The same folder the service uses, since CLIENT_JAR sits directly inside it.
     */
    private static final Path HOME = LauncherService.CLIENT_JAR.getParent();

    /**
     * Request path to response body; paths not in the map get a 404. Tests fill it before calling
     * the service.
     */
    private final Map<String, byte[]> site = new HashMap<>();
    private HttpServer server;

    @BeforeEach
    void startSite() throws IOException
    {
        // Walk lists a folder before its contents, so reverse order deletes children before their
        // parents; failed deletions are ignored.
        if (Files.exists(HOME))
        {
            try (Stream<Path> files = Files.walk(HOME))
            {
                files.sorted(Comparator.reverseOrder()).forEach(file -> file.toFile().delete());
            }
        }

        // Port 0 lets the system pick a free port, which url reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange ->
        {
            byte[] body = site.get(exchange.getRequestURI().getPath());
            // For a 404, -1 means no body; for a 200 the exact length is sent, so the service gets
            // a Content-Length for progress.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            exchange.getResponseBody().write(body == null ? new byte[0] : body);
            exchange.close();
        });
        server.start();
        // Set after start so the port is known; url("") has no trailing slash because the service
        // appends paths starting with "/".
        System.setProperty("talnevia.site", url(""));
    }

    @AfterEach
    void stopSite()
    {
        server.stop(0);
    }

    @Test
    void installsJavaAndClientThenPlays() throws Exception
    {
        byte[] client = "client jar".getBytes(StandardCharsets.UTF_8);
        Path args = HOME.resolve("java-args.txt");
        site.put("/launcher/config.json", json("{'clientVersion': '2.0', 'clientUrl': '" + url("/client.jar")
                + "', 'clientSha256': '" + sha256(client) + "', 'motd': 'Hello adventurers'}"));
        site.put("/launcher/news.json", json("[{'title': 'News 1', 'body': 'a'}, {'title': 'News 2'},"
                + " {'title': 'News 3'}, {'title': 'News 4'}]"));
        // The script writes its arguments to java-args.txt, so the launch can be checked without a
        // real runtime; it needs a system that runs /bin/sh scripts.
        site.put("/launcher/jre.zip", zip("bin/java", "#!/bin/sh\necho \"$@\" > '" + args + "'\n"));
        site.put("/client.jar", client);

        TalneviaLauncher.main(new String[0]);
        // Waits for an empty task on the event thread, so UI work queued before it has run.
        SwingUtilities.invokeAndWait(() -> { });

        Frame frame = Stream.of(Frame.getFrames()).filter(f -> f.getTitle().equals("Talnevia Launcher")).findFirst().orElseThrow();
        // Polls up to 30 seconds for a button labelled PLAY NOW.
        waitFor(() -> playButton(frame) != null);

        List<String> labels = find(frame, JLabel.class).stream().map(JLabel::getText).toList();
        // Four news items are served, but only the first three are expected as labels and the
        // fourth must be absent.
        assertTrue(labels.containsAll(List.of("Hello adventurers", "Client version: 2.0", "News 1", "News 2", "News 3")), labels.toString());
        assertFalse(labels.contains("News 4"));

        SwingUtilities.invokeAndWait(() -> playButton(frame).doClick());

        // Passes once the frame is disposed and the script recorded "-jar <jar path>" plus the
        // newline echo adds.
        waitFor(() -> !frame.isDisplayable() && ("-jar " + LauncherService.CLIENT_JAR + "\n").equals(read(args)));
    }

    @Test
    void clientNeedsUpdateUnlessItsHashMatches() throws Exception
    {
        LauncherService service = new LauncherService();
        LauncherConfig config = new LauncherConfig();
        // Uppercased so the test proves the comparison ignores case.
        config.clientSha256 = sha256("jar".getBytes()).toUpperCase();

        // The home folder was wiped, so no jar exists yet.
        assertTrue(service.clientNeedsUpdate(config));

        Files.createDirectories(HOME);
        Files.write(LauncherService.CLIENT_JAR, "jar".getBytes());
        assertFalse(service.clientNeedsUpdate(config));

        config.clientSha256 = sha256("other".getBytes());
        assertTrue(service.clientNeedsUpdate(config));
    }

    @Test
    void downloadWithWrongHashKeepsTheOldClient() throws Exception
    {
        Files.createDirectories(HOME);
        Files.write(LauncherService.CLIENT_JAR, "old".getBytes());
        // These bytes do not hash to the "new" value below, so verification must fail.
        site.put("/client.jar", "tampered".getBytes());

        LauncherConfig config = new LauncherConfig();
        config.clientUrl = url("/client.jar");
        config.clientSha256 = sha256("new".getBytes());

        IOException error = assertThrows(IOException.class, () -> new LauncherService().downloadClient(config, (progress, text) -> { }));
        assertTrue(error.getMessage().contains("SHA-256"), error.getMessage());
        // The earlier jar must survive the rejected download byte for byte.
        assertArrayEquals("old".getBytes(), Files.readAllBytes(LauncherService.CLIENT_JAR));
    }

    @Test
    void siteErrorsBecomeClearExceptions() throws Exception
    {
        IOException notFound = assertThrows(IOException.class, () -> new LauncherService().fetchConfig());
        assertTrue(notFound.getMessage().contains("HTTP 404"), notFound.getMessage());

        // Binding then closing leaves a port that nothing listens on, so the connection is
        // refused.
        try (ServerSocket closed = new ServerSocket(0))
        {
            System.setProperty("talnevia.site", "http://127.0.0.1:" + closed.getLocalPort());
        }
        IOException refused = assertThrows(IOException.class, () -> new LauncherService().fetchNews());
        assertTrue(refused.getMessage().contains("cannot connect to 127.0.0.1"), refused.getMessage());
    }

    @Test
    void installedJavaIsNotDownloadedAgain() throws Exception
    {
        Files.createDirectories(HOME.resolve("jre/bin"));
        // An empty file is enough because only existence is checked.
        Files.write(HOME.resolve("jre/bin/java"), new byte[0]);
        List<Double> progress = new ArrayList<>();

        new LauncherService().ensureJreInstalled((fraction, text) -> progress.add(fraction));

        // Exactly one update, at 1.0, and no download progress.
        assertEquals(List.of(1.0), progress);
    }

    private String url(String path)
    {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private static byte[] json(String text)
    {
        // Lets JSON be written with single quotes inside Java strings; the text therefore can't
        // contain an apostrophe.
        return text.replace('\'', '"').getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Builds an in-memory zip with one file entry.
     */
    private static byte[] zip(String name, String content) throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        try (ZipOutputStream out = new ZipOutputStream(bytes))
        {
            out.putNextEntry(new ZipEntry(name));
            out.write(content.getBytes(StandardCharsets.UTF_8));
        }

        return bytes.toByteArray();
    }

    private static String sha256(byte[] data) throws Exception
    {
        return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(data));
    }

    private static String read(Path file)
    {
        try
        {
            return Files.readString(file);
        }
        catch (IOException e)
        {
            // Returns null while the script has not yet written the file, so waitFor keeps
            // polling.
            return null;
        }
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException
    {
        // At most 300 checks 100 ms apart, about 30 seconds; the assertion then evaluates the
        // condition once more.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++)
        {
            Thread.sleep(100);
        }

        assertTrue(condition.getAsBoolean());
    }

    private static JButton playButton(Frame frame)
    {
        return find(frame, JButton.class).stream().filter(button -> button.getText().equals("PLAY NOW")).findFirst().orElse(null);
    }

    /**
     * Depth-first over the whole component tree, including nested children, in the order
     * getComponents gives them.
     */
    private static <T extends Component> List<T> find(Container root, Class<T> type)
    {
        List<T> found = new ArrayList<>();

        for (Component child : root.getComponents())
        {
            if (type.isInstance(child))
            {
                found.add(type.cast(child));
            }

            if (child instanceof Container container)
            {
                found.addAll(find(container, type));
            }
        }

        return found;
    }
}
