/*
 * Checks each navigator list against a fixed world of five users and five rooms, with one
 * friendship direction per row, tags on some rooms, one event and bob sitting in alice's home
 * room. plain, HOME and EVENT build the exact room entries the lists are compared with. HOME uses
 * id 1 and EVENT id 3, so both assume the seed's rooms get ids 1 to 5 in insertion order.
 */
package Virtual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import Encoding.vl64;

import org.junit.Before;
import org.junit.Test;

public class NavigatorTest extends ServerTest {
	int alice, bob, carol, dave, erin, home, lounge, party, den, studio;
	Client a;

	@Before
	public void seed() throws Exception {
		alice = user("alice", 1); bob = user("bob", 1); carol = user("carol", 1); dave = user("dave", 1); erin = user("erin", 1);
		// bob accepted alice's request (row bob, alice); alice accepted carol's and erin's
		exec("INSERT INTO messenger_friendships VALUES (?, ?), (?, ?), (?, ?)", bob, alice, alice, carol, alice, erin);
		home = exec("INSERT INTO rooms (name, description, owner, score, category_id, tag) VALUES ('alice home', 'd1', 'alice', 5, 2, 'fun,chill')");
		lounge = exec("INSERT INTO rooms (name, description, owner, score, users_active) VALUES ('bob lounge', 'd2', 'bob', 9, 3)");
		party = exec("INSERT INTO rooms (name, description, owner) VALUES ('carol party', 'd3', 'carol')");
		den = exec("INSERT INTO rooms (name, description, owner) VALUES ('dave den', 'd4', 'dave')");
		studio = exec("INSERT INTO rooms (name, description, owner) VALUES ('erin studio', 'd5', 'erin')");
		exec("INSERT INTO rooms_events (room_id, category_id, title, description, tag, start_time) VALUES (?, 4, 'Party', 'come', 'dance', '20:00')", party);
		// The fun tag lists two room ids in one comma-separated string, while the party tag lists
		// only the party room.
		exec("INSERT INTO rooms_tags VALUES ('fun', ?, 10), ('party', ?, 5)", home + ", " + lounge, "" + party);
		exec("UPDATE utenti SET room_id = ? WHERE id = ?", home, bob);
		a = login("alice");
	}

	/** A room with no tags and no icon, as every list writes it. */
	static String plain(int id, String name, String owner, int users, String desc, int score) {
		// The fixed 25 follows the user count in every room entry.
		return vl64.Encode(id) + "H" + name + "\2" + owner + "\2H" + vl64.Encode(users) + vl64.Encode(25) + desc + "\2HH" + vl64.Encode(score) + "I\2HHHHI";
	}

	/**
	 * Unlike plain, the home entry carries a category (J) and its two tags, fun and chill.
	 */
	static final String HOME = vl64.Encode(1) + "Halice home\2alice\2HH" + vl64.Encode(25) + "d1\2HH" + vl64.Encode(5) + "J\2Jfun\2chill\2HHHI";
	/**
	 * The party room is written in its event form: event category 4, start time, and the event tag
	 * instead of room tags.
	 */
	static final String EVENT = vl64.Encode(3) + "IParty\2carol\2HH" + vl64.Encode(25) + "come\2HHH" + vl64.Encode(4) + "20:00\2Jdance\2\2HHHI";

	@Test
	public void popularRoomsAndOneCategory() throws Exception {
		a.send("Fn", str("-1"));
		String all = a.expect("GCI");
		// All five rooms are counted, and the lounge comes first because it has 3 active users.
		assertTrue(all.startsWith("GCI-1\2" + vl64.Encode(5) + plain(lounge, "bob lounge", "bob", 3, "d2", 9)));
		assertTrue(all.contains(EVENT));
		a.send("Fn", str("2"));
		assertEquals("GCI2\2I" + HOME, a.expect("GCI"));
	}

	@Test
	public void topRated() throws Exception {
		a.send("Fo", "");
		// Rooms are ordered by score: the lounge (9) comes before alice's home (5).
		assertTrue(a.expect("GCJ").startsWith("GCJ\2" + vl64.Encode(5) + plain(lounge, "bob lounge", "bob", 3, "d2", 9) + HOME));
	}

	@Test
	public void roomsMyFriendsOwnEachOnce() throws Exception {
		a.send("Fp", "");
		// Three rooms (K) are listed: bob's, carol's and erin's. dave is no friend of alice, and
		// each room appears once whichever direction the friendship row is stored in.
		assertEquals("GCK\2K" + plain(lounge, "bob lounge", "bob", 3, "d2", 9) + EVENT + plain(studio, "erin studio", "erin", 0, "d5", 0), a.expect("GCK"));
	}

	@Test
	public void roomsMyFriendsAreIn() throws Exception {
		a.send("Fq", "");
		// bob's room_id points at alice's home, so that is the one room a friend is in.
		assertEquals("GCPA\2I" + HOME, a.expect("GCPA"));
	}

	@Test
	public void myRooms() throws Exception {
		a.send("Fr", "");
		assertEquals("GCQA\2I" + HOME, a.expect("GCQA"));
	}

	@Test
	public void favouritesAddListAndRemoveOnlyMine() throws Exception {
		exec("INSERT INTO rooms_favourite VALUES (?, ?)", bob, lounge);
		a.send("@S", vl64.Encode(lounge));
		// The trailing I (1) means the room is now a favourite, and H (0) after removal means it
		// is not. bob's favourite of the same room is kept.
		assertEquals("GK" + vl64.Encode(lounge) + "I", a.expect("GK"));
		awaitValue("1", "SELECT COUNT(*) FROM rooms_favourite WHERE user_id = ?", alice);
		a.send("Fs", "");
		assertEquals("GCRA\2I" + plain(lounge, "bob lounge", "bob", 3, "d2", 9), a.expect("GCRA"));
		a.send("@T", vl64.Encode(lounge));
		assertEquals("GK" + vl64.Encode(lounge) + "H", a.expect("GK"));
		awaitValue("0", "SELECT COUNT(*) FROM rooms_favourite WHERE user_id = ?", alice);
		assertEquals(1, count("rooms_favourite WHERE user_id = ?", bob));
	}

	@Test
	public void recentRoomsKeepsMyNewest25AndNoOneElsesHistory() throws Exception {
		for (int i = 0; i < 3; i++) exec("INSERT INTO rooms_chronology (room_id, user_id) VALUES (?, ?)", den, dave);
		// alice ends up with 30 rows: 4 for the den, 25 for the lounge, then home last.
		for (int i = 0; i < 29; i++) exec("INSERT INTO rooms_chronology (room_id, user_id) VALUES (?, ?)", i < 4 ? den : lounge, alice);
		exec("INSERT INTO rooms_chronology (room_id, user_id) VALUES (?, ?)", home, alice);
		a.send("Ft", "");
		// Only the newest 25 are kept, home plus 24 lounge visits. The 4 oldest den rows and one
		// lounge row are deleted, and dave's 3 rows are untouched.
		assertTrue(a.expect("GCSA").startsWith("GCSA\2" + vl64.Encode(25) + HOME + plain(lounge, "bob lounge", "bob", 3, "d2", 9)));
		awaitValue("25", "SELECT COUNT(*) FROM rooms_chronology WHERE user_id = ?", alice);
		assertEquals(0, count("rooms_chronology WHERE user_id = ? AND room_id = ?", alice, den));
		assertEquals(3, count("rooms_chronology WHERE user_id = ?", dave));
	}

	@Test
	public void searchFindsATaggedEventRoomOnce() throws Exception {
		a.send("Fu", str("party"));
		// The party room matches both its tag and its event, yet appears only once.
		assertEquals("GCPBparty\2I" + EVENT + "I", a.expect("GCPB"));
		a.send("Fu", str("dave"));
		assertEquals("GCPBdave\2I" + plain(den, "dave den", "dave", 0, "d4", 0) + "I", a.expect("GCPB"));
	}

	@Test
	public void popularTagsAndRoomsWithATag() throws Exception {
		a.send("E~", "");
		assertEquals("GD" + vl64.Encode(2) + "fun\2" + vl64.Encode(3) + "party\2H", a.expect("GD"));
		a.send("Fv", str("fun"));
		// Both rooms tagged fun are returned (J), and an unknown tag gives an empty list (H).
		assertEquals("GCQBfun\2J" + HOME + plain(lounge, "bob lounge", "bob", 3, "d2", 9), a.expect("GCQB"));
		a.send("Fv", str("nothing"));
		assertEquals("GCQBnothing\2H", a.expect("GCQB"));
	}

	@Test
	public void eventsAllAndOfOneCategory() throws Exception {
		a.send("Fw", str("-1"));
		// -1 lists events from all categories, 4 lists only that category, and 5 has none.
		assertEquals("GCPC-1\2I" + EVENT, a.expect("GCPC"));
		a.send("Fw", str("4"));
		assertEquals("GCPC4\2I" + EVENT, a.expect("GCPC"));
		a.send("Fw", str("5"));
		assertEquals("GCPC5\2H", a.expect("GCPC"));
	}
}
