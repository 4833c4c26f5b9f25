/*
 * Checked exception that carries a short verdict code alongside its message, with 0 as the default
 * verdict. The constructors that take a cause add the cause's message to the text.
 */
package nl.velretra.aims.atricom;

public class AtricomException extends Exception
{
  private static final short DEFAULT_VERDICT = 0;

  private short verdict = DEFAULT_VERDICT;

  public AtricomException(String in_message, short in_verdict)
  {
    super(in_message);
    this.verdict = in_verdict;
  }

  public AtricomException(String in_message)
  {
    this(in_message, DEFAULT_VERDICT);
  }

  public AtricomException(short in_verdict)
  {
    this("exception", in_verdict);
  }

  public AtricomException(String in_message, Throwable in_cause)
  {
    this(in_message, in_cause, DEFAULT_VERDICT);

    // defer the verdict to the cause exception, if it was an AtricomException
    if (in_cause instanceof AtricomException)
      verdict = ((AtricomException)in_cause).getVerdict();
  }

  public AtricomException(String in_message, Throwable in_cause, short in_verdict)
  {
    // The cause text is joined with a new sentence or with a comma: "Failed." gives "Failed.
    // Cause: x", while "Failed" gives "Failed, cause: x".
    this(in_message + (in_message.endsWith(".") ? " C" : ", c") + "ause: " + in_cause.getMessage(),
         in_verdict);
  }

  public short getVerdict()
  {
    return verdict;
  }
}
