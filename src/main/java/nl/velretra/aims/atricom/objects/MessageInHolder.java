package nl.velretra.aims.atricom.objects;

/**
 * Filled in by the caller's decoder. The message stays null until set, and null means decoding
 * failed.
 */
public class MessageInHolder {

    /**
     * Underlying message in.
     */
    private MessageIn message;

    /**
     * Constructor.
     */
    public MessageInHolder() {
        this.message = null;
    }

    /**
     * Get the enclosed message in.
     * 
     * @return An object of subclass of MessageIn or null if message decoding
     *         failed.
     */
    public MessageIn getMessageIn() {
        return this.message;
    }

    public void setMessageIn(final MessageIn message) {
        this.message = message;
    }

    /**
     * A holder without a message prints as "MessageInHolder[message=[null]]".
     */
    public String toString() {
        final StringBuffer s = new StringBuffer("MessageInHolder[");
        s.append("message=[").append(
            (this.message != null) ? this.message.toString() : "null").append(
            ']');
        return s.append(']').toString();
    }
}
