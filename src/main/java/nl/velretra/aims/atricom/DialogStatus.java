/*
 * Forwards status text to a native dialog item through a JNI method whose library is loaded once
 * for the class. If loading fails, setStatus does nothing and isActive returns false.
 */
package nl.velretra.aims.atricom;

public class DialogStatus
{
  private static String libraryName = "dialogstatus";
  private static boolean libraryLoaded = false;

  private int dialogHandle;
  private int dialogItemId;

  /**
   * Every Throwable is caught here, including UnsatisfiedLinkError, and reported to the journal.
   * Because of this the class still loads when the library is missing.
   */
  static
  {
    try
    {
      System.loadLibrary(libraryName);
      Client.jnl.log("Loaded '"+libraryName+"' library");
      libraryLoaded = true;
    }
    catch (Throwable t)
    {
      Client.jnl.error("Unable to load '"+libraryName+"' library: " + t.getMessage());
    }
  }

  public DialogStatus(int in_dialogHandle, int in_dialogItemId)
  {
    dialogHandle = in_dialogHandle;
    dialogItemId = in_dialogItemId;
  }

  public void setStatus(final String in_status)
  {
    if (libraryLoaded)
      _$1276(dialogHandle, dialogItemId, in_status);
  }

  public boolean isActive()
  {
    return libraryLoaded;
  }

  public String toString()
  {
    return "dialogHandle=" + dialogHandle;
  }

  // name is bound to the native library export
  private native void _$1276(int dialogHandle, int dialogItemId, String status);
}
