/*
 * Sends one HTTP request per Execute call on the calling thread, so it must run off the main
 * thread, as the AsyncTask in ShowFullImageSave does. Headers and params are kept in the order
 * added. Execute applies the headers, writes the params as a flat JSON body for POST and PUT, then
 * reads the normal or the error stream in full into response. A client can be executed again, and
 * each run overwrites response.
 */
package com.jalvetra.stream.car.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * A blocking HTTP client for the HR service. GET sends the URL as it is; POST and PUT send the
 * params as a JSON object whose values are written as given (callers escape their own quotes).
 * getResponse() is the body as received, or null when the call failed.
 */
public class RESTClient {

    public enum RequestMethod { GET, POST, PUT }

    private final String url;
    private final List<String[]> headers = new ArrayList<>();
    private final List<String[]> params = new ArrayList<>();
    private String response;

    public RESTClient(String url) {
        this.url = url;
    }

    public void AddHeader(String name, String value) {
        headers.add(new String[]{name, value});
    }

    public void AddParam(String name, String value) {
        params.add(new String[]{name, value});
    }

    public String getResponse() {
        return response;
    }

    public void Execute(RequestMethod method) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Waits up to 30 seconds to connect and 60 seconds between reads; a timeout throws out
            // of Execute.
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(60000);
            connection.setRequestMethod(method.name());
            for (String[] header : headers) {
                connection.setRequestProperty(header[0], header[1]);
            }
            // GET sends no body, so any params are ignored.
            if (method != RequestMethod.GET) {
                StringBuilder body = new StringBuilder("{");
                for (String[] param : params) {
                    // A comma goes before every pair but the first: ("Value","abc") and ("x","1")
                    // give {"Value":"abc","x":"1"}, and no params give {}.
                    if (body.length() > 1) body.append(',');
                    body.append('"').append(param[0]).append("\":\"").append(param[1]).append('"');
                }
                body.append('}');
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                out.close();
            }
            int responseCode = connection.getResponseCode();
            // Status 400 and above is read from the error stream, so the service's error body
            // still reaches getResponse instead of throwing here.
            InputStream in = responseCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // getErrorStream can be null when there is no body, and response then becomes the
            // empty string.
            if (in != null) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
                in.close();
            }
            // Set only after a full read, so an exception anywhere above leaves the earlier
            // response, which is null on a fresh client.
            response = bytes.toString("UTF-8");
        } finally {
            // Runs on success and on failure, releasing the connection.
            connection.disconnect();
        }
    }
}
