// Stand-in for the game's API server behind api.idiomhero.example (it is not rebuilt here):
// /version/check answers from version.json in the input folder, /files/ serves the APK.
package standin;

import java.io.File;

public class GameApi extends StandInServer {
    private static GameApi sInstance;

    private GameApi(File dir) throws Exception {
        super("127.0.0.2", dir);
        server.createContext("/version/check", exchange -> replyFile(exchange, "version.json"));
    }

    /** Starts it once; a later call points it at another input folder. */
    public static synchronized GameApi start(File dir) throws Exception {
        if (sInstance == null) {
            sInstance = new GameApi(dir);
        }
        sInstance.dir = dir;
        return sInstance;
    }
}
