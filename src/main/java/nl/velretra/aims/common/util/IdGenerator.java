package nl.velretra.aims.common.util;

import java.util.Random;

/**
 * IdGenerator generates random Id from a character list
 * as specified by the constants.
 */
public class IdGenerator
{
  /**
   * Random instance.
   */
  private static Random random = new Random();

  public static final String NUMBER = "0123456789";
  public static final String ALPHA_UPPER = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
  public static final String ALPHA_LOWER = "abcdefghijklmnopqrstuvwxyz";
  public static final String ALPHA_ALL = ALPHA_UPPER + ALPHA_LOWER;

  public static final String NUMBER_ALPHA_ALL = NUMBER + ALPHA_ALL;
  public static final String NUMBER_ALPHA_UPPER = NUMBER + ALPHA_UPPER;
  public static final String NUMBER_ALPHA_LOWER = NUMBER + ALPHA_LOWER;

  /**
   * Generate a new random Id
   * @param size The size of the Id to be generated
   * @param charset The string of characters to be used in the Id
   * @return The generated Id
   */
  public static String generate(int size, String charset)
  {
    // The charset must not be empty, because nextInt(0) throws IllegalArgumentException. A size of
    // zero or less gives an empty string.
    int base = charset.length();
    StringBuffer id = new StringBuffer();
    // Each character is drawn independently and uniformly from the charset, so repeated characters
    // are allowed.
    for ( int i = 0; i < size; i++ )
      id.append( charset.charAt( random.nextInt( base ) ) );
    return id.toString();
  }
}
