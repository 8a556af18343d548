/*
 * Fetches a GeoIP2 database archive over HTTP with Basic authentication, caches the extracted
 * .mmdb file in a directory under the user's home, and outputs a connector port object holding
 * that file's path. execute holds a static lock while it reads a properties manifest that maps
 * each database label to the archive name last downloaded. A HEAD request reports the archive name
 * the server offers now; if it equals the manifest entry and the cached file exists, no download
 * happens. Otherwise downloadFile, extractTarGz and a directory scan produce a new .mmdb, which is
 * moved into the cache before the manifest is rewritten.
 */
package ws.alnodex.nodes.maxmind.geoip2.connector.downloader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Base64;
import java.util.Comparator;
import java.util.Optional;
import java.util.Properties;
import java.util.stream.Stream;
import java.util.zip.GZIPInputStream;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.knime.core.node.CanceledExecutionException;
import org.knime.core.node.ExecutionContext;
import org.knime.core.node.ExecutionMonitor;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeLogger;
import org.knime.core.node.NodeModel;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.port.PortObject;
import org.knime.core.node.port.PortObjectSpec;
import org.knime.core.node.port.PortType;

import ws.alnodex.nodes.AlnodexPluginActivator;
import ws.alnodex.nodes.maxmind.geoip2.connector.db.GeoIP2DBConnectorPortObjectSpec;
import ws.alnodex.nodes.maxmind.geoip2.connector.port.GeoIP2ConnectorPortObject;

class GeoIP2DBDownloaderNodeModel extends NodeModel {
    private static final NodeLogger LOGGER = NodeLogger.getLogger(GeoIP2DBDownloaderNodeModel.class);

    private static final String CACHE_DIR_NAME = ".alnodexKnimeNodesMaxMindCache";
    /**
     * Resolved once when the class loads, from the user.home system property, so every node
     * instance in the JVM shares this directory.
     */
    private static final Path CACHE_DIR_PATH = Paths.get(System.getProperty("user.home"), CACHE_DIR_NAME);
    /**
     * Properties file mapping a database label, e.g. City, to the archive file name its cached
     * .mmdb came from.
     */
    private static final Path CACHE_MANIFEST_PATH = CACHE_DIR_PATH.resolve("cache-manifest.properties");
    private static final String CACHE_MANIFEST_COMMENT = "Cached versions of MaxMind DBs - do not modify.";
    /**
     * Lock all access to the cache directory.
     */
    private static final Object LOCK = new Object();

    private final GeoIP2DBDownloaderNodeSettings nodeSettings = new GeoIP2DBDownloaderNodeSettings();

    protected GeoIP2DBDownloaderNodeModel() {
        // No input ports and one output port of the connector type.
        super(new PortType[]{}, new PortType[]{GeoIP2ConnectorPortObject.TYPE});
    }

    @Override
    protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
        AlnodexPluginActivator.checkLicense();

        // Checked again here because validateSettings only warns, so invalid settings can still
        // reach execute.
        nodeSettings.validateSettings();

        // Held for the whole check, download, move and manifest sequence, so two executions in
        // this JVM cannot interleave writes to the cache directory or the manifest.
        synchronized (LOCK) {
            // Creates the cache directory on first use and does nothing when it already exists.
            Files.createDirectories(CACHE_DIR_PATH);

            // Read the cache manifest
            Properties properties = new Properties();
            // A missing manifest is the first-run case: properties stays empty, so no cache hit is
            // possible and the download path runs.
            try (InputStream manifest = Files.newInputStream(CACHE_MANIFEST_PATH)) {
                properties.load(manifest);
            } catch (NoSuchFileException e) {
                LOGGER.debugWithFormat("%s does not exist", CACHE_MANIFEST_PATH);
            }

            // use the MaxMind DB from the cache dir, if the file name of the latest version matches the cache manifest
            final GeoIP2DBDownloaderNodeSettings.DownloadableMaxMindDb dbInfo = GeoIP2DBDownloaderNodeSettings.DownloadableMaxMindDb.byLabel( //
                    nodeSettings.getSettingDb().getStringValue() //
            );
            Path mmdbFile = null;
            // Null when this label was never cached, which skips the HEAD request entirely.
            String cachedVersion = properties.getProperty(dbInfo.label);
            if (cachedVersion != null) {
                // Costs one HEAD request per execution of a cached label, sent with the same
                // credentials as the download.
                String filenameFromHeadRequest = headRequestExtractFilename(URI.create(dbInfo.downloadUrl), //
                        nodeSettings.getSettingAccountID().getStringValue(), //
                        nodeSettings.getSettingLicenseKey().getStringValue());
                LOGGER.debugWithFormat("HEAD request returned %s", filenameFromHeadRequest);
                // A cache hit needs both the same archive name and the file GeoLite2-<label>.mmdb,
                // e.g. GeoLite2-City.mmdb for City, still present in the cache directory.
                if (filenameFromHeadRequest.equals(cachedVersion)) {
                    Path cachedMmdbFile = CACHE_DIR_PATH.resolve("GeoLite2-" + dbInfo.label + ".mmdb");
                    if (Files.isRegularFile(cachedMmdbFile)) {
                        mmdbFile = cachedMmdbFile;
                        LOGGER.infoWithFormat("DB unchanged: %s", filenameFromHeadRequest);
                    } else {
                        LOGGER.infoWithFormat("DB does not exist: %s", cachedMmdbFile);
                    }
                } else {
                    LOGGER.infoWithFormat("DB has changed: %s vs %s", filenameFromHeadRequest, cachedVersion);
                }
            }

            // Reached on first run, on a changed archive name, or when the cached file was
            // deleted.
            if (mmdbFile == null) {
                // Download to a temp dir first
                Path tempDownloadDir = Files.createTempDirectory("alnodex-knime-maxmind-download");

                LOGGER.infoWithFormat("Downloading %s", dbInfo.downloadUrl);
                // Download and extraction each get half of the node's progress; the callback turns
                // bytes done over the total into a fraction.
                final ExecutionMonitor downloadProgress = exec.createSubProgress(.5);
                final String downloadedFileName = downloadFile(URI.create(dbInfo.downloadUrl), tempDownloadDir, //
                        nodeSettings.getSettingAccountID().getStringValue(), //
                        nodeSettings.getSettingLicenseKey().getStringValue(), //
                        (read, total) -> downloadProgress.setProgress(read / (double) total, () -> "Downloading " + dbInfo.downloadUrl));
                LOGGER.debugWithFormat("Download of %s finished", downloadedFileName);

                // extract the download to a temp directory
                final ExecutionMonitor extractProgress = exec.createSubProgress(.5);
                extractTarGz(tempDownloadDir.resolve(downloadedFileName), tempDownloadDir, //
                        (extracted, total) -> extractProgress.setProgress(extracted / (double) total, () -> "Extracting " + downloadedFileName));
                LOGGER.debugWithFormat("Extracted to %s", tempDownloadDir);

                // find the MMDB file inside the extracted files
                Path extractedDirectory;
                // Picks the first subdirectory Files.list yields; the archive file itself is
                // skipped by the isDirectory filter, and with no subdirectory orElseThrow throws
                // NoSuchElementException and the node fails.
                try (Stream<Path> files = Files.list(tempDownloadDir)) {
                    extractedDirectory = files
                            .filter(Files::isDirectory)
                            .findFirst().orElseThrow();
                }
                LOGGER.debugWithFormat("Extracted directory: %s", extractedDirectory);
                Path extractedMmdbFile;
                // Only the top level of that directory is searched; the first name ending in .mmdb
                // is taken, and none again throws NoSuchElementException.
                try (Stream<Path> files = Files.list(extractedDirectory)) {
                    extractedMmdbFile = files
                            .filter(f -> f.getFileName().toString().endsWith(".mmdb"))
                            .findFirst().orElseThrow();
                }

                // move the MMDB file to the cache dir
                Path mmdbDestination = CACHE_DIR_PATH.resolve(extractedMmdbFile.getFileName());
                // REPLACE_EXISTING overwrites an older cached copy of the same name; the move may
                // copy and delete when the temp and cache directories are on different file
                // stores.
                Files.move(extractedMmdbFile, mmdbDestination, StandardCopyOption.REPLACE_EXISTING);
                LOGGER.debugWithFormat("Moved %s to %s", extractedMmdbFile, mmdbDestination);

                // the archive and the rest of what it held are no longer needed
                try (Stream<Path> files = Files.walk(tempDownloadDir)) {
                    // Reverse order puts children before their parents, so each directory is empty
                    // when its turn comes; File.delete returns false instead of throwing, so
                    // leftovers do not fail the node.
                    files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
                }

                // update the cache manifest
                properties.setProperty(dbInfo.label, downloadedFileName);
                // Rewrites the whole manifest, keeping the entries for other labels that were
                // loaded above.
                try (OutputStream manifest = Files.newOutputStream(CACHE_MANIFEST_PATH)) {
                    properties.store(manifest, CACHE_MANIFEST_COMMENT);
                }

                mmdbFile = mmdbDestination;
            }
            LOGGER.debugWithFormat("Using %s", mmdbFile.toString());

            // The port object carries only the path string; the file itself stays in the shared
            // cache directory.
            return new PortObject[]{new GeoIP2ConnectorPortObject(new GeoIP2DBConnectorPortObjectSpec(mmdbFile.toString()))};
        }
    }

    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        nodeSettings.validateSettings();
        // A null entry leaves the output spec unknown until execute builds the port object.
        return new PortObjectSpec[1];
    }

    @Override
    protected void loadInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {
        // Loads into a throwaway settings object so the current settings stay untouched.
        final GeoIP2DBDownloaderNodeSettings temp = new GeoIP2DBDownloaderNodeSettings();
        temp.loadSettingsFrom(settings);
        try {
            temp.validateSettings();
        } catch (InvalidSettingsException e) {
            // A failure becomes a warning rather than a rejection, so incomplete credentials can
            // still be applied and are caught again in configure and execute.
            setWarningMessage(e.getMessage());
        }
    }

    @Override
    protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
    }

    /**
     * Returns the archive name the server would serve now without fetching the body; redirects are
     * not followed, so the name comes from the first response's Content-Disposition, and a missing
     * header throws IOException.
     */
    private static String headRequestExtractFilename(URI fileURL, String username, String password) throws IOException, InterruptedException {
        final HttpClient client = HttpClient.newBuilder()
                .followRedirects(HttpClient.Redirect.NEVER)
                .build();

        final HttpRequest request = HttpRequest.newBuilder()
                .uri(fileURL)
                .header("Authorization", "Basic " + basicAuth(username, password))
                .method("HEAD", HttpRequest.BodyPublishers.noBody())
                .build();

        final HttpResponse<Void> response = client.send(request, HttpResponse.BodyHandlers.discarding());

        return extractFileNameFromContentDisposition(response);
    }

    /**
     * Builds the Basic credential value: username "1234" and password "abc" become the Base64 of
     * "1234:abc", with getBytes using the platform default charset.
     */
    private static String basicAuth(String username, String password) {
        String auth = username + ":" + password;
        return Base64.getEncoder().encodeToString(auth.getBytes());
    }

    private static String extractFileNameFromContentDisposition(HttpResponse<?> response) throws IOException {
        final String contentDisposition = response.headers()
                .firstValue("Content-Disposition")
                .orElseThrow(() -> new IOException("Expected Content-Disposition header"));
        // Takes everything after the first '=': "attachment; filename=GeoLite2-City_X.tar.gz"
        // yields "GeoLite2-City_X.tar.gz", quotes around the name are kept, and with no '='
        // indexOf gives -1 so the whole header is returned.
        return contentDisposition.substring(contentDisposition.indexOf("=") + 1);
    }

    /**
     * Downloads a file from the given URL into the destination directory.
     *
     * @param fileURL         The URL of the file to download.
     * @param destinationPath The directory where the file should be saved.
     * @return the file name taken from the Content-Disposition header.
     * @throws IOException          if the download fails.
     * @throws InterruptedException if the operation is interrupted.
     */
    private static String downloadFile(URI fileURL, Path destinationPath, String username, String password, ProgressCallback callback) throws IOException, InterruptedException {
        // Redirects are handled by hand below rather than by the client.
        final HttpClient client = HttpClient.newBuilder()
                .followRedirects(HttpClient.Redirect.NEVER)
                .build();

        final HttpRequest request = HttpRequest.newBuilder()
                .uri(fileURL)
                .header("Authorization", "Basic " + basicAuth(username, password))
                .GET()
                .build();

        HttpResponse<InputStream> response = client.send(request, HttpResponse.BodyHandlers.ofInputStream());

        // Only a 302 is followed, and only once; the second request goes to the Location URI
        // without the Authorization header, and any other status falls through to the checks
        // below.
        if (response.statusCode() == 302) {
            Optional<String> locationHeader = response.headers().firstValue("Location");
            if (locationHeader.isEmpty()) {
                throw new IOException("Redirected, but no Location header found.");
            }
            URI redirectUri = URI.create(locationHeader.get());
            HttpRequest redirectedRequest = HttpRequest.newBuilder()
                    .uri(redirectUri)
                    .GET()
                    .build();

            response = client.send(redirectedRequest, HttpResponse.BodyHandlers.ofInputStream());
        }

        // Any non-200 status, including a second redirect, becomes an IOException carrying the
        // response body.
        if (response.statusCode() == 200) {
            final String filename = extractFileNameFromContentDisposition(response);
            // -1 when the header is absent, and that value is passed to the callback as the total.
            long contentLength = response.headers().firstValueAsLong("Content-Length").orElse(-1);

            final Path baseDir = destinationPath.normalize();
            final Path targetFile = baseDir.resolve(filename).normalize();
            // The server-chosen name must resolve strictly inside destinationPath: "../x.tar.gz"
            // normalizes outside and an empty name equals baseDir, so both are rejected and the
            // unread body is closed.
            if (!targetFile.startsWith(baseDir) || targetFile.equals(baseDir)) {
                response.body().close();
                throw new IOException("Invalid file name in Content-Disposition header: " + filename);
            }

            try (InputStream inputStream = response.body();
                 OutputStream outputStream = Files.newOutputStream(targetFile)) {
                // Copies in 8 KiB chunks and reports the running byte count after each write.
                byte[] buffer = new byte[8192];
                int bytesRead;
                long totalBytesRead = 0;
                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, bytesRead);
                    totalBytesRead += bytesRead;
                    callback.onProgress(totalBytesRead, contentLength);
                }
                return filename;
            }
        } else {
            String errorBody = new String(response.body().readAllBytes(), StandardCharsets.UTF_8);
            throw new IOException("HTTP error code: " + response.statusCode() + "\nError body:\n" + errorBody);
        }
    }

    /**
     * Writes every tar entry under outputDir, reporting bytes written against the uncompressed
     * total from calculateTotalSize, which reads the whole archive once beforehand.
     */
    private static void extractTarGz(Path tarGzFile, Path outputDir, ProgressCallback callback) throws IOException {
        long totalSize = calculateTotalSize(tarGzFile);

        try (TarArchiveInputStream tarIn = new TarArchiveInputStream(
                new GZIPInputStream(
                        Files.newInputStream(tarGzFile)))) {
            TarArchiveEntry entry;
            long bytesExtracted = 0;

            while ((entry = tarIn.getNextEntry()) != null) {
                // An entry such as "../x" normalizes outside outputDir and is rejected before
                // anything is written for it; entries extracted before it stay on disk.
                Path entryPath = outputDir.resolve(entry.getName()).normalize();

                // Prevent zip-slip attacks
                if (!entryPath.startsWith(outputDir)) {
                    throw new IOException("Blocked potential zip-slip attack: " + entry.getName());
                }

                if (entry.isDirectory()) {
                    Files.createDirectories(entryPath);
                } else {
                    // Parents are created for file entries as well, so a file listed without a
                    // preceding directory entry still has somewhere to go.
                    Files.createDirectories(entryPath.getParent());

                    try (OutputStream out = Files.newOutputStream(entryPath)) {
                        byte[] buffer = new byte[8192];
                        int bytesRead;
                        // TarArchiveInputStream.read returns -1 at the end of the current entry,
                        // so this loop copies exactly one file.
                        while ((bytesRead = tarIn.read(buffer)) != -1) {
                            out.write(buffer, 0, bytesRead);
                            bytesExtracted += bytesRead;
                            callback.onProgress(bytesExtracted, totalSize);
                        }
                    }
                }
            }
        }
    }

    /**
     * Sums the header sizes of all entries; the total only scales extraction progress and costs
     * one full decompression pass.
     */
    private static long calculateTotalSize(Path tarGzFile) throws IOException {
        long totalSize = 0;
        try (TarArchiveInputStream tarIn = new TarArchiveInputStream(
                new GZIPInputStream(
                        Files.newInputStream(tarGzFile)))) {
            TarArchiveEntry entry;
            while ((entry = tarIn.getNextEntry()) != null) {
                totalSize += entry.getSize();
            }
        }
        return totalSize;
    }

    /**
     * Receives cumulative bytes done and the expected total, which the callers turn into a
     * progress fraction.
     */
    interface ProgressCallback {
        void onProgress(long bytesDone, long bytesTotal);
    }

}
