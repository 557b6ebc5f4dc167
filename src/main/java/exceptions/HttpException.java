package exceptions;

/**
 * An HTTP failure whose body could not be read as the server's error: the status code and the
 * status message.
 */
public class HttpException extends Exception {
    public final int code;

    public HttpException(int code, String message) {
        super(message);
        this.code = code;
    }
}
