package app.timekeeper.core.stats;

import java.util.Map;

/**
 * App-standby statistics: per day, how often each standby bucket was seen when a chime fired. The
 * chime receiver stores them under the preference "appstandby_statics" as
 * {"yyyy-MM-dd": {"bucket": count}}; the diagnostics page reads them back.
 */
public class StandbyStatistics {
    public static volatile StandbyStatistics instance;

    /**
     * The bucket seen most often in one day's counts, or -1 when there are none.
     */
    public int dominantBucket(Map<String, Integer> counts) {
        int bucket = -1;
        int most = 0;
        for (Map.Entry<String, Integer> entry : counts.entrySet()) {
            if (entry.getValue() != null && entry.getValue() > most) {
                most = entry.getValue();
                bucket = Integer.parseInt(entry.getKey());
            }
        }
        return bucket;
    }
}
