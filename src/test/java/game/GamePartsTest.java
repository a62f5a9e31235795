/*
 * Tests small game parts, from the game package itself: collision tests, the linked NodeList,
 * parsing of four-byte Instruction records, and TrackPlayer stepping through such records. Each
 * test builds its input by hand and checks exact results.
 */
package game;

import static org.junit.Assert.*;

import org.junit.Test;

public class GamePartsTest {

	@Test
	public void collisionEdgesTouchAndCircleCornersAreRound() {
		// Rectangles are given by two corners; a shared edge at 10 counts as touching, and a gap
		// of 1 does not.
		assertTrue(Collision.rectsOverlap(0, 0, 10, 10, 10, 10, 20, 20));
		assertFalse(Collision.rectsOverlap(0, 0, 10, 10, 11, 0, 20, 10));
		assertFalse(Collision.rectsOverlap(0, 0, 10, 10, 0, 11, 10, 20));
		// inside the circle's box, but past the rectangle's corner by more than the radius
		assertFalse(Collision.rectIntersectsCircle(0, 0, 10, 10, 13, 13, 4));
		// From the corner (10,10) to the centre (13,13) is about 4.24, so radius 4 misses and 5
		// touches; a centre at x 13 with radius 3 just reaches the side at 10, and x 14 does not.
		assertTrue(Collision.rectIntersectsCircle(0, 0, 10, 10, 13, 13, 5));
		assertTrue(Collision.rectIntersectsCircle(0, 0, 10, 10, 13, 5, 3));
		assertFalse(Collision.rectIntersectsCircle(0, 0, 10, 10, 14, 5, 3));
	}

	static void assertOrder(NodeList list, Node... nodes) {
		Node n = list.head;
		for (Node expected : nodes) {
			assertSame(expected, n);
			n = n.next;
		}
		assertNull(n);
		// The list is circular backwards only: head.prev is the tail, while the tail's next is
		// null.
		assertSame("head.prev is the tail", nodes[nodes.length - 1], list.head.prev);
	}

	@Test
	public void nodeListAddsAndRemovesAtHeadMiddleAndTail() {
		NodeList list = new NodeList();
		Node a = new Node(), b = new Node(), c = new Node();
		list.add(a);
		list.add(b);
		list.add(c);
		assertOrder(list, a, b, c);
		list.remove(b);
		assertOrder(list, a, c);
		// A removed node points prev at itself and next to null.
		assertSame("a removed node is detached", b, b.prev);
		assertNull(b.next);
		list.remove(c);
		assertOrder(list, a);
		list.add(b);
		list.add(c);
		list.remove(a);
		assertOrder(list, b, c);
		list.remove(b);
		list.remove(c);
		assertNull(list.head);
	}

	@Test
	public void parseInstructionsTakesWholeRecordsFromOffset() {
		byte[] data = { 9, 9, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 };
		// Whole four-byte records are read from offset 2 within 9 bytes, so two records fit and
		// the ninth byte is dropped; code is the first byte and duration the fourth. Three bytes,
		// less than one record, give null.
		Instruction[] parsed = Instruction.parseInstructions(data, 2, 9);
		assertEquals(2, parsed.length);
		assertEquals(1, parsed[0].code);
		assertEquals(4, parsed[0].duration);
		assertEquals(5, parsed[1].code);
		assertNull(Instruction.parseInstructions(data, 0, 3));
	}

	static Instruction[] track(int... records) {
		byte[] data = new byte[records.length];
		for (int i = 0; i < records.length; ++i) {
			// Each value is cast to byte, so negatives such as -2 keep their sign.
			data[i] = (byte) records[i];
		}
		return Instruction.parseInstructions(data, 0, data.length);
	}

	static String notes(TrackPlayer player, int steps) {
		String s = "";
		for (int i = 0; i < steps; ++i) {
			player.step();
			s += player.lastNote + " ";
		}
		return s.trim();
	}

	@Test
	public void trackPlayerHoldsNotesLoopsJumpsAndStops() {
		TrackPlayer player = new TrackPlayer();
		player.load(track(9, 1, -2, 3, 11, 0, 0, 1, TrackPlayer.OP_JUMP, 0, 0, 0));
		// Note 9 is held for its three steps, then 11 plays once, and the jump to 0 plays 9 again.
		// x moves by each started note's second byte and y by its third, times 256: (1 + 0 + 1) *
		// 256 = 512 and (-2 + 0 - 2) * 256 = -1024.
		assertEquals("9 9 9 11 9", notes(player, 5));
		assertEquals("each time a note plays, it moves by its value and deltaY", 512, player.posX);
		assertEquals(-1024, player.posY);

		player.load(track(7, 0, 0, 1, TrackPlayer.OP_LOOP, 2, 0, 0, 8, 0, 0, 1, TrackPlayer.OP_STOP, 0, 0, 0));
		// The player ends in STATUS_STOPPED once it reaches the STOP record.
		assertEquals("7 7 7 8 8 8", notes(player, 6));
		assertEquals(TrackPlayer.STATUS_STOPPED, player.status);
	}

	@Test
	public void aMirroredTrackAddsToXTheOtherWay() {
		Instruction[] t = track(TrackPlayer.OP_SET_VEL_X, 1, 0, 0, TrackPlayer.OP_ADD_VEL_X, 2, 0, 0,
				TrackPlayer.OP_ADD_ACCEL_X, 1, 0, 0, 0, 3, 0, 1, TrackPlayer.OP_STOP, 0, 0, 0);
		TrackPlayer player = new TrackPlayer(), mirrored = new TrackPlayer();
		// With mirrored set to 1, one step of the same track gives the opposite X velocity and X
		// position.
		mirrored.mirrored = 1;
		player.load(t);
		mirrored.load(t);
		player.step();
		mirrored.step();
		assertEquals(-player.velX, mirrored.velX);
		assertEquals(-player.posX, mirrored.posX);
	}
}
