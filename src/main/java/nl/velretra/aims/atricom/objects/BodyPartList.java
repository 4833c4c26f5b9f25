/*
 * Stores up to eight BodyPart objects in insertion order in a fixed array, with count marking how
 * many slots are in use; adding only appends and nothing removes, so indexes stay stable once
 * assigned.
 */
package nl.velretra.aims.atricom.objects;

public class BodyPartList {

    private BodyPart[] parts;

    private short count;

    public BodyPartList() {
        this.parts = new BodyPart[8];
        this.count = 0;

        // Init the array.
        final int n = this.parts.length;
        for (int i = 0; i < n; i++) {
            this.parts[i] = null;
        }
    }

    /**
     * Once eight parts are stored, further parts are dropped without notice and count stays at 8;
     * a null part is accepted and counted.
     */
    public void addBodyPart(final BodyPart part) {
        if (this.count < this.parts.length) {
            this.parts[this.count++] = part;
        }
    }

    /**
     * An index outside 0 to count minus one gives null instead of an exception, e.g. index 2 with
     * two parts stored.
     */
    public BodyPart getBodyPart(final int index) {
        if (index >= 0 && index < this.count) {
            return this.parts[index];
        } else {
            return null;
        }
    }

    public short size() {
        return this.count;
    }

    /**
     * An empty list prints as "BodyPartList[]"; stored parts are joined with commas.
     */
    public String toString() {
        final StringBuffer s = new StringBuffer("BodyPartList[");
        for (int i = 0; i < this.count; i++) {
            if (i != 0) {
                s.append(',');
            }
            s.append(this.parts[i].toString());
        }
        return s.append(']').toString();
    }
}
