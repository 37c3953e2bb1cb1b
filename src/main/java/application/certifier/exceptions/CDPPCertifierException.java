package application.certifier.exceptions;

import common.exceptions.CDPPException;

/**
 * Exception generated during the process of the certifier.
 * 
 * 
 */
public class CDPPCertifierException extends CDPPException {

	/** Unique Id. */
	private static final long serialVersionUID = -4181203316287104109L;

	/**
	 * Generate a CDPPException with a generic message.
	 * 
	 */
	public CDPPCertifierException() {
		// Generic key, also used when wrapping another exception without a key of its own.
		super("error.CDPPCertifier");
	}

	/**
	 * Generate a CDPPException with a specific message.
	 * 
	 * @param message
	 *            Message of the exception
	 */
	public CDPPCertifierException(final String message) {
		super(message);
	}

	/**
	 * Generate a CDPPException with a specific message with some parameters.
	 * 
	 * @param message
	 *            Message of the exception
	 * @param arguments
	 *            parameters of the message
	 */
	public CDPPCertifierException(final String message, final Object... arguments) {
		// A call with just one String binds to the single-String constructor, because Java prefers
		// fixed-arity overloads to varargs. The same holds for (Exception, String).
		super(message, arguments);
	}

	/**
	 * Generate a CDPPException on the base of another exception.
	 * 
	 * @param e
	 *            Parent exception on which this exception is based.
	 */
	public CDPPCertifierException(final Exception e) {
		// The cause is kept; the message key is always the generic one.
		super(e, "error.CDPPCertifier");
	}

	/**
	 * Generate a CDPPException on the base of another exception with a specific
	 * message.
	 * 
	 * @param e
	 *            Parent exception on which this exception is based.
	 * @param message
	 *            Message of the exception
	 */
	public CDPPCertifierException(final Exception e, final String message) {
		super(e, message);
	}

	/**
	 * Generate a CDPPException on the base of another exception with a specific
	 * message with some parameters.
	 * 
	 * @param e
	 *            Parent exception on which this exception is based.
	 * @param message
	 *            Message of the exception
	 * @param arguments
	 *            parameters of the message
	 */
	public CDPPCertifierException(final Exception e, final String message, final Object... arguments) {
		super(e, message, arguments);
	}

}
