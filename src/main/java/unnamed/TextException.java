/*
 * Exception carrying an optional message, passed on to BaseException.
 */
package unnamed;

public final class TextException extends BaseException {


    public TextException() {
    }

    public TextException(String e) {
        super(e);
    }

}
