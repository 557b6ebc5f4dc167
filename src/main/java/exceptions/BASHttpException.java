package exceptions;

/**
 * An error the server reported: the status code and its message.
 */
public class BASHttpException extends Exception {
    public final int code;

    public BASHttpException(int code, String message) {
        super(message);
        this.code = code;
    }
}
