/*
 * Sends a JSON body by HTTP POST and returns the status code, or the code together with the
 * response body, trying up to maxAttempts times. Timeouts, refused connections and other I/O
 * errors are retried, while an unknown host fails at once. Non-2xx codes are returned rather than
 * thrown, so callers decide what a status means.
 */
package com.pelrivio.tracking.sdk;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class HttpClient {
    private static final int CONNECT_TIMEOUT = 30000;
    private static final int READ_TIMEOUT = 30000;
    /**
     * Total attempts including the first; with 2, a retryable error is retried once.
     */
    static final int maxAttempts = 2;

    /**
     * Posts without extra headers and keeps only the status code.
     */
    public static int postJson(String urlString, String event) throws IOException {
        return postJsonWithHeaders(urlString, null, event);
    }

    public static int postJsonWithHeaders(String urlString, Map<String, String> headers, String event) throws IOException {
        return postJsonForResponse(urlString, headers, event).code;
    }

    /**
     * Each attempt opens a fresh connection and disconnects it in finally, whether the attempt
     * returned or threw.
     */
    public static HttpResponse postJsonForResponse(String urlString, Map<String, String> headers, String event) throws IOException {
        IOException lastException = null;
        for (int attempt = 1; attempt <= maxAttempts; attempt++) {
            HttpURLConnection conn = null;
            try {
                URL url = new URL(urlString);
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                // Headers are applied after Content-Type, so an entry with that name replaces it.
                if (headers != null) {
                    for (Map.Entry<String, String> entry : headers.entrySet()) {
                        conn.setRequestProperty(entry.getKey(), entry.getValue());
                    }
                }
                conn.setDoOutput(true);
                // Each attempt may wait up to 30 s to connect and 30 s for each read.
                conn.setConnectTimeout(CONNECT_TIMEOUT);
                conn.setReadTimeout(READ_TIMEOUT);

                OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream(), StandardCharsets.UTF_8);
                writer.write(event);
                writer.flush();
                writer.close();

                // Returns on the first attempt that gets any status code, whatever its value.
                int responseCode = conn.getResponseCode();
                String responseBody = readResponseBody(conn, responseCode);
                TrackingSDK.log("HttpClient: POST attempt " + attempt + " to " + urlString + " => " + responseCode);
                return new HttpResponse(responseCode, responseBody);

            } catch (SocketTimeoutException e) {
                // Timeout errors: retry
                lastException = e;
                TrackingSDK.warn("HttpClient attempt " + attempt + " timeout: " + e.getMessage());
                // On the last attempt the timeout is wrapped in an IOException naming the attempt
                // count; earlier attempts go round the loop again.
                if (attempt == maxAttempts) {
                    throw new IOException("Network timeout after " + maxAttempts + " attempts", e);
                }
            } catch (UnknownHostException e) {
                // DNS errors: fail fast
                TrackingSDK.warn("HttpClient attempt " + attempt + " unknown host: " + e.getMessage());
                throw new IOException("Unknown host: " + urlString, e);
            } catch (ConnectException e) {
                // Connection errors: retry
                lastException = e;
                TrackingSDK.warn("HttpClient attempt " + attempt + " connection failed: " + e.getMessage());
                if (attempt == maxAttempts) {
                    throw new IOException("Connection failed after " + maxAttempts + " attempts", e);
                }
            } catch (IOException e) {
                // Other IO errors: retry
                lastException = e;
                // Only IOExceptions other than the three subclasses caught above reach here,
                // because those subclasses must be caught first to get their own handling; the
                // last such error is rethrown unwrapped.
                TrackingSDK.warn("HttpClient attempt " + attempt + " failed: " + e.getMessage());
                if (attempt == maxAttempts) {
                    throw e;
                }
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
        throw lastException;
    }

    /**
     * Codes of 400 and above are read from the error stream and all others from the input stream;
     * a null stream gives an empty string. Lines are joined without their line breaks, so the
     * two-line body "a\nb" becomes "ab".
     */
    private static String readResponseBody(HttpURLConnection conn, int responseCode) throws IOException {
        InputStream stream = responseCode >= 400 ? conn.getErrorStream() : conn.getInputStream();
        if (stream == null) {
            return "";
        }

        StringBuilder response = new StringBuilder();
        try (BufferedReader br = new BufferedReader(
                new InputStreamReader(stream, StandardCharsets.UTF_8))) {
            String line;
            while ((line = br.readLine()) != null) {
                response.append(line);
            }
        }
        return response.toString();
    }

    /**
     * Holds the status code and the body exactly as readResponseBody built it.
     */
    public static final class HttpResponse {
        public final int code;
        public final String body;

        HttpResponse(int code, String body) {
            this.code = code;
            this.body = body;
        }
    }
}
