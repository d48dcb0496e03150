/*
 * Spring Boot application for the tests, whose controller methods carry WebApiCall or
 * WebApiStatistics; startup scans the common.web.tools.webapi.processor package as well as this
 * one.
 */
package example;

import common.base.tools.exception.ApiException;
import common.web.tools.webapi.annotation.WebApiCall;
import common.web.tools.webapi.annotation.WebApiStatistics;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

@SpringBootApplication(scanBasePackages = {"example", "common.web.tools.webapi.processor"})
public class ExampleApp {

    public static void main(String[] args) {
        SpringApplication.run(ExampleApp.class, args);
    }

    @RestController
    public static class Api {

        /**
         * Requires appVer of at least 2 and asks for a 60-second Cache-Control max-age, as the
         * tests check.
         */
        @WebApiCall(minVersion = 2, cacheControl = 60)
        @GetMapping("/hello")
        public String hello(HttpServletRequest request, HttpServletResponse response) throws ApiException {
            return "hello";
        }

        @WebApiCall
        @GetMapping("/square")
        public long square(HttpServletRequest request, HttpServletResponse response) throws ApiException {
            // A missing or non-numeric n makes parseLong throw NumberFormatException, which the
            // tests expect to surface as an Internal error; a negative n instead raises an
            // ApiException with code and status 400.
            long n = Long.parseLong(request.getParameter("n"));
            if (n < 0) {
                throw new ApiException(400, 400, "Negative n");
            }
            return n * n;
        }

        /**
         * Timed under the given apiName rather than the request path.
         */
        @WebApiStatistics(apiName = "stats/named")
        @GetMapping("/stats")
        public String stats(HttpServletRequest request, HttpServletResponse response) {
            return "timed";
        }

        /**
         * Left at the default apiName; the tests expect no log output mentioning this endpoint.
         */
        @WebApiStatistics
        @GetMapping("/quiet/ping")
        public String quiet(HttpServletRequest request, HttpServletResponse response) {
            return "untimed";
        }
    }
}
