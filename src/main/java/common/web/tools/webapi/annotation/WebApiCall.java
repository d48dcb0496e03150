package common.web.tools.webapi.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * RUNTIME retention keeps these values visible to reflection while the program runs.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface WebApiCall {
    /** Lowest {@code appVer} request parameter accepted; 0 means no check. */
    long minVersion() default 0;

    /** {@code Cache-Control: max-age} in seconds; 0 means no header. */
    int cacheControl() default 0;
}
