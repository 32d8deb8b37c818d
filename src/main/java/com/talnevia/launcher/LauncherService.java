/*
 * Fetches launcher settings and news as JSON from a site base URL, installs a Java runtime from a
 * zip under a home folder, keeps a client jar matching a SHA-256 given in the settings, and starts
 * that jar with the installed runtime. Every network call goes through open, which turns connect
 * failures and any status other than 200 into IOExceptions. download streams a response into a
 * temporary file in the home folder and reports progress to a listener. ensureJreInstalled and
 * downloadClient must run before launchClient, which refuses to start unless both the jar and the
 * java executable exist.
 */
package com.talnevia.launcher;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import com.google.gson.Gson;

public final class LauncherService
{
    /**
     * Resolved once when the class loads, so every instance shares the same home, runtime and jar
     * paths.
     */
    private static final Path HOME = Path.of(System.getProperty("user.home"), ".talnevia");
    private static final Path JRE = HOME.resolve("jre");

    public static final Path CLIENT_JAR = HOME.resolve("client.jar");

    /**
     * Read when each instance is constructed, so setting the talnevia.site property first
     * redirects every request of services built afterwards.
     */
    private final String site = System.getProperty("talnevia.site", "https://game-site.example");
    private final HttpClient http = HttpClient.newBuilder().followRedirects(HttpClient.Redirect.NORMAL).build();
    private final Gson gson = new Gson();

    // Receives download progress as a fraction from 0 to 1 and a short status text
    @FunctionalInterface
    public interface ProgressListener
    {
        void update(double progress, String text);
    }

    public LauncherConfig fetchConfig() throws IOException, InterruptedException
    {
        return fetchJson("/launcher/config.json", LauncherConfig.class);
    }

    public LauncherNewsItem[] fetchNews() throws IOException, InterruptedException
    {
        return fetchJson("/launcher/news.json", LauncherNewsItem[].class);
    }

    /**
     * Only the java executable's presence is checked; when it exists, the listener gets a single
     * 1.0 update and nothing is downloaded.
     */
    public void ensureJreInstalled(ProgressListener listener) throws IOException, InterruptedException
    {
        if (Files.exists(bundledJava()))
        {
            listener.update(1.0, "ready");
            return;
        }

        Path zip = download(site + "/launcher/jre.zip", listener);

        // Entries are written in zip order, and parent folders are created on demand because a zip
        // need not list its directories before its files; existing files are overwritten.
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip)))
        {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; )
            {
                Path target = JRE.resolve(entry.getName());

                if (entry.isDirectory())
                {
                    Files.createDirectories(target);
                }
                else
                {
                    Files.createDirectories(target.getParent());
                    Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        finally
        {
            // The temporary zip is removed whether extraction succeeded or threw.
            Files.delete(zip);
        }

        // A zip does not keep the executable bit
        try (var files = Files.list(JRE.resolve("bin")))
        {
            // Files.list does not recurse, so only files directly inside bin are marked.
            files.forEach(file -> file.toFile().setExecutable(true));
        }

        listener.update(1.0, "installed");
    }

    public boolean clientNeedsUpdate(LauncherConfig config) throws IOException
    {
        // A missing jar counts as outdated without hashing; the comparison ignores case because
        // HexFormat gives lowercase while the configured hash may be uppercase.
        return !Files.exists(CLIENT_JAR) || !sha256(CLIENT_JAR).equalsIgnoreCase(config.clientSha256);
    }

    /**
     * The download is verified in a temporary file and only then moved over CLIENT_JAR, so a
     * mismatch or failure leaves the existing jar untouched.
     */
    public void downloadClient(LauncherConfig config, ProgressListener listener) throws IOException, InterruptedException
    {
        Path file = download(config.clientUrl, listener);

        try
        {
            String hash = sha256(file);

            if (!hash.equalsIgnoreCase(config.clientSha256))
            {
                throw new IOException("Downloaded client SHA-256 " + hash + " does not match " + config.clientSha256);
            }

            Files.move(file, CLIENT_JAR, StandardCopyOption.REPLACE_EXISTING);
        }
        finally
        {
            // After a successful move the temporary path no longer exists, so this only removes it
            // when verification or the move failed.
            Files.deleteIfExists(file);
        }
    }

    public void launchClient() throws IOException
    {
        Path java = bundledJava();

        if (!Files.exists(CLIENT_JAR) || !Files.exists(java))
        {
            throw new IOException("client or bundled Java is not installed, use Repair Client");
        }

        // The client runs in the home folder and shares the launcher's console; start returns
        // without waiting for it to exit.
        new ProcessBuilder(java.toString(), "-jar", CLIENT_JAR.toString())
                .directory(HOME.toFile())
                .inheritIO()
                .start();
    }

    private Path bundledJava()
    {
        boolean windows = System.getProperty("os.name").startsWith("Windows");
        return JRE.resolve("bin").resolve(windows ? "java.exe" : "java");
    }

    private <T> T fetchJson(String path, Class<T> type) throws IOException, InterruptedException
    {
        try (InputStream in = open(site + path).body())
        {
            // The whole body is read into memory and decoded as UTF-8 before Gson parses it.
            return gson.fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), type);
        }
    }

    private HttpResponse<InputStream> open(String url) throws IOException, InterruptedException
    {
        URI uri = URI.create(url);
        HttpResponse<InputStream> response;

        try
        {
            response = http.send(HttpRequest.newBuilder(uri).build(), HttpResponse.BodyHandlers.ofInputStream());
        }
        catch (ConnectException e)
        {
            throw new IOException("cannot connect to " + uri.getAuthority(), e);
        }

        if (response.statusCode() != 200)
        {
            // Only exactly 200 passes, so a 204 or 404 fails; the body is closed first so the
            // connection is released.
            response.body().close();
            throw new IOException("HTTP " + response.statusCode() + " from " + url);
        }

        return response;
    }

    // Downloads into a temporary file in the launcher's folder, reporting progress as it goes
    private Path download(String url, ProgressListener listener) throws IOException, InterruptedException
    {
        HttpResponse<InputStream> response = open(url);
        // -1 when the server sends no Content-Length.
        long total = response.headers().firstValueAsLong("Content-Length").orElse(-1);

        Files.createDirectories(HOME);
        Path file = Files.createTempFile(HOME, "download", ".tmp");

        try (InputStream in = response.body(); OutputStream out = Files.newOutputStream(file))
        {
            byte[] buffer = new byte[65536];
            long done = 0;

            for (int read; (read = in.read(buffer)) > 0; )
            {
                out.write(buffer, 0, read);
                done += read;
                // With total 50,000,000 and done 12,500,000 this reports 0.25 and "12.5 / 50.0
                // MB"; with unknown length the fraction stays 0 and only the bytes so far are
                // shown.
                listener.update(total > 0 ? (double) done / total : 0, total > 0
                        ? String.format("%.1f / %.1f MB", done / 1e6, total / 1e6)
                        : String.format("%.1f MB", done / 1e6));
            }
        }
        catch (IOException e)
        {
            // A partial file is deleted on a read or write failure; both streams are already
            // closed by the try block.
            Files.deleteIfExists(file);
            throw e;
        }

        return file;
    }

    private static String sha256(Path file) throws IOException
    {
        try
        {
            // Reads the whole file into memory and yields 64 lowercase hex characters.
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(file)));
        }
        catch (NoSuchAlgorithmException e)
        {
            // SHA-256 is required on every Java platform, so this is wrapped as unchecked.
            throw new IllegalStateException(e);
        }
    }
}
