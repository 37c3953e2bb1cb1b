/*
 * Reports CEF errors through CDPPException, passing a message key, optional arguments or a cause
 * to its constructors.
 */
package outils.exceptions;

import common.exceptions.CDPPException;

public class CEFException extends CDPPException {

    private static final long serialVersionUID = -413419445146227715L;

    /**
     * Both this constructor and the cause-only one fall back to the key error.CEF.generale.
     */
    public CEFException() {
        super("error.CEF.generale");

    }

    public CEFException(String key) {
        super(key);
    }

    public CEFException(String text, Object... object) {
        super(text, object);
    }

    public CEFException(Exception e) {
        super(e, "error.CEF.generale");
    }

    public CEFException(final Exception e, final String text) {
        super(e, text);
    }

    public CEFException(final Exception e, final String text, final Object... object) {
        super(e, text, object);
    }

}
