package dataSet.common.exceptions;

import common.exceptions.CDPPException;

/**
 * The message is a key used to build the final text, not the text itself. Callers here pass keys
 * such as "error.CDPPTypeDate".
 */
public class CDPPDateException extends CDPPException {

	/**
	 * Keep this value unchanged so serialized instances stay readable.
	 */
	private static final long serialVersionUID = 3055699754143131981L;

	/**
	 * Exception mechanism for manage all expected exception in the library
	 *
	 * @param message
	 *			  Message key for generate specific message for the exception
	 */
	public CDPPDateException(String message) {
		super(message);
	}

	/**
	 * Exception mechanism for manage all expected exception in the library
	 *
	 * @param message
	 *			  Message key for generate specific message for the exception
	 * @param arguments
	 *			  All additional information to allow the creation of a clear
	 *			  and unambiguous exception
	 */
	public CDPPDateException(String message, Object... arguments) {
		super(message, arguments);
	}

	/**
	 * Exception mechanism for manage all expected exception in the library
	 *
	 * @param pException
	 *			  Exception from which this exception is generated
	 * @param message
	 *			  Message key for generate specific message for the exception
	 */
	public CDPPDateException(Exception pException, String message) {
		super(pException, message);
	}

	/**
	 * Exception mechanism for manage all expected exception in the library
	 * @param pException
	 *			  Exception from which this exception is generated
	 * @param message
	 *			  Message key for generate specific message for the exception
	 * @param arguments
	 *			  All additional information to allow the creation of a clear
	 *			  and unambiguous exception
	 */
	public CDPPDateException(Exception pException, String message, Object... arguments){
		super(pException, message, arguments);
	}

}
