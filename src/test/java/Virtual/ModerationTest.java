/*
 * Tests the moderator features. These are the ticket list sent at login, filing a call for help,
 * picking and releasing tickets, look-ups of a user, their chat and a room, alerts and cautions to
 * online and offline users, staff chat commands and a timed shutdown. The seed creates a rank-6
 * moderator, alice and bob, and a room owned by alice that is also set as her room_id. ticket
 * builds the exact HR packet expected for a ticket, and ticketRow inserts one with alice as sender
 * and bob as the reported user.
 */
package Virtual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import Encoding.vl64;

import org.junit.Before;
import org.junit.Test;

public class ModerationTest extends ServerTest {
	int mod, alice, bob, home;

	@Before
	public void seed() throws Exception {
		model();
		mod = user("mod", 6); alice = user("alice", 1); bob = user("bob", 1);
		home = room("alice home", "alice", "");
		exec("UPDATE utenti SET room_id = ? WHERE id = ?", home, alice);
	}

	/**
	 * tab is 1 for an open ticket and 2 for one picked by the receiving moderator. The two
	 * Encode(11) fields and the room name "alice home" are the same for every ticket here.
	 */
	static String ticket(int id, int tab, int type, int score, int sender, String sname, int reported, String rname, int moderator, String mname, String message, int room) {
		return "HR" + vl64.Encode(id) + vl64.Encode(tab) + vl64.Encode(11) + vl64.Encode(type) + vl64.Encode(11) + vl64.Encode(score)
				+ vl64.Encode(sender) + sname + "\2" + vl64.Encode(reported) + rname + "\2" + vl64.Encode(moderator) + mname + "\2"
				+ message + "\2" + vl64.Encode(room) + "alice home\2";
	}

	int ticketRow(int status, int moderator, String message) throws Exception {
		// The id returned by exec is used as the ticket id in the expected packets.
		return exec("INSERT INTO moderation_tickets (score, type, status, sender_id, reported_id, moderator_id, message, room_id, room_name) VALUES (1, 2, ?, ?, ?, ?, ?, ?, 'alice home')", status, alice, bob, moderator, message, home);
	}

	@Test
	public void moderatorToolAtLoginListsOpenAndOwnTickets() throws Exception {
		int other = user("other", 6);
		// The row with 0 in its last column must not be sent, so only "be nice" and "no spam" can
		// appear.
		exec("INSERT INTO moderation_presets VALUES (1, 'be nice', 1), (2, 'no spam', 1), (1, 'old', 0)");
		int open = ticketRow(0, 0, "open one"), mine = ticketRow(1, mod, "mine");
		ticketRow(1, other, "theirs");
		Client m = client();
		m.send("F_", str("tmod"));
		assertTrue(m.expect("HS").startsWith("HS" + "M" + "I" + "be nice\2"));
		// An open ticket comes first with tab 1 and no moderator. The moderator's own picked
		// ticket follows with tab 2, and a ticket held by another moderator is never sent.
		assertEquals(ticket(open, 1, 2, 1, alice, "alice", bob, "bob", 0, "", "open one", home), m.expect("HR"));
		assertEquals(ticket(mine, 2, 2, 1, alice, "alice", bob, "bob", mod, "mod", "mine", home), m.expect("HR"));
		m.expect("@E");
		m.none("HR");
	}

	@Test
	public void callForHelpFilesATicket() throws Exception {
		Client m = login("mod");
		Client a = login("alice");
		// The report names bob as the reported user. The ticket uses alice's stored room_id as its
		// room, and her cfhs counter rises to 1.
		a.send("GE", str("someone is scamming") + "H" + "J" + vl64.Encode(bob));
		assertEquals(ticket(1, 1, 2, 1, alice, "alice", bob, "bob", 0, "", "someone is scamming", home), m.expect("HR"));
		awaitValue("1", "SELECT cfhs FROM user_info WHERE user_id = ?", alice);
		assertEquals(1, count("moderation_tickets WHERE message = 'someone is scamming' AND sender_id = ? AND reported_id = ? AND status = 0", alice, bob));
		a.send("GE", str("hi") + "H" + "J" + vl64.Encode(bob));
		m.expect("HR");
		// The second call still files a ticket, which the moderator sees as another HR.
		awaitValue("1", "SELECT COUNT(*) FROM moderation_tickets WHERE message = 'hi'");
	}

	@Test
	public void pickAndReleaseATicket() throws Exception {
		user("other", 6);
		int id = ticketRow(0, 0, "help");
		Client m = login("mod");
		Client o = login("other");
		m.send("GB", "I" + vl64.Encode(id));
		assertEquals(ticket(id, 2, 2, 1, alice, "alice", bob, "bob", mod, "mod", "help", home), m.expect("HR"));
		// Other moderators get the short form, the id followed by H, which takes the picked ticket
		// off their open list.
		assertEquals("HR" + vl64.Encode(id) + "H", o.expect("HR"));
		assertEquals("1 " + mod, value("SELECT CONCAT(status, ' ', moderator_id) FROM moderation_tickets WHERE id = ?", id));
		m.send("GC", "I" + vl64.Encode(id));
		// Releasing resets status and moderator_id to 0 and sends the full open ticket to the
		// other moderators again.
		assertEquals(ticket(id, 1, 2, 1, alice, "alice", bob, "bob", 0, "", "help", home), o.expect("HR"));
		assertEquals("0 0", value("SELECT CONCAT(status, ' ', moderator_id) FROM moderation_tickets WHERE id = ?", id));
	}

	@Test
	public void lookUpsOfUserChatAndRoom() throws Exception {
		exec("UPDATE user_info SET cfhs = 2, cautions = 1 WHERE user_id = ?", alice);
		exec("INSERT INTO chatlogs VALUES (?, ?, 'd', 1, 'first'), (?, ?, 'd', 2, 'second')", alice, home, alice, home);
		Client m = login("mod");
		login("alice");
		m.send("GF", vl64.Encode(alice));
		assertTrue(m.expect("HU").matches("HU" + vl64.Encode(alice) + "alice\2.*IJHIH"));
		m.send("GG", vl64.Encode(alice));
		String entry = "II" + vl64.Encode(alice) + "alice\2";
		// The chat log is listed newest first, so "second" comes before "first".
		assertEquals("HX" + vl64.Encode(alice) + "alice\2IH" + vl64.Encode(6) + "TEST\2J" + entry + "second\2" + entry + "first\2", m.expect("HX"));
		m.send("GK", vl64.Encode(home));
		assertEquals("HZ" + vl64.Encode(home) + "HH" + vl64.Encode(alice) + "alice\2" + vl64.Encode(home) + "alice home\2desc alice home\2HH", m.expect("HZ"));
	}

	@Test
	public void alertAndCaution() throws Exception {
		Client m = login("mod");
		Client a = login("alice");
		// GN sends an alert and GM a caution. Both reach alice as BK text, but only the caution
		// increments her cautions count.
		m.send("GN", vl64.Encode(alice) + str("stop it") + "HH");
		assertEquals("BKstop it", a.expect("BK"));
		m.send("GM", vl64.Encode(alice) + str("last warning") + "HH");
		assertEquals("BKlast warning", a.expect("BK"));
		awaitValue("1", "SELECT cautions FROM user_info WHERE user_id = ?", alice);
	}

	@Test
	public void alertAndCautionAUserWhoIsNotOnline() throws Exception {
		Client m = login("mod");
		m.send("GN", vl64.Encode(bob) + str("stop it") + "HH");
		m.send("GM", vl64.Encode(bob) + str("last warning") + "HH");
		// bob is offline, yet his caution is still counted. The CN/DA exchange afterwards shows
		// the moderator's session still responds.
		awaitValue("1", "SELECT cautions FROM user_info WHERE user_id = ?", bob);
		m.send("CN", "");
		m.expect("DA");
	}

	@Test
	public void staffChatCommands() throws Exception {
		Client m = login("mod");
		Client a = login("alice");
		Client b = login("bob");
		for (Client c : new Client[] { m, a }) {
			c.send("FG", vl64.Encode(home) + str(""));
			c.expect("Er");
			c.send("Cf", "");
			c.expect("GFI");
		}
		// Each staff command arrives as normal talk beginning with a colon. None of them is
		// written to chatlogs, which the final assert checks.
		m.send("@t", str(":comandi"));
		assertTrue(m.expect("BK").startsWith("BKComandi"));
		m.send("@t", str(":ha hello all"));
		assertEquals("BKhello all", b.expect("BK"));
		m.send("@t", str(":roomalert hi room"));
		// :ha reaches bob even though he is outside the room, while :roomalert reaches only those
		// in the room, so bob must not see it.
		assertEquals("BKhi room", a.expect("BKhi"));
		b.none("BKhi");
		m.send("@t", str(":effetto 3"));
		// :effetto 3 sends the effect number 3 (K) for the moderator's own in-room index.
		assertEquals("Ge" + vl64.Encode(rm.getidusroom(mod)) + "K", a.expect("Ge" + vl64.Encode(rm.getidusroom(mod)) + "K"));
		m.send("@t", str(":linkalert"));
		m.expect("B!");
		m.send("@t", str(":ban"));
		assertEquals("@cMESSAGGIO\2", m.expect("@c"));
		m.send("@t", str(":nope"));
		assertEquals("BKCOMANDO NON TROVATO", m.expect("BKCOMANDO"));
		m.send("@t", str(":esci"));
		m.expect("D_D_1");
		a.send("@t", str(":ha not staff"));
		// A colon command from a rank-1 user is handled as ordinary room chat.
		assertTrue(m.expect("@X").endsWith(":ha not staff\2H"));
		assertEquals(0, count("chatlogs WHERE user_id = ?", mod));
	}

	@Test
	public void timedShutdownWarnsEveryoneAndClosesTheListener() throws Exception {
		Client m = login("mod");
		Client a = login("alice");
		m.send("@t", str(":offline 600"));
		// The countdown is sent to every user in vl64 (600), and the listening socket is then
		// closed.
		assertEquals("Dc" + vl64.Encode(600), a.expect("Dc"));
		for (int i = 0; i < 40 && !server.isClosed(); i++) Thread.sleep(50);
		assertTrue(server.isClosed());
	}
}
