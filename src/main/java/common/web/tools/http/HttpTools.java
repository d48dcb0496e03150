/*
 * Reads client details from servlet requests: the client host and optional numeric parameters.
 */
package common.web.tools.http;

import com.google.common.base.Strings;
import com.google.common.primitives.Longs;

import javax.servlet.http.HttpServletRequest;

public class HttpTools {

    /** The first entry of {@code X-Forwarded-For}, else the remote address. */
    public static String getRemoteHost(HttpServletRequest request) {
        String forwarded = request.getHeader("X-Forwarded-For");
        // A header of "a, b" gives "a".
        return Strings.isNullOrEmpty(forwarded) ? request.getRemoteAddr() : forwarded.split(",")[0].trim();
    }

    public static Long getLongParameter(HttpServletRequest request, String name) {
        String value = request.getParameter(name);
        // Longs.tryParse yields null for text that is not a valid long, so an absent parameter and
        // a bad one both give null.
        return value == null ? null : Longs.tryParse(value.trim());
    }
}
