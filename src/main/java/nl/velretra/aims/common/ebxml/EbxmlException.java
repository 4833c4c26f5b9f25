package nl.velretra.aims.common.ebxml;

/**
 * The ebxml <class>EbxmlException</class> is the standard exception which will
 * be issued from exception code.
 *
 */
public class EbxmlException
    extends Exception
{

    /**************************** Information about this object. **************/
    String msg;

    public EbxmlException() { super(); }
    public EbxmlException(String s) {super(s); msg = s; }

    /**
     * Returns null after the no-argument constructor, since only the String constructor sets msg.
     */
    public String getMessage() { return msg; }
}
