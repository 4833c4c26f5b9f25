/*
 * Stores up to a caller-chosen number of message summaries in insertion order, dropping any added
 * once the list is full.
 */
package nl.velretra.aims.atricom.objects;

/**
 * A list of MessageSummary objects with a fixed capacity
 */
public class MessageSummaryList {
	private MessageSummary[]   messages;
	private int                count;
	private int                capacity;
	
	/**
	 * Construct MessageSummaryList
	 * 
	 * @param capacity of the list
	 */
	public MessageSummaryList(int capacity) {
		messages = new MessageSummary[capacity];
		this.capacity = capacity;
		clear();
	}
	
	public void clear() {
		for (int i = 0, n = messages.length; i < n; i++) {
			messages[ i ] = null;
		}
		count = 0;
	}

	public void addMessageSummary(MessageSummary messageSummary) {
		// Once count reaches capacity further adds are ignored with no signal; null entries are
		// accepted and counted.
		if (count < capacity) {
			messages[ count++ ] = messageSummary;
		}
	}
	public MessageSummary getMessageSummary(int i) {
		// Only indexes below count are readable; anything else returns null, the same as a stored
		// null.
		return ((i >= 0) && (i < count)) ? messages[ i ] : null;
	}

	public int size() {
		return count;
	}
	
	public int capacity() {
		return capacity;
	}
	
	public String toString() {
		StringBuffer s = new StringBuffer( "MessageSummaryList[" );
		
		s.append( "capacity=" ).append( capacity );
		s.append( ",list=[" );
		for (int i = 0; i < count; i++) {
			if (i != 0) {
				s.append( ',' );
			}
			s.append( messages[ i ] );
		}
		s.append( "]]" );
		
		return s.toString();
	}
}
