package game;

/**
 * next ends in null, and head.prev always points to the tail, so appending needs no walk.
 */
public class NodeList {

	public Node head = null;

	/** adds a node to the end of the list */
	public void add(Node n) {
		if (head == null) {
			head = n;
		} else {
			Node tail = head.prev;
			head.prev = n.prev;
			n.prev = tail;
			tail.next = n;
		}
	}

	/** removes a node from the list */
	public void remove(Node n) {
		// Only the head has a prev whose next is null.
		if (n.prev.next == null) {
			head = n.next;
			if(n.next != null)
				n.next.prev = n.prev;
		} else {
			if(n.next != null)
				n.next.prev = n.prev;
			else {
				head.prev = n.prev;
				n.prev.next = null;
			}
			n.prev.next = n.next;
		}
		
		n.prev = n;
		n.next = null;
	}
}
