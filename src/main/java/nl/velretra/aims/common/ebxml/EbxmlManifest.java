/*
 * Holds a manifest's settable id and a fixed version string; instances are Java-serializable.
 */
package nl.velretra.aims.common.ebxml;

import java.io.Serializable;

public class EbxmlManifest implements Serializable {
  protected String id = null;
  /**
   * Static, so shared by every instance and excluded from serialized state.
   */
  public static final String version = "1.1";

  public String getId() {
    return this.id;
  }

  public String getVersion() {
    return version;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String toString() {
    return "method EbxmlManifest.toString() not implemented yet.";
  }
}
