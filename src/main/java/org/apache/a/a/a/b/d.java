package org.apache.a.a.a.b;

import java.io.IOException;

/**
 * Wraps a java exception into an IOException.
 *
 */
public class d extends IOException
{

  /** Constant for serialization. */
  private static final long serialVersionUID = 4579784287983423626L;

  //
  // Members
  //

  /** The wrapped exception. */
  private Throwable _exception;

  //
  // Constructors
  //

  /**
   * Constructs a new exception with no detail message.
   */
  public d()
  {
    // Intentionally empty
  }

  /**
   * Constructs a new exception with the specified detail message.
   *
   * @param theException The detailed message for the exception.
   */
  public d(String theException)
  {
    super(theException);
  }

  /**
   * Constructs a new exception with the specified detail message and
   * cause.
   *
   * @param theMessage The detailed message for the exception.
   * @param theError The cause of the exception.
   */
  public d(String theMessage, Throwable theError)
  {
    super(theMessage);
    // A null cause is not recorded, so initCause can still be called once later.
    if (theError != null)
    {
      super.initCause(theError);
      _exception = theError;
    }
  }

  //
  // Methods
  //

  @Override
  public Throwable getCause()
  {
    // Null when no non-null cause was supplied.
    return _exception;
  }

  /**
   * The super call runs first, so if it rejects the cause (e.g. one is already set), _exception
   * keeps its old value.
   */
  @Override
  public Throwable initCause(Throwable theExcp)
  {
    super.initCause(theExcp);
    _exception = theExcp;
    return this;
  }

  @Override
  public String toString()
  {
    // With a cause, the result is this exception's text, then ", caused by: ", then the cause's
    // text.
    if (_exception == null)
      return super.toString();
    else
      return new StringBuilder(super.toString()).append(", caused by: ")
          .append(_exception.toString()).toString();
  }
}
