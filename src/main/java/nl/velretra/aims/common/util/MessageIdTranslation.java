package nl.velretra.aims.common.util;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * MessageIdTranslation assists in translating
 * between short Ids (internal AIMS representation)
 * and longer Id to be transmitted to another Message Handler.
 *
 * <p>Ids are based on the following format:</p>
 * <pre>
 * [ABCDEFGHIJKLMNOPQRSTABCD]
 * |----------24---------||8|
 * </pre>
 * <p>The first 24 characters are the AIMS Id which are further
 * used in the AIMS system like we know it.</p>
 * <p>Any id that is longer than what we need internally is
 * considered to belong to somebody else. In the example below
 * AIMS would recognise the Id 'QAM5MR6N50Z4S1B68SOMU3EA'.</p>
 * <p>The additional characters depend on the system that
 * generated the External Id in the first place. In case
 * of AIMS the following is added:</p>
 * <pre>
 * [QAM5MR6N50Z4S1B68SOMU3EA].[cfjrn3wo5wjbcsew]@[host.example]
 *                           |----source guid---|-|-sender host-|
 * </pre>
 * <p>Of course the content of this guid does not really matter
 * for the AIMS implementation.</p>
 */
public class MessageIdTranslation
{
  private static final int MAX_ID_SIZE = 64;
  private static final int MAX_NOISE_SIZE = 16;

  /**
   * Constructs a long (up to 64 character) message Id based on the
   * internal message Id.
   * @param msgId internal message id
   * @return long message id
   */
  public static String toLongId( String msgId )
  {

    StringBuffer id = new StringBuffer( msgId );

    // Get the hostname for this server
    String host;
    try
    {
      host = InetAddress.getLocalHost().getHostName();
    }
    catch ( UnknownHostException e )
    {
      // The fallback keeps an '@host' part on the id even when the local name cannot be resolved.
      host = "localhost";
    }

    // Determine size of needed noise
    int bogusNeeded = MAX_ID_SIZE - id.length() - host.length() - 2;
    // Noise fills whatever space is left under MAX_ID_SIZE after the id, host and the two
    // separators, capped at MAX_NOISE_SIZE. For example, a 24 char id and a 12 char host give
    // 64-24-12-2=26, which is capped to 16, for a total of 54 chars. If the count is zero or
    // negative, no noise is appended.
    if ( bogusNeeded > MAX_NOISE_SIZE )
      bogusNeeded = MAX_NOISE_SIZE;

    // Generate an (almost) unique id
    id.append( '.' );
    id.append( IdGenerator.generate( bogusNeeded, IdGenerator.NUMBER_ALPHA_LOWER ) );

    // Append @hostname
    id.append( '@' );
    id.append( host );

    return id.toString();
  }

  /**
   * Makes a short version of a given message Id.
   * @param msgId long 64 character id or normal 24 char id.
   * @return Shortened id (the part before the first '.', or the whole id if there is none).
   */
  public static String toShortId( String msgId )
  {
    // Only the first '.' counts, so dots in the host part are ignored. An internal id that itself
    // contains a '.' would be cut short here.
    int separator = msgId.indexOf( '.' );
    if ( separator == -1 )
      return msgId;

    return msgId.substring( 0, separator );
  }

}
