package common.base.tools.exception;

public class ApiException extends Exception {

    public ApiException(int code, int status, String api, String message) {
        this(code, status, message);
    }

    public ApiException(int code, int status, String message) {
        super(message);
    }
}
