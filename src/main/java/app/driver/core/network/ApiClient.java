package app.driver.core.network;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * The one Retrofit client, with String bodies. The server's address is the "base.url" setting in
 * api.properties. Replies are handed back on the main thread, as Retrofit does by itself on a
 * device.
 */
public class ApiClient {
    private static Retrofit retrofit;

    public static synchronized Retrofit getClient() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl())
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command))
                    .build();
        }
        return retrofit;
    }

    private static String baseUrl() {
        Properties settings = new Properties();
        try (InputStream in = ApiClient.class.getResourceAsStream("/api.properties")) {
            settings.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("api.properties can't be read", e);
        }
        return settings.getProperty("base.url");
    }
}
