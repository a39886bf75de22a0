package ads.manager;

import ads.core.AdContext;
import ads.core.AdRequest2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The running requests of one key: a loader's source, or a whole network whose loaders count
 * their loads together. One manager per key.
 */
public class AdRequestManager {
    private static final Map<String, AdRequestManager> managers = new HashMap<>();

    private final List<AdRequest2> requests = new CopyOnWriteArrayList<>();

    public static synchronized AdRequestManager create(AdContext context, String key, String params) {
        AdRequestManager manager = managers.get(key);
        if (manager == null) {
            manager = new AdRequestManager();
            managers.put(key, manager);
        }
        return manager;
    }

    public void add(AdRequest2 request) {
        requests.add(request);
    }

    public void remove(AdRequest2 request) {
        requests.remove(request);
    }

    public int getRunningCount() {
        return requests.size();
    }
}
