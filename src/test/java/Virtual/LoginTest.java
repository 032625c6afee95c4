/*
 * Exercises connection handling and login. It covers the Flash policy reply, a message split
 * across two socket writes, the packets sent at login (rights, pixels, user data, friends,
 * requests), friend notices when a user disconnects, how a session ends after a close or a reset,
 * and the pixel timer. It also checks vl64 encoding on fixed values and round-trips.
 */
package Virtual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import Encoding.vl64;

import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.util.TimerTask;

import org.junit.Test;

public class LoginTest extends ServerTest {

	@Test
	public void policyRequestGetsThePolicyAndTheSocketIsClosed() throws Exception {
		Client c = client();
		c.socket.getOutputStream().write("<policy-file-request/>\0".getBytes(StandardCharsets.UTF_8));
		// A policy request is answered with the cross-domain XML, after which the server closes
		// the socket. The loop reads up to 40 times until the close is seen.
		assertTrue(c.expect("<?xml").contains("<allow-access-from domain=\"*\" to-ports=\"1-65535\" />"));
		for (int i = 0; i < 40 && !c.closed; i++) c.read();
		assertTrue(c.closed);
	}

	@Test
	public void sessionParameters() throws Exception {
		Client c = client();
		c.send("CN", "");
		assertTrue(c.expect("DA").contains("dd-MM-yyyy"));
		// a message that arrives over two reads
		c.socket.getOutputStream().write("@@BC".getBytes(StandardCharsets.UTF_8));
		Thread.sleep(200);
		c.socket.getOutputStream().write("N".getBytes(StandardCharsets.UTF_8));
		assertTrue(c.expect("DA").contains("dd-MM-yyyy"));
	}

	@Test
	public void loginSendsRightsUserFriendsPixelsAndRequests() throws Exception {
		int alice = user("alice", 1), bob = user("bob", 1), carol = user("carol", 1);
		exec("INSERT INTO system_fuserights VALUES ('fuse_login', 1), ('fuse_mod', 6)");
		exec("INSERT INTO messenger_friendships VALUES (?, ?)", bob, alice);
		exec("INSERT INTO messenger_friendrequests (userid_from, userid_to) VALUES (?, ?)", carol, alice);
		Client b = login("bob");
		Client a = client();
		a.send("F_", str("talice"));
		// alice has rank 1, so only fuse_login is listed and fuse_mod, which needs rank 6, is left
		// out.
		assertEquals("@BI" + "fuse_login\2", a.expect("@B"));
		assertEquals("Fv" + vl64.Encode(50), a.expect("Fv"));
		assertTrue(a.expect("@E").startsWith("@E" + alice + "\2alice\2fig-alice\2"));
		assertTrue(a.expect("@L").contains(vl64.Encode(bob) + "bob\2II"));
		assertEquals("BD" + vl64.Encode(carol) + "carol\2" + carol + "\2", a.expect("BD"));
		// bob, who is already online, gets an @M update once his friend alice logs in.
		assertTrue(b.expect("@M").contains(vl64.Encode(alice) + "alice\2"));

		Client x = client();
		x.send("F_", str("nobody"));
		// A ticket that matches no user is rejected with D_D_1.
		assertEquals("D_D_1", x.expect("D_D_1"));
	}

	@Test
	public void disconnectTellsFriendsAndAllowsANewLogin() throws Exception {
		int alice = user("alice", 1), bob = user("bob", 1);
		exec("INSERT INTO messenger_friendships VALUES (?, ?)", alice, bob);
		Client b = login("bob");
		Client a = login("alice");
		b.expect("@M");
		a.close();
		assertTrue(b.expect("@MH\2H" + vl64.Encode(alice) + "alice\2IHH").endsWith("1-1-2026\2\2\2"));
		// TH.isOnline must turn false before the second login, or that login would clash with the
		// old session.
		for (int i = 0; i < 40 && TH.isOnline(alice); i++) Thread.sleep(50);
		login("alice");
	}

	@Test
	public void aResetConnectionEndsTheSession() throws Exception {
		int alice = user("alice", 1);
		Client a = login("alice");
		// Setting linger to true with a timeout of 0 makes close send a TCP reset instead of a
		// normal FIN.
		a.socket.setSoLinger(true, 0);
		a.close();
		for (int i = 0; i < 40 && TH.isOnline(alice); i++) Thread.sleep(50);
		login("alice");
	}

	@Test
	public void anEndedSessionStopsItsPixelTimerAndClosesItsDatabaseConnection() throws Exception {
		int alice = user("alice", 1);
		Client p = client();
		p.socket.getOutputStream().write("<policy-file-request/>\0".getBytes(StandardCharsets.UTF_8));
		p.expect("<?xml");
		Client a = login("alice");
		VirtualServer vs = session(alice);
		a.close();
		// Every session must close its database statement, including the one created by the
		// policy-only client above.
		for (VirtualServer s : sessions) {
			for (int i = 0; i < 40 && !s.DB.stmt.isClosed(); i++) Thread.sleep(50);
			assertTrue(s.DB.stmt.isClosed());
		}
		// java.util.Timer.schedule throws IllegalStateException once the timer has been cancelled,
		// which shows the pixel timer was stopped.
		assertThrows(IllegalStateException.class, () -> vs.timer.schedule(new TimerTask() { public void run() {} }, 0));
	}

	@Test
	public void pixelIncomeAddsTwentyAndSendsIt() throws Exception {
		int alice = user("alice", 1);
		Client a = login("alice");
		// SendPixels is a non-static inner class, so its constructor takes the owning
		// VirtualServer. Running it once adds 20 pixels to the starting 50, giving 70.
		Constructor<?> task = Class.forName("Virtual.VirtualServer$SendPixels").getDeclaredConstructor(VirtualServer.class);
		task.setAccessible(true);
		((Runnable) task.newInstance(session(alice))).run();
		assertEquals("Fv" + vl64.Encode(70) + vl64.Encode(20), a.expect("Fv"));
		awaitValue("70", "SELECT pixels FROM utenti WHERE id = ?", alice);
	}

	@Test
	public void vl64RoundTrip() {
		assertEquals("H", vl64.Encode(0));
		assertEquals("M", vl64.Encode(-1));
		assertEquals("RL", vl64.Encode(50));
		assertEquals("PY", vl64.Encode(100));
		for (int n : new int[] { 0, 1, 3, 4, -1, 50, 100, 5000, -5000 }) {
			// The trailing "Hxyz" shows that Decode reads only the chars the first one announces.
			// Values 4, 50, 100 and 5000 take more than one char.
			assertEquals(n, vl64.Decode(vl64.Encode(n) + "Hxyz"));
		}
	}
}
