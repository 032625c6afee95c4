/*
 * Tests the messenger handlers: user search, friend requests and how they are accepted or
 * declined, private messages with their stored send time, and following a friend into a room. Each
 * test logs users in as needed and checks the packets seen by each client along with the rows in
 * the messenger tables.
 */
package Virtual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import Encoding.vl64;

import java.util.Calendar;

import org.junit.Test;

public class MessengerTest extends ServerTest {

	@Test
	public void searchListsFriendsFirstAndOnlyTheSearchersFriends() throws Exception {
		int alice = user("alice", 1), bob = user("bob", 1), bobby = user("bobby", 1), carol = user("carol", 1);
		exec("INSERT INTO messenger_friendships VALUES (?, ?), (?, ?)", bob, alice, carol, bobby);
		Client a = login("alice");
		a.send("@i", str("bob"));
		// The results come in two groups, each led by a count. The first group holds the
		// searcher's friends (I: bob), the second everyone else who matches (I: bobby).
		assertEquals("Fs" + "I" + vl64.Encode(bob) + "bob\2motto bob\2HH\2I\2\2\2"
				+ "I" + vl64.Encode(bobby) + "bobby\2motto bobby\2HH\2I\2\2\2", a.expect("Fs"));
		a.send("@i", str("carol"));
		// carol is bobby's friend, not alice's, so the friends group is empty (H) and carol
		// appears only in the second group.
		assertEquals("FsH" + "I" + vl64.Encode(carol) + "carol\2motto carol\2HH\2I\2\2\2", a.expect("Fs"));
	}

	@Test
	public void friendRequestIsStoredAndSentToTheTarget() throws Exception {
		int alice = user("alice", 1), bob = user("bob", 1);
		Client b = login("bob");
		Client a = login("alice");
		a.send("@g", str("bob"));
		assertEquals("BD" + vl64.Encode(alice) + "alice\2" + alice + "\2", b.expect("BD"));
		awaitValue("1", "SELECT COUNT(*) FROM messenger_friendrequests WHERE userid_from = ? AND userid_to = ?", alice, bob);
	}

	@Test
	public void acceptMakesAFriendshipAndTellsBoth() throws Exception {
		int alice = user("alice", 1), bob = user("bob", 1), carol = user("carol", 1);
		exec("INSERT INTO messenger_friendrequests (userid_from, userid_to) VALUES (?, ?)", bob, alice);
		Client b = login("bob");
		Client a = login("alice");
		// carol has sent no request, so accepting her must do nothing. The later asserts find
		// exactly one friendship, the one with bob.
		a.send("@e", "I" + vl64.Encode(carol));
		settle(a);
		a.send("@e", "I" + vl64.Encode(bob));
		assertTrue(a.expect("@M").startsWith("@MHIH" + vl64.Encode(bob) + "bob\2IIHfig-bob\2"));
		assertTrue(b.expect("@M").startsWith("@MHIH" + vl64.Encode(alice) + "alice\2IIHfig-alice\2"));
		awaitValue("1", "SELECT COUNT(*) FROM messenger_friendships WHERE userid = ? AND friendid = ?", alice, bob);
		assertEquals(0, count("messenger_friendrequests"));
		assertEquals(1, count("messenger_friendships"));
	}

	@Test
	public void declineRemovesTheRequest() throws Exception {
		int alice = user("alice", 1), bob = user("bob", 1), carol = user("carol", 1);
		exec("INSERT INTO messenger_friendrequests (userid_from, userid_to) VALUES (?, ?), (?, ?)", bob, alice, carol, alice);
		Client a = login("alice");
		// Only bob's request is removed. carol's request to alice must remain.
		a.send("@f", "HI" + vl64.Encode(bob));
		awaitValue("0", "SELECT COUNT(*) FROM messenger_friendrequests WHERE userid_from = ?", bob);
		assertEquals(1, count("messenger_friendrequests WHERE userid_from = ?", carol));
	}

	@Test
	public void privateMessageReachesAnOnlineFriendWithTheTimeItWasSent() throws Exception {
		int alice = user("alice", 1), bob = user("bob", 1), carol = user("carol", 1);
		Client b = login("bob");
		Client a = login("alice");
		// The pause before each message moves the clock by more than a second, so the two sent_on
		// stamps differ. This shows the stamp includes seconds.
		Thread.sleep(1100);
		a.send("@a", vl64.Encode(bob) + str("ciao bob"));
		assertEquals("BF" + vl64.Encode(alice) + "ciao bob\2", b.expect("BF"));
		awaitValue("1", "SELECT COUNT(*) FROM messenger_messages WHERE userid = ? AND friendid = ? AND message = 'ciao bob'", alice, bob);
		Calendar now = Calendar.getInstance();
		String sent = value("SELECT sent_on FROM messenger_messages");
		// sent_on uses the local day, month with no leading zero, year and 24-hour hour, separated
		// as D-M-YYYY H:.
		assertTrue(sent, sent.startsWith(now.get(Calendar.DATE) + "-" + (now.get(Calendar.MONTH) + 1) + "-" + now.get(Calendar.YEAR) + " " + now.get(Calendar.HOUR_OF_DAY) + ":"));
		Thread.sleep(1100);
		a.send("@a", vl64.Encode(bob) + str("again"));
		b.expect("BF");
		awaitValue("2", "SELECT COUNT(*) FROM messenger_messages");
		assertNotEquals(sent, value("SELECT sent_on FROM messenger_messages WHERE message = 'again'"));

		a.send("@a", vl64.Encode(carol) + str("hello"));
		// carol is neither a friend nor online, so the message fails with error 5 ("QA") and
		// nothing is stored, leaving the count at 2.
		assertEquals("DE" + vl64.Encode(5) + vl64.Encode(carol), a.expect("DE"));
		assertEquals(2, count("messenger_messages"));
	}

	@Test
	public void followAFriendLoadsTheFriendsRoom() throws Exception {
		model();
		int alice = user("alice", 1), bob = user("bob", 1);
		int room = room("bobs room", "bob", "");
		Client b = login("bob");
		b.send("FG", vl64.Encode(room) + str(""));
		b.expect("Bf");
		b.send("Cf", "");
		b.expect("GFI");
		Client a = login("alice");
		// Following bob loads his room for alice: the model, the heightmap, then the room data.
		// bob sees her arrive, and her room_id is stored.
		a.send("DF", vl64.Encode(bob));
		assertEquals("AEmodel_a\2" + vl64.Encode(room), a.expect("AE"));
		assertTrue(a.expect("@_").startsWith("@_xxxxx00000"));
		assertTrue(a.expect("GFI").startsWith("GFI" + vl64.Encode(room) + "Hbobs room\2bob\2"));
		assertTrue(b.expect("@\\I").contains(vl64.Encode(alice) + "alice\2"));
		assertEquals("" + room, value("SELECT room_id FROM utenti WHERE id = ?", alice));
	}
}
