/*
 * Serves the text at one URL through a single cache file. get returns the saved copy while its
 * stored expiry still lies ahead; otherwise it downloads, and when the download fails it falls
 * back to the saved copy if there is one. A download is saved only when the validator accepts it
 * and it fits within maxSizeKb, with an expiry of the download time plus the response's
 * Cache-Control max-age. Every Response says whether its content passed the validator, and only a
 * downloaded one carries headers.
 */
package com.cyleno.mediation;

import com.cyleno.common.android.FileUtil;
import com.cyleno.common.android.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Downloads a text from a url and keeps the last good copy in a file of cacheDirectory, named by a
 * hash of the url. The file holds the expiry time (epoch ms) on its first line, then the content.
 */
public class MediationInstructionsCache {
    private static final String TAG = MediationInstructionsCache.class.getSimpleName();
    /**
     * Finds the digits of a max-age directive anywhere in the header, in any case and with spaces
     * around the equals sign allowed, so "public, Max-Age = 300" gives 300.
     */
    private static final Pattern MAX_AGE = Pattern.compile("max-age\\s*=\\s*(\\d+)", Pattern.CASE_INSENSITIVE);

    public interface ContentValidator {
        boolean isValid(String content);
    }

    public static class Response {
        /** null when the content came from the saved copy. */
        private final Map<String, List<String>> headers;
        private final String content;
        private final boolean passedValidation;

        Response(Map<String, List<String>> headers, String content, boolean passedValidation) {
            this.headers = headers;
            this.content = content;
            this.passedValidation = passedValidation;
        }

        public boolean hasHeaders() {
            return headers != null;
        }

        /** Case-insensitive, since HttpURLConnection keeps the server's spelling of header names. */
        public List<String> getHeader(String name) {
            // A copy read from the saved file has no headers, so every lookup on it is null.
            if (headers == null) {
                return null;
            }
            for (Map.Entry<String, List<String>> header : headers.entrySet()) {
                if (name.equalsIgnoreCase(header.getKey())) {
                    return header.getValue();
                }
            }
            return null;
        }

        public String getContent() {
            return content;
        }

        public boolean isPassedValidation() {
            return passedValidation;
        }
    }

    private final String url;
    private final File cacheDirectory;
    private final File cacheFile;
    private final int maxSizeKb;
    private final ContentValidator validator;

    public MediationInstructionsCache(String url, String cacheDirectory, int maxSizeKb, ContentValidator validator) {
        this.url = url;
        this.cacheDirectory = new File(cacheDirectory);
        // The hex digest always gives a 64-character name, whatever characters the URL holds.
        this.cacheFile = new File(FileUtil.appendPath(cacheDirectory, sha256Hex(url)));
        this.maxSizeKb = maxSizeKb;
        this.validator = validator;
    }

    public Response get() throws IOException {
        long now = System.currentTimeMillis();
        // Read once up front so the same copy can serve as the fresh answer or as the fallback.
        String saved = cacheFile.exists() ? readFile(cacheFile) : null;
        // An expiry equal to now counts as stale, so a copy saved with max-age 0 is never served
        // as fresh, only as a fallback after a failed download.
        if (saved != null && savedExpiry(saved) > now) {
            Log.d("Using fresh cached copy of " + url);
            return fromSaved(saved);
        }

        try {
            return download(now);
        } catch (IOException e) {
            // With no saved copy the download error reaches the caller unchanged.
            if (saved == null) {
                throw e;
            }
            Log.w("Download failed, using cached copy of " + url + ": " + e);
            return fromSaved(saved);
        }
    }

    public void clearCache() {
        // A missing file counts as cleared and only a failed delete is logged; the next get then
        // has to download.
        if (cacheFile.exists() && !cacheFile.delete()) {
            Log.w("Could not delete " + cacheFile);
        }
    }

    private Response download(long now) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            int status = connection.getResponseCode();
            // HTTP errors become an IOException, so in get they take the same fallback path as
            // network failures.
            if (status < 200 || status >= 300) {
                throw new IOException("HTTP " + status + " for " + url);
            }
            byte[] bytes = readAll(connection.getInputStream());
            String content = new String(bytes, StandardCharsets.UTF_8);
            boolean valid = validator.isValid(content);
            // With maxSizeKb 64, bodies of up to 65536 bytes are saved; an invalid or larger body
            // is still returned but not saved, which leaves any older saved copy in place.
            if (valid && bytes.length <= maxSizeKb * 1024) {
                // At max-age=300 the expiry is now plus 300000 ms; without a max-age it is now, so
                // the copy is stale at once.
                save(now + maxAgeMs(connection.getHeaderField("Cache-Control")), content);
            }
            return new Response(connection.getHeaderFields(), content, valid);
        } finally {
            connection.disconnect();
        }
    }

    private Response fromSaved(String saved) {
        // Everything after the first newline is content, so newlines inside the content are kept.
        String content = saved.substring(saved.indexOf('\n') + 1);
        // The validator runs again on every read of the saved copy.
        return new Response(null, content, validator.isValid(content));
    }

    private static long savedExpiry(String saved) {
        return Long.parseLong(saved.substring(0, saved.indexOf('\n')));
    }

    /** 0 (stale at once) when there is no max-age. */
    private static long maxAgeMs(String cacheControl) {
        if (cacheControl == null) {
            return 0;
        }
        Matcher matcher = MAX_AGE.matcher(cacheControl);
        // max-age is given in seconds, so 300 becomes 300000 ms.
        return matcher.find() ? Long.parseLong(matcher.group(1)) * 1000 : 0;
    }

    private void save(long expiry, String content) throws IOException {
        // Creates the directory on the first save; when it already exists this changes nothing.
        cacheDirectory.mkdirs();
        // The whole file is rewritten on each save.
        try (OutputStream out = new FileOutputStream(cacheFile)) {
            out.write((expiry + "\n" + content).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String readFile(File file) throws IOException {
        return new String(readAll(new FileInputStream(file)), StandardCharsets.UTF_8);
    }

    /** Reads the stream to its end and closes it. */
    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
            return bytes.toByteArray();
        } finally {
            // Closing in finally frees the stream on read errors too, so readFile needs no close
            // of its own.
            in.close();
        }
    }

    private static String sha256Hex(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                // Each byte becomes two lower-case hex digits, so 10 gives 0a and -1 gives ff.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
