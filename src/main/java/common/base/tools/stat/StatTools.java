/*
 * Counts requests per API name in a process-wide map and logs each new count, while the timer
 * calls pass straight to TimeStatisticsTools2, so stopTimer must run on the thread that called
 * startTimer.
 */
package common.base.tools.stat;

import common.base.tools.statistics.TimeStatisticsTools2;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StatTools {
    private static final Logger logger = LoggerFactory.getLogger(StatTools.class);
    private static final Map<String, Long> requests = new ConcurrentHashMap<>();

    public static void addReq(String apiName) {
        // merge returns the updated count atomically: the third call for a name logs requests:[3].
        logger.info("API:[{}] requests:[{}]", apiName, requests.merge(apiName, 1L, Long::sum));
    }

    public static void startTimer(String apiName) {
        TimeStatisticsTools2.startTimer(apiName);
    }

    public static void stopTimer(String apiName) {
        TimeStatisticsTools2.stopTimer(apiName);
    }
}
