/*
 * Times named sections per thread and keeps shared call counts and total microseconds for each
 * name. startTimer records a start in a thread-local map, and stopTimer on the same thread removes
 * it, adds the elapsed time to the shared totals and logs it with the running average.
 */
package common.base.tools.statistics;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TimeStatisticsTools2 {
    private static final Logger logger = LoggerFactory.getLogger(TimeStatisticsTools2.class);
    private static final ThreadLocal<Map<String, Long>> starts = ThreadLocal.withInitial(HashMap::new);
    // name -> {calls, total microseconds}
    private static final Map<String, long[]> totals = new ConcurrentHashMap<>();

    public static void startTimer(String name) {
        starts.get().put(name, System.nanoTime());
    }

    public static void stopTimer(String name) {
        // Removing the start means a second stopTimer without a new startTimer returns early.
        Long start = starts.get().remove(name);

        if (start == null) {
            return;
        }

        long micros = (System.nanoTime() - start) / 1000;
        // The totals add element-wise: {2, 300} plus {1, 150} gives {3, 450}, so the log shows avg
        // 150us.
        long[] total = totals.merge(name, new long[] {1, micros}, (a, b) -> new long[] {a[0] + b[0], a[1] + b[1]});

        logger.info("API:[{}] time:[{}us] avg:[{}us] calls:[{}]", name, micros, total[1] / total[0], total[0]);
    }
}
