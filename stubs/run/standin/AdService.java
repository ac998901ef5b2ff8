// Stand-in for the ad service behind api.ad-service.example (it is not rebuilt here): /sdk/config
// answers from config.json in the input folder, /adx/sspstat logs each report (type and body) and
// keeps it for tests, /files/ serves the plugin file that the config names.
package standin;

import java.io.File;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class AdService extends StandInServer {
    private static AdService sInstance;
    /** "type body", one per report. */
    public final BlockingQueue<String> reports = new LinkedBlockingQueue<>();

    private AdService(File dir) throws Exception {
        super("127.0.0.1", dir);
        server.createContext("/sdk/config", exchange -> replyFile(exchange, "config.json"));
        server.createContext("/adx/sspstat", exchange -> {
            String report = exchange.getRequestURI().getQuery().replace("type=", "") + " "
                    + new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
            System.out.println("ad service stand-in: sspstat type=" + report);
            reports.add(report);
            reply(exchange, 200, "{}".getBytes("UTF-8"));
        });
    }

    /** Starts it once; a later call points it at another input folder. */
    public static synchronized AdService start(File dir) throws Exception {
        if (sInstance == null) {
            sInstance = new AdService(dir);
        }
        sInstance.dir = dir;
        return sInstance;
    }
}
