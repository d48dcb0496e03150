/*
 * Spring AOP aspect that wraps every method annotated with WebApiCall and expects the method's
 * first two arguments to be the servlet request and response. It derives an api name and path from
 * the request URI and counts the request. It rejects the call when the appVer parameter is below
 * the annotation's minVersion. Otherwise it times the method and, on success, sets a Cache-Control
 * header. Any failure other than ApiException is logged and replaced by a generic ApiException.
 */
package common.web.tools.webapi.processor;

import common.base.tools.exception.ApiException;
import common.base.tools.stat.StatTools;
import common.web.tools.http.HttpTools;
import common.web.tools.webapi.annotation.WebApiCall;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * Interceptor that records request statistics, checks the minimum app version
 * and sets cache headers for api calls.
 */
@Service
@Aspect
public class WebApiCallInterceptor {
    private final static Logger logger = LoggerFactory.getLogger(WebApiCallInterceptor.class);


    @Pointcut("@annotation(common.web.tools.webapi.annotation.WebApiCall)")
    public void webApiCall() {

    }

    @Around("common.web.tools.webapi.processor.WebApiCallInterceptor.webApiCall()&&@annotation(wac)")
    public Object apiRun(ProceedingJoinPoint pjp, WebApiCall wac) throws ServletException, IOException, ApiException {

        // the FIRST parameter and SECOND parameter of any api method should be request & response
        String apiName = getApiName(pjp);
        String apiPath = getApiPath(pjp);

        // The request is counted before the version check, so calls rejected for their version
        // still show up in the request count.
        StatTools.addReq(apiName);


        HttpServletRequest request = getRequest(pjp);
        HttpServletResponse response = getResponse(pjp);

        String ip = HttpTools.getRemoteHost(request);

        // A minVersion of zero or less turns the check off; with minVersion 5, a missing appVer or
        // appVer 4 throws, while appVer 5 passes.
        if (wac.minVersion() > 0) {
            Long appVer = HttpTools.getLongParameter(request, "appVer");

            if (appVer == null || appVer < wac.minVersion()) {
                // throw unsupported-version to exception handler
                throw new ApiException(-999, -999, apiPath, "Unsupported version");
            }
        }

        try {

            // execution time recording..
            StatTools.startTimer(apiName);


            Object retVal = pjp.proceed();

            // This line is reached only when proceed returns normally; if the method throws, the
            // timer is not stopped for that call.
            StatTools.stopTimer(apiName);


            // For example, cacheControl 60 sends "max-age=60"; zero or negative sends no header.
            if (wac.cacheControl() > 0) {
                response.setHeader("Cache-Control", "max-age=" + wac.cacheControl());
            }

            return retVal;
        } catch (ApiException e) {
            // An ApiException is rethrown unchanged so its own codes reach the exception handler;
            // any other throwable is logged and wrapped.
            throw e;
        } catch (Throwable throwable) {
            logger.error("API:[{}] Exception:[{}]", apiPath, throwable.toString(), throwable);

            throw new ApiException(-999, -999, "Internal error");
        }
    }

    public HttpServletRequest getRequest(JoinPoint jp) {
        // These casts and index reads run before the try block, so a method without request and
        // response as its first two arguments fails here, and that failure is not wrapped.
        return (HttpServletRequest) jp.getArgs()[0];
    }

    public HttpServletResponse getResponse(JoinPoint jp) {
        return (HttpServletResponse) jp.getArgs()[1];
    }


    public String getApiName(JoinPoint jp) {
        String apiName = getRequest(jp).getRequestURI();
        // Drops the first character, assumed to be the leading slash, and turns the remaining
        // slashes into dashes, so "/user/info" becomes "user-info".
        apiName = apiName.substring(1).replace("/", "-");
        return apiName;
    }

    public String getApiPath(JoinPoint jp) {
        return getRequest(jp).getRequestURI();
    }
}
