/*
 * Spring AOP aspect that times methods annotated with WebApiStatistics using TimeStatisticsTools2.
 * The stat name comes from the annotation, or else from the request URI when the first argument is
 * an HttpServletRequest. Slashes in the name become dashes. Each call reads a config switch for
 * that api, falling back to a global switch. Exceptions from the method propagate unchanged.
 */
package common.web.tools.webapi.processor;

import com.google.common.base.Strings;

import common.base.tools.statistics.TimeStatisticsTools2;
import common.config.tools.config.ConfigTools3;
import common.web.tools.webapi.annotation.WebApiStatistics;

import javax.servlet.http.HttpServletRequest;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Aspect
@Service
public class WebApiStatisticsProcessor {
    private static final Logger logger = LoggerFactory.getLogger(WebApiStatisticsProcessor.class);
    private static final String API_STATISTICS_SWITCH_KEY = "api.statistics";

    @Pointcut("@annotation(common.web.tools.webapi.annotation.WebApiStatistics)")
    public void webApiStatisticsCall() {
    }

    @Around("common.web.tools.webapi.processor.WebApiStatisticsProcessor.webApiStatisticsCall()&&@annotation(was)")
    public Object apiInvoke(ProceedingJoinPoint pjp, WebApiStatistics was) throws Throwable {

        String apiName = getApiName(pjp, was);

        // The switch is read once per call, so the start and stop below are guarded by the same
        // value even if the config changes during the call.
        boolean isStatistics = getStatisticsSwitch(apiName);

        if (isStatistics) {
            TimeStatisticsTools2.startTimer(apiName);
        }

        Object retVal = pjp.proceed();

        if (isStatistics) {
            TimeStatisticsTools2.stopTimer(apiName);
        }

        return retVal;
    }


    private String getApiName(ProceedingJoinPoint pjp, WebApiStatistics was) {
        String apiName = was.apiName();

        // A non-empty name on the annotation takes precedence; only an empty one falls back to the
        // request URI.
        if (Strings.isNullOrEmpty(apiName)) {
            apiName = getApiNameFromRequest(pjp);
        }

        if (!Strings.isNullOrEmpty(apiName)) {
            // An annotation name keeps any leading slash, so "/a/b" becomes "-a-b", whereas a
            // request URI has it stripped first.
            return apiName.replace("/", "-");
        }

        return "";
    }


    /**
     * Get switch to enable statistics of certain api.
     * Falls back to the global switch, which defaults to enabled.
     */
    private boolean getStatisticsSwitch(String apiName) {

        // An empty name, for example when no request argument is present, always disables
        // statistics.
        if (Strings.isNullOrEmpty(apiName)) {
            return false;
        }

        String key = String.format("%s.%s", API_STATISTICS_SWITCH_KEY, apiName);

        // For api "user-info" the key is "api.statistics.user-info". If that key is unset, the
        // value of "api.statistics" is used, and if that key is also unset, statistics are
        // enabled.
        return ConfigTools3.getBoolean(key, ConfigTools3.getBoolean(API_STATISTICS_SWITCH_KEY, true));
    }

    private String getApiNameFromRequest(ProceedingJoinPoint pjp) {
        Object[] args = pjp.getArgs();

        if (args.length == 0) {
            return "";
        }

        Object argFirst = args[0];

        // If the first argument is anything other than a request, the name is empty, which
        // disables statistics for the call.
        if (argFirst instanceof HttpServletRequest) {
            String requestURI = ((HttpServletRequest) argFirst).getRequestURI();

            if (!Strings.isNullOrEmpty(requestURI)) {
                if (requestURI.startsWith("/")) {
                    // Stripping the leading slash turns "/order/list" into "order-list" rather
                    // than "-order-list".
                    requestURI = requestURI.substring(1);
                }

                return requestURI.replace("/", "-");
            }
        }

        return "";
    }
}
