/*
 * Checked exception carrying two integers, code and status, plus an optional api name; the shorter
 * constructor leaves api null.
 */
package common.base.tools.exception;

public class ApiException extends Exception {
    public final int code;
    public final int status;
    public final String api;

    public ApiException(int code, int status, String api, String message) {
        super(message);
        this.code = code;
        this.status = status;
        this.api = api;
    }

    public ApiException(int code, int status, String message) {
        this(code, status, null, message);
    }
}
