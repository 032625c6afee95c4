/*
 * Covers room handling with alice and bob logged in and alice owning one room. It tests room
 * creation and its limit, entering with and without the password, leaving, walking, chat,
 * gestures, looks, votes, settings, rights, events, respects, badges, and reuse of in-room slots.
 * enter runs the FG/Cf pair and waits for the replies, and me gives a user's in-room index in
 * vl64, as room packets send it.
 */
package Virtual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import Encoding.vl64;

import org.junit.Before;
import org.junit.Test;

public class RoomTest extends ServerTest {
	int alice, bob, carol, home;
	Client a, b;

	@Before
	public void seed() throws Exception {
		model();
		alice = user("alice", 1); bob = user("bob", 1); carol = user("carol", 1);
		home = room("alice home", "alice", "");
		a = login("alice");
		b = login("bob");
	}

	void enter(Client c, int room) throws Exception {
		c.send("FG", vl64.Encode(room) + str(""));
		c.expect("Er");
		c.send("Cf", "");
		c.expect("GFI");
	}

	String me(int user) {
		return vl64.Encode(rm.getidusroom(user));
	}

	@Test
	public void createARoomUpToFifty() throws Exception {
		a.send("FC", "");
		// H means alice is below the limit and RL is the limit of 50.
		assertEquals("H@HRL", a.expect("H@"));
		exec("DELETE FROM rooms WHERE id = ?", room("deleted", "alice", ""));
		a.send("@]", str("new room") + str("model_a"));
		// The new room gets id home + 2, one past the deleted room's id, so deleted ids are not
		// reused.
		assertEquals("@{" + vl64.Encode(home + 2) + "new room\2", a.expect("@{"));
		assertEquals("alice", value("SELECT owner FROM rooms WHERE id = ? AND name = 'new room' AND model = 'model_a'", home + 2));
		for (int i = 0; i < 48; i++) room("r" + i, "alice", "");
		a.send("FC", "");
		// alice now owns 50 rooms (home, new room and 48 more), so the flag turns to I.
		assertEquals("H@IRL", a.expect("H@"));
	}

	@Test
	public void enterARoom() throws Exception {
		enter(b, home);
		a.send("Bv", "");
		a.expect("DB");
		a.send("FG", vl64.Encode(home) + str(""));
		assertEquals("AEmodel_a\2" + vl64.Encode(home), a.expect("AE"));
		a.expect("@o");
		a.send("Cf", "");
		assertTrue(a.expect("@_").startsWith("@_xxxxx00000"));
		assertTrue(a.expect("@\\").startsWith("@\\I" + vl64.Encode(bob) + "bob\2"));
		// Data for alice's own room, with the fixed 25 after the user count.
		assertEquals("GFI" + vl64.Encode(home) + "Halice home\2alice\2HJ" + vl64.Encode(25) + "desc alice home\2HHHI\2HHHHIH", a.expect("GFI"));
		assertTrue(b.expect("@\\I").startsWith("@\\I" + vl64.Encode(alice) + "alice\2"));
		assertEquals("" + home, value("SELECT room_id FROM utenti WHERE id = ?", alice));
		a.send("FD", "H");
		// FD with H is refused with a BK text.
		assertEquals("BKImpossibile Accedere", a.expect("BK"));
	}

	@Test
	public void aWrongPasswordKeepsTheUserOut() throws Exception {
		int locked = room("locked", "bob", "secret");
		enter(b, locked);
		Client c = login("carol");
		c.send("FG", vl64.Encode(locked) + str("nope"));
		// A wrong password is answered with @afhFF, and the Cf that follows must neither load the
		// room nor announce carol to bob.
		c.expect("@afhFF");
		c.send("Cf", "");
		c.none("@_");
		b.none("@\\I");
		assertEquals("0", value("SELECT room_id FROM utenti WHERE id = ?", carol));
		c.close();
		for (int i = 0; i < 40 && TH.isOnline(carol); i++) Thread.sleep(50);
		// carol's session must end normally after the refused entry, so that she can log in again.
		login("carol");
	}

	@Test
	public void leaveARoom() throws Exception {
		enter(a, home);
		enter(b, home);
		int bobInRoom = rm.getidusroom(bob);
		b.send("@u", "");
		b.expect("@R");
		// The leave notice carries bob's in-room index as plain decimal text, not vl64.
		assertEquals("@]" + bobInRoom + "\2", a.expect("@]"));
		awaitValue("0", "SELECT room_id FROM utenti WHERE id = ?", bob);
	}

	@Test
	public void walkEndsOnTheTarget() throws Exception {
		enter(a, home);
		enter(b, home);
		a.send("AK", vl64.Encode(3) + vl64.Encode(1));
		String end = "@bI" + me(alice) + vl64.Encode(3) + vl64.Encode(1) + "0.0\2JJ///\2";
		// alice starts at 1,1 (II) and walks to 3,1 one square at a time, so the first status
		// shows the step to 2,1. The final status has an empty action list.
		assertEquals("@bI" + me(alice) + "II0.0\2JJ//mv 2,1,0.0//\2", b.expect("@bI" + me(alice) + "II0.0\2JJ//mv"));
		assertEquals(end, b.expect(end));
		assertEquals(end, a.expect(end));
	}

	@Test
	public void talkShoutAndWhisper() throws Exception {
		Client c = login("carol");
		enter(a, home);
		enter(b, home);
		enter(c, home);
		a.send("@t", str("hello all"));
		assertEquals("@X" + me(alice) + "hello all\2H", c.expect("@X"));
		a.send("@w", str("HEY"));
		assertEquals("@Z" + me(alice) + "HEY\2H", b.expect("@Z"));
		a.send("@x", str("bob psst"));
		// A whisper reaches only the named target and the sender, never carol.
		assertEquals(me(alice) + "psst\2H", b.expect(me(alice) + "psst"));
		assertEquals(me(alice) + "psst\2H", a.expect(me(alice) + "psst"));
		c.none(me(alice) + "psst");
		// Talk, shout and whisper are each logged, three rows in all. The whisper is stored as
		// "psst", without the target's name.
		awaitValue("3", "SELECT COUNT(*) FROM chatlogs WHERE user_id = ? AND room_id = ?", alice, home);
		assertEquals(1, count("chatlogs WHERE message = 'psst'"));
	}

	@Test
	public void danceWaveAndTyping() throws Exception {
		enter(a, home);
		enter(b, home);
		a.send("A]", vl64.Encode(2));
		assertEquals("G`" + me(alice) + "J", b.expect("G`" + me(alice) + "J"));
		a.send("AS", "");
		assertEquals("Ga" + me(alice), b.expect("Ga"));
		a.send("D}", "");
		assertEquals("Ei" + me(alice) + "I", b.expect("Ei"));
		a.send("D~", "");
		assertEquals("Ei" + me(alice) + "H", b.expect("Ei"));
	}

	@Test
	public void changeLookInAndOutOfARoom() throws Exception {
		a.send("@l", "@AF" + str("newfig"));
		// Outside a room the user index field is -1 (M). The new look and gender are also saved to
		// utenti.
		assertEquals("DJMnewfig\2f\2\2", a.expect("DJ"));
		a.send("CN", "");
		a.expect("DA");
		assertEquals("newfig", value("SELECT figure FROM utenti WHERE id = ? AND sex = 'f'", alice));
		enter(a, home);
		enter(b, home);
		a.send("@l", "@AM" + str("other"));
		// Inside a room the same change is sent to the others with alice's index.
		assertEquals("DJ" + me(alice) + "other\2m\2\2", b.expect("DJ"));
	}

	@Test
	public void rateTheRoom() throws Exception {
		enter(a, home);
		a.send("DE", vl64.Encode(1));
		// A vote of 1 returns the new score, 1 (I), and stores a room_votes row.
		assertEquals("EYI", a.expect("EY"));
		assertEquals(1, count("room_votes WHERE roomid = ? AND userid = ? AND vote = 1", home, alice));
	}

	@Test
	public void settingsIconHomeRoomAndDelete() throws Exception {
		enter(a, home);
		a.send("FP", vl64.Encode(home));
		assertEquals("GQ" + vl64.Encode(home) + "alice home\2desc alice home\2HI" + vl64.Encode(25) + vl64.Encode(50) + "HIIIH", a.expect("GQ"));
		a.send("FB", vl64.Encode(1) + "icon");
		assertEquals("GHI", a.expect("GH"));
		assertEquals("iconI", value("SELECT figure FROM rooms WHERE id = ?", home));
		a.send("F@", vl64.Encode(home));
		assertEquals("GG" + vl64.Encode(home), a.expect("GG"));
		awaitValue("1", "SELECT principal FROM rooms WHERE id = ?", home);
		exec("INSERT INTO rooms_favourite VALUES (?, ?)", bob, home);
		b.send("@W", vl64.Encode(home));
		// bob does not own the room, so his delete must leave it in place.
		settle(b);
		assertEquals(1, count("rooms WHERE id = ?", home));
		a.send("@W", vl64.Encode(home));
		a.expect("@R");
		assertEquals(0, count("rooms WHERE id = ?", home));
		// Deleting the room also removes every favourite that points to it.
		assertEquals(0, count("rooms_favourite"));
	}

	@Test
	public void giveAndRemoveRights() throws Exception {
		enter(a, home);
		enter(b, home);
		// Only the owner can grant rights, so bob's attempt to grant them to himself is ignored.
		b.send("A`", vl64.Encode(bob));
		settle(b);
		assertEquals(0, count("rooms_rights"));
		a.send("A`", vl64.Encode(bob));
		b.expect("@j");
		assertEquals(1, count("rooms_rights WHERE room_id = ? AND user_id = ?", home, bob));
		// Aa takes a count (1) followed by that many user ids.
		a.send("Aa", vl64.Encode(1) + vl64.Encode(bob));
		assertEquals("G\177" + vl64.Encode(home) + vl64.Encode(bob), a.expect("G\177"));
		assertEquals(0, count("rooms_rights"));
		a.send("A`", vl64.Encode(bob));
		b.expect("@j");
		b.send("Aa", vl64.Encode(1) + vl64.Encode(bob));
		settle(b);
		// B[ clears every right in the room, but only when the owner sends it, so bob's attempt
		// changes nothing.
		b.send("B[", vl64.Encode(home));
		settle(b);
		assertEquals(1, count("rooms_rights"));
		a.send("B[", vl64.Encode(home));
		assertEquals("G\177" + vl64.Encode(home) + vl64.Encode(bob), a.expect("G\177"));
		assertEquals(0, count("rooms_rights"));
	}

	@Test
	public void hostEditAndCancelAnEvent() throws Exception {
		enter(a, home);
		a.send("EY", "");
		// No event is running yet, so EY returns EoIH.
		assertEquals("EoIH", a.expect("Eo"));
		a.send("EZ", vl64.Encode(4) + str("Party") + str("come") + vl64.Encode(1) + str("dance"));
		String created = a.expect("Er");
		String event = value("SELECT id FROM rooms_events WHERE room_id = ? AND title = 'Party' AND tag = 'dance'", home);
		// The event id, owner name and room id go out as plain text, and the category as vl64.
		assertTrue(created, created.startsWith("Er" + event + "\2alice\2" + home + "\2" + vl64.Encode(4) + "Party\2come\2"));
		assertTrue(created.endsWith("\2Jdance\2"));
		a.send("E\\", vl64.Encode(4) + str("Bash") + str("come") + vl64.Encode(0));
		assertTrue(a.expect("Er").startsWith("Er" + event + "\2alice\2" + home + "\2" + vl64.Encode(4) + "Bash\2"));
		assertEquals("Bash", value("SELECT title FROM rooms_events WHERE room_id = ?", home));
		a.send("E[", "");
		// After a cancel the reply is Er-1 and the rooms_events row is gone.
		assertEquals("Er-1", a.expect("Er"));
		assertEquals(0, count("rooms_events"));
	}

	@Test
	public void respectTagsAndBadges() throws Exception {
		exec("INSERT INTO user_tags VALUES (?, 'cool,nice')", bob);
		exec("INSERT INTO user_badges VALUES (?, 'ACH1', 1), (?, 'ACH2', 0)", bob, bob);
		enter(a, home);
		enter(b, home);
		a.send("Es", vl64.Encode(bob));
		assertEquals(vl64.Encode(bob) + "I", b.expect(vl64.Encode(bob) + "I"));
		// A respect is sent to everyone in the room and increments bob's respects count to 1.
		awaitValue("1", "SELECT respects FROM utenti WHERE id = ?", bob);
		a.send("B_", vl64.Encode(bob));
		assertEquals(vl64.Encode(bob) + "Jcool\2nice\2", a.expect(vl64.Encode(bob) + "J"));
		// Only the badge flagged 1 is shown on bob's profile, but his own badge list (B]) includes
		// both.
		assertEquals(vl64.Encode(bob) + "IIACH1\2", a.expect(vl64.Encode(bob) + "I"));
		b.send("B]", "");
		assertEquals("JACH1\2ACH2\2IIACH1\2", b.expect("JACH1"));
	}

	@Test
	public void theRoomTableOutlastsFiveHundredEntries() throws Exception {
		login("carol");
		// Each of the 501 cycles adds carol to the room and removes her again.
		for (int i = 0; i < 501; i++) {
			rm.adduser(home, carol);
			rm.deleteuseroom(carol);
		}
		enter(a, home);
		// alice still gets index 1 after the cycles, so removed entries free their slots rather
		// than using them up.
		assertEquals(1, rm.getidusroom(alice));
	}
}
