package app.http;

/**
 * Carries a byte array and the name used as the file name of its multipart part.
 */
public class NamedBytes {
    public String name;

    public byte[] bytes;

    public byte[] getBytes() {
        return bytes;
    }

    public String getName() {
        return name;
    }

}
