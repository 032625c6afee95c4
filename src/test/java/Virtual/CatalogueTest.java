/*
 * Drives the catalogue, inventory and furniture handlers with two logged-in clients, alice and
 * bob, and checks both the packets each client receives and the rows left in the database. Every
 * test starts from the seed: a room owned by alice, five furniture types, four catalogue pages and
 * three offers, with both users logged in. enter must run before any in-room action, because it
 * sends FG then Cf and waits for the Er and GFI replies. item stages furniture by writing
 * room_items rows directly, without a purchase.
 */
package Virtual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import Encoding.vl64;

import org.junit.Before;
import org.junit.Test;

public class CatalogueTest extends ServerTest {
	int alice, bob, home;
	Client a, b;

	@Before
	public void seed() throws Exception {
		model();
		alice = user("alice", 1); bob = user("bob", 1);
		home = room("alice home", "alice", "");
		exec("INSERT INTO furniture (id, item_name, type, sprite_id, interaction_type, interaction_modes_count, vending_ids) VALUES "
				+ "(100, 'chair', 's', 500, 'default', 2, ''), (101, 'tele', 's', 600, 'teleport', 2, ''), (102, 'note', 'i', 700, 'postit', 1, ''), "
				+ "(103, 'fridge', 's', 800, 'vendingmachine', 2, '5'), (104, 'lamp', 'i', 900, 'default', 2, '')");
		exec("INSERT INTO catalog_pages (id, parent_id, caption, min_rank) VALUES (1, -1, 'Furni', 1), (2, 1, 'Chairs', 1), (3, 1, 'Staff', 6), (4, -1, 'Front', 1)");
		// In each offer the fifth and sixth values are the credit and pixel prices the buy test
		// depends on. The chair (offer 10) costs 5 credits and 2 pixels, the tele (offer 11) 10
		// credits, and offer 13 costs 1000 credits so that it is refused.
		exec("INSERT INTO catalog_items VALUES (10, 2, 100, 'chair', 5, 2, 1), (11, 2, 101, 'tele', 10, 0, 1), (13, 2, 100, 'gold chair', 1000, 0, 1)");
		a = login("alice");
		b = login("bob");
	}

	void enter(Client c) throws Exception {
		c.send("FG", vl64.Encode(home) + str(""));
		c.expect("Er");
		c.send("Cf", "");
		c.expect("GFI");
	}

	/**
	 * The seventh column is always written as 0. wall is empty for floor items and holds the wall
	 * position string for wall items.
	 */
	static void item(int id, int room, int sprite, String extra, int x, int y, int rot, String wall) throws Exception {
		exec("INSERT INTO room_items VALUES (?, ?, ?, ?, ?, ?, 0, ?, ?)", id, room, sprite, extra, x, y, rot, wall);
	}

	@Test
	public void catalogueIndexCountsTopLevelPages() throws Exception {
		a.send("Ae", "");
		// J (2) after the root entry counts the two top-level pages. Furni's I (1) leaves out
		// Staff, whose min_rank of 6 is above alice's rank, and Chairs and Front end in H (0).
		assertEquals("A~HHHM\2HJ" + "IIIMFurni\2HI" + "IIIJChairs\2HH" + "IIIPAFront\2HH", a.expect("A~"));
	}

	@Test
	public void cataloguePage() throws Exception {
		a.send("Af", vl64.Encode(2));
		String page = a.expect("Jdefault_3x3\2K");
		// Offer 10 on page 2 must carry its id, name, price 5 and sprite 500, each number in vl64.
		assertTrue(page.contains("K" + vl64.Encode(10) + "chair\2" + vl64.Encode(5) + "JIs\2" + vl64.Encode(500) + "\2IM"));
		// Page 4 starts without a layout. The UPDATE switches it to the front-page layout, whose
		// reply carries the headline, teaser and text fields followed by fixed colour and link
		// strings.
		exec("UPDATE catalog_pages SET page_layout = 'frontpage', page_headline = 'h', page_teaser = 't', page_text2 = 'x', page_text_details = 'd' WHERE id = 4");
		a.send("Af", vl64.Encode(4));
		assertEquals(vl64.Encode(4) + "frontpage3\2Kh\2t\2\2" + vl64.Encode(6) + "x\2d\2#FAF8CC\2#FAF8CC\2Other ways to get more credits >\2magic.credits\2H", a.expect(vl64.Encode(4) + "frontpage3"));
	}

	@Test
	public void buyTakesTheCostAndStoresTheBalance() throws Exception {
		a.send("Ad", "J" + vl64.Encode(10) + str(""));
		// Credits fall from 100 to 95 and are sent as plain text. Pixels fall from 50 to 48, since
		// the chair costs 2, and are sent in vl64.
		assertEquals("@F95.0\2", a.expect("@F"));
		assertEquals("Fv" + vl64.Encode(48) + "H\2", a.expect("Fv"));
		assertTrue(a.expect("AC").startsWith("AC" + vl64.Encode(100) + "chair\2"));
		assertTrue(a.expect("BL").startsWith("BLI"));
		assertEquals("0", value("SELECT extra_data FROM user_items WHERE id = 1 AND user_id = ? AND base_item = 100", alice));
		assertEquals("95 48", value("SELECT CONCAT(credits, ' ', pixels) FROM utenti WHERE id = ?", alice));
		a.send("Ad", "J" + vl64.Encode(11) + str(""));
		a.expect("BL");
		// One tele purchase creates two linked items with ids 2 and 3, and each one's extra_data
		// names the other: T3 on item 2 and T2 on item 3.
		assertEquals("T3 T2", value("SELECT GROUP_CONCAT(extra_data ORDER BY id SEPARATOR ' ') FROM user_items WHERE base_item = 101"));
		a.send("Ad", "J" + vl64.Encode(13) + str(""));
		// 1000 credits is more than the 85 left, so the reply is ADIH, no row is added and the
		// balance stays at 85.
		assertEquals("ADIH\2", a.expect("AD"));
		assertEquals(3, count("user_items"));
		assertEquals("85", value("SELECT credits FROM utenti WHERE id = ?", alice));
		// a new id after an item is gone, and a trophy's text with a quote
		exec("DELETE FROM user_items WHERE id = 1");
		a.send("Ad", "J" + vl64.Encode(10) + str(""));
		a.expect("BL");
		// The new chair gets id 4, one past the highest id ever used, so the freed id 1 is not
		// reused.
		assertEquals(1, count("user_items WHERE id = 4 AND base_item = 100"));
		exec("INSERT INTO furniture (id, item_name, sprite_id, interaction_type) VALUES (105, 'cup', 1000, 'trophy')");
		exec("INSERT INTO catalog_items VALUES (14, 2, 105, 'cup', 1, 0, 1)");
		a.send("Ad", "J" + vl64.Encode(14) + str("it's mine"));
		a.expect("BL");
		// A trophy stores the buyer's name, a tab and the inscription. The quote in "it's" has to
		// survive the insert.
		assertTrue(value("SELECT extra_data FROM user_items WHERE id = 5").startsWith("alice\t"));
		assertTrue(value("SELECT extra_data FROM user_items WHERE id = 5").endsWith("\tit's mine"));
	}

	@Test
	public void inventory() throws Exception {
		exec("INSERT INTO user_items VALUES (1, ?, 100, '0')", alice);
		a.send("oC", "");
		assertEquals("BLIIHS\2" + vl64.Encode(100) + vl64.Encode(500) + "I0\2IIIIM\2H", a.expect("BL"));
	}

	@Test
	public void placeFloorAndWallItems() throws Exception {
		exec("INSERT INTO user_items VALUES (1, ?, 100, '0'), (2, ?, 102, 'FFFF33'), (3, ?, 100, 'it''s')", alice, alice, alice);
		enter(a);
		enter(b);
		// bob has no rights in alice's room, so his placement must leave room_items empty.
		b.send("AZ", str("1 3 2 0"));
		settle(b);
		assertEquals(0, count("room_items"));
		a.send("AZ", str("1 3 2 0"));
		assertEquals("AcI", a.expect("Ac"));
		assertEquals("A]I" + vl64.Encode(500) + "KJH0.0\2" + "0\2M", b.expect("A]"));
		assertEquals(1, count("room_items WHERE id = 1 AND room_id = ? AND base_item = 500 AND x = 3 AND y = 2", home));
		a.send("AZ", str("3 1 1 0"));
		b.expect("A]");
		assertEquals(1, count("room_items WHERE id = 3 AND extra_data = ?", "it's"));
		// A wall placement passes the wall position string in place of x, y and rotation. The
		// position is echoed back unchanged, together with the item's extra_data.
		a.send("AZ", str("2 :w=1,2 l=3,4 r"));
		assertEquals("AS2\2" + vl64.Encode(700) + ":w=1,2 l=3,4 r\2FFFF33\2", b.expect("AS"));
		// All three of alice's inventory items are now in the room, so user_items is empty.
		assertEquals(0, count("user_items"));
		a.send("Cf", "");
		// Sending Cf again returns the wall items of the room in an @m packet.
		assertEquals("@mI2\2" + vl64.Encode(700) + ":w=1,2 l=3,4 r\2FFFF33\2", a.expect("@m"));
	}

	@Test
	public void moveAndPickUp() throws Exception {
		item(1, home, 500, "it's", 3, 2, 0, "");
		item(2, room("far", "bob", ""), 500, "0", 1, 1, 0, "");
		enter(a);
		enter(b);
		// bob has no rights in alice's room, and item 2 lies in another room
		b.send("AI", "I" + vl64.Encode(6) + vl64.Encode(6) + "H");
		settle(b);
		b.send("AC", "HI");
		settle(b);
		a.send("AI", "J" + vl64.Encode(6) + vl64.Encode(6) + "H");
		settle(a);
		a.send("AC", "HJ");
		settle(a);
		assertEquals("3 2 1 1", value("SELECT GROUP_CONCAT(x, ' ', y ORDER BY id SEPARATOR ' ') FROM room_items"));
		// The move puts item 1 at x 4, y 5 with rotation 2 (J).
		a.send("AI", "I" + vl64.Encode(4) + vl64.Encode(5) + "J");
		assertEquals("A_I" + vl64.Encode(500) + vl64.Encode(4) + vl64.Encode(5) + "J\2H\2M", b.expect("A_"));
		awaitValue("4 5 2", "SELECT CONCAT(x, ' ', y, ' ', rot) FROM room_items WHERE id = 1");
		// Picking up item 1 removes it from the room for bob (A^) and returns it to alice's
		// inventory with the same id and extra_data.
		a.send("AC", "HI");
		assertEquals("A^1\2", b.expect("A^"));
		assertTrue(a.expect("Ab").startsWith("AbIHS\2"));
		assertEquals(1, count("user_items WHERE id = 1 AND user_id = ? AND base_item = 100 AND extra_data = ?", alice, "it's"));
		assertEquals(1, count("room_items"));
	}

	@Test
	public void useFloorItemsToggleVendingAndTeleport() throws Exception {
		a.send("Ad", "J" + vl64.Encode(10) + str(""));
		a.expect("BL");
		enter(a);
		enter(b);
		a.send("AZ", str("1 3 2 0"));
		a.expect("Ac");
		// The chair has two modes, so each use toggles its extra_data between 0 and 1. The new
		// state must also be saved to room_items.
		a.send("FH", "I");
		assertEquals("AX1\2" + "1\2", b.expect("AX1"));
		a.send("FH", "I");
		assertEquals("AX1\2" + "0\2", b.expect("AX1"));
		awaitValue("0", "SELECT extra_data FROM room_items WHERE id = 1");

		item(5, home, 800, "0", 0, 1, 2, "");
		a.send("FH", vl64.Encode(5));
		// A vending machine answers with the user's in-room index and the id from its vending_ids
		// column, which is 5 here.
		assertEquals("Gb" + vl64.Encode(rm.getidusroom(alice)) + vl64.Encode(5), b.expect("Gb"));

		item(6, home, 600, "T7", 0, 1, 2, "");
		item(7, home, 600, "T6", 4, 4, 2, "");
		a.send("FH", vl64.Encode(6));
		assertEquals("AX7\2" + "0", b.expect("AX7\2" + "0"));
		rm.getposizione(alice);
		// Item 6 (T7) sends the user to its partner, item 7 at 4,4, and the user ends one square
		// before it, at 4,3.
		assertEquals(4 + "," + 3, rm.getx() + "," + rm.gety());
	}

	@Test
	public void teleportIntoAnotherRoomEnds() throws Exception {
		int far = room("far", "bob", "");
		item(6, home, 600, "T7", 0, 1, 2, "");
		item(7, far, 600, "T6", 4, 4, 2, "");
		enter(a);
		a.send("FH", vl64.Encode(6));
		// When the partner is in another room, the user is sent into that room (GFI with the far
		// room's id) instead of being moved inside the current one.
		assertTrue(a.expect("GFI").startsWith("GFI" + vl64.Encode(far)));
		a.send("Cf", "");
		a.expect("AX7\2" + "0");
		rm.getposizione(alice);
		assertEquals(4 + "," + 3, rm.getx() + "," + rm.gety());
		enter(b);
		enter(a);
		// After the round trip, bob must see alice's status end in an empty action list, with no
		// leftover teleport step.
		assertTrue(b.expect("@bI" + vl64.Encode(rm.getidusroom(alice))).endsWith("///\2"));
	}

	@Test
	public void useAWallItemCyclesItsModes() throws Exception {
		item(8, home, 900, "0", 0, 0, 0, ":w=1,1 l=1,1 r");
		enter(a);
		enter(b);
		a.send("FI", vl64.Encode(8));
		// The lamp has two modes, so each use of the wall item cycles its state 0, 1, 0.
		assertEquals("AU8\2" + vl64.Encode(900) + ":w=1,1 l=1,1 r\2" + "1\2", b.expect("AU"));
		a.send("FI", vl64.Encode(8));
		assertEquals("AU8\2" + vl64.Encode(900) + ":w=1,1 l=1,1 r\2" + "0\2", b.expect("AU"));
	}
}
