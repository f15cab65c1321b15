// Stand-in for the host platform (kd.bos), written from this project's calls only.
package kd.bos.exception;

/**
 * A business error whose message is shown to the user.
 */
public class KDBizException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public KDBizException(String message) {
        super(message);
    }
}
