/*
 * Fetches a URL and returns the whole response body as one UTF-8 string, with a ten-second limit
 * on connecting and on each read.
 */
package talnotia.com.kode4ulib;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class JsonUtils {

    /**
     * The body that the URL answers, read as UTF-8.
     */
    public static String getJSONString(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10 * 1000);
        connection.setReadTimeout(10 * 1000);
        // For an error status such as 404, getInputStream throws an IOException, so callers never
        // see an error body. The finally block disconnects on both paths.
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            // The bytes are gathered first and decoded once, so a multi-byte character split
            // across two reads still decodes whole.
            return out.toString(StandardCharsets.UTF_8.name());
        } finally {
            connection.disconnect();
        }
    }
}
