package nl.velretra.aims.common.util;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import nl.velretra.aims.common.ebxml.EbxmlException;

/**
 * UTCTimestamp class represents a timestamp (UTC) including a simple
 * function for inspecting whether it has expired.
 *
 * <p>The XML representation does not include milliseconds.</p>
 */
public class UTCTimestamp implements Serializable
{
  protected SimpleDateFormat formatter = null;

  /**
   * Accessor method for the simple date formatter known to format the
   * xml representation correctly (strips off the milliseconds).
   * @return SimpleDateFormat UTC representation of date.
   */
  public SimpleDateFormat getFormatter()
  {
    if ( formatter == null )
    {
      formatter = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ss" );
      formatter.setTimeZone( TimeZone.getTimeZone( "UTC" ) );
    }
    return formatter;
  }

  private Date date = null;

  /**
   * UTCTimestamp constructor
   */
  public UTCTimestamp()
  {
    this( new Date() );
  }

  /**
   * UTCTimestamp constructor given date
   * @param newDate Date to construct a timestamp from.
   */
  public UTCTimestamp( Date newDate )
  {
    date = newDate;
  }

  /**
   * UTCTimestamp constructor given date
   * @param time milliseconds
   */
  public UTCTimestamp( long time )
  {
    this( new Date( time ) );
  }

  /**
   * UTCTimestamp constructor given xml representation
   * @param dateTime Xml representation of UTC date time
   */
  public UTCTimestamp( String dateTime ) throws EbxmlException
  {
    try
    {
      // DateFormat.parse(String) ignores trailing text, so the 'Z' added by toString does not stop
      // a round trip. Any milliseconds are lost.
      date = getFormatter().parse( dateTime );
    }
    catch ( ParseException e )
    {
      throw new EbxmlException( "Failed to parse String representation of UTCTimestamp. " +
                                "Could not parse dateTime string " + dateTime );
    }
  }

  /**
   * Method toString
   * @return String
   */
  public String toString()
  {
    // The formatter is fixed to UTC, so a literal 'Z' is correct here. Milliseconds are dropped,
    // so parsing this back truncates to the whole second.
    return getFormatter().format( date ) + "Z";
  }

  /**
   * Is this timestamp greater than or equal to supplied timestamp?
   * @param timestamp Timestamp to compare.
   * @return true if this instance is greater than or equal to supplied timestamp.
   */
  public boolean exceeds( UTCTimestamp timestamp )
  {
    long thisTimestamp = this.getTime();
    long other = timestamp.getTime();
    // Equal times count as exceeding.
    return thisTimestamp >= other;
  }

  /**
   * Method getTime
   * @return long value of this timestamp
   */
  public long getTime()
  {
    // A null Date given to the constructor makes this throw NullPointerException. That applies to
    // every method that reads the time.
    return date.getTime();
  }

  /**
   * Accessor method for created date
   * @return Date
   */
  public Date getDate()
  {
    return date;
  }

  /**
   * Returns true if this timestamp has expired i.e. if current time is equal or greater than this timestamp.
   * @return true if this timestamp has expired
   */
  public boolean expired()
  {
    long now = new UTCTimestamp().getTime();
    long thisTimestamp = this.getTime();
    // The timestamp counts as expired from its exact millisecond onward, not only after it.
    return now >= thisTimestamp;
  }
}
