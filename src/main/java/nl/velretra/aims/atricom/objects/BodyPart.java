/*
 * Holds one body part of a message as a type code, a file name and a list id, each a plain
 * settable field with no checks; the constructor starts them at 0 and null.
 */
package nl.velretra.aims.atricom.objects;

public class BodyPart {

    private short type;

    private String fileName;

    private String listId;

    public BodyPart() {
        this.type = 0;
        this.fileName = null;
        this.listId = null;
    }

    public short getType() {
        return this.type;
    }

    public void setType(final short type) {
        this.type = type;
    }

    public String getFileName() {
        return this.fileName;
    }

    public void setFileName(final String fileName) {
        this.fileName = fileName;
    }

    public String getListId() {
        return this.listId;
    }

    public void setListId(final String listId) {
        this.listId = listId;
    }

    /**
     * Null fields print as the text null, so a fresh part gives
     * "BodyPart[type=0,fileName=null,listId=null]".
     */
    public String toString() {
        final StringBuffer s = new StringBuffer("BodyPart[");
        s.append("type=").append(this.type);
        s.append(",fileName=").append(this.fileName);
        s.append(",listId=").append(this.listId);
        return s.append(']').toString();
    }
}
