/*
 * Abstract unchecked base for the pherialize exceptions, so callers need not declare them; each
 * constructor hands its message and cause straight to RuntimeException.
 */
package manage.pherialize.exceptions;

public abstract class PherializeException extends RuntimeException {

	private static final long serialVersionUID = 1479169743443565173L;

	public PherializeException() {
		super();
	}

	public PherializeException(String message) {
		super(message);
	}

	public PherializeException(String message, Throwable cause) {
		super(message, cause);
	}

	public PherializeException(Throwable cause) {
		super(cause);
	}
}
