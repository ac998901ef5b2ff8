package com.velrovo.naga.core;

import android.content.Context;

import com.velrovo.naga.core.util.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;

/**
 * Requests the SDK config and returns its "payload" object as a JSON string.
 */
public class ConfigFetcher implements Callable<String> {

    public Context context;

    public ConfigFetcher(Context context) {
        this.context = context;
    }

    @Override
    public String call() {
        try {
            // Query string from the common parameters, skipping null values.
            StringBuilder query = new StringBuilder();
            for (Map.Entry<String, String> entry : CommonParams.buildParams(context).entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                // Empty strings are not skipped here and are sent as "key=".
                if (value == null) {
                    continue;
                }
                query.append(key);
                query.append('=');
                // The one-argument encode uses the platform default charset.
                query.append(URLEncoder.encode(value));
                query.append('&');
            }
            // Drops the trailing '&'. An empty map gives a URL ending in "?".
            if (query.length() > 0) {
                query.deleteCharAt(query.length() - 1);
            }
            URL url = new URL(
                "https://api.ad-service.example/sdk/config?" + query.toString());
            Charset charset = Charset.defaultCharset();
            String response = null;
            InputStream in = null;
            try {
                in = url.openStream();
                response = Utils.readString(in, charset);
            } finally {
                Utils.closeQuietly(in);
            }
            JSONObject jsonObject = new JSONObject(response);
            int code = jsonObject.getInt("code");
            String msg = jsonObject.optString("msg");
            // A non-zero code becomes an IOException with text like "3: msg". A missing "code" or
            // "payload" throws JSONException instead.
            if (code != 0) {
                throw new IOException(code + ": " + msg);
            } else {
                return jsonObject.getJSONObject("payload").toString();
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
