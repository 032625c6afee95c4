/*
 * Gives JUnit tests a live server on the loopback interface with a freshly truncated test
 * database, plus a plain-socket client that speaks the framed wire protocol. Each test runs
 * startServer first, which builds the schema once per JVM and empties every table. Tests then seed
 * rows with user, room and model, connect with client or login, and exchange messages via
 * Client.send and Client.expect. Because the server may write to the database after replying,
 * awaitValue and settle poll or round-trip before the test checks any state.
 */
package Virtual;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import Database.Database_2;
import Encoding.base64;
import Manager.Room;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;

/**
 * Test harness: a fresh test database from schema.sql, then what Connection.StartServer builds
 * (Database_2, Comunication, Room, a ServerSocket, one VirtualServer thread per accepted socket),
 * without Connection's constructor and its licence check; and a small wire-protocol client.
 */
public abstract class ServerTest {
	static final String DBNAME = "virtual_test";
	/**
	 * Static, so the schema is built only by the first test; later tests reuse the connection and
	 * just truncate.
	 */
	static Connection sql;
	ServerSocket server;
	Comunication TH;
	Room rm;
	/**
	 * Copy-on-write because the accept thread adds sessions while the test thread iterates them in
	 * session().
	 */
	List<VirtualServer> sessions = new CopyOnWriteArrayList<VirtualServer>();
	List<Client> clients = new ArrayList<Client>();

	@Before
	public void startServer() throws Exception {
		if (sql == null) {
			Connection root = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/", "root", "");
			root.createStatement().executeUpdate("DROP DATABASE IF EXISTS " + DBNAME);
			root.createStatement().executeUpdate("CREATE DATABASE " + DBNAME + " CHARACTER SET utf8");
			sql = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/" + DBNAME, "root", "");
			// Splits the schema file on semicolons and runs only the chunks containing CREATE, so
			// other statements in schema.sql are skipped.
			for (String ddl : new String(Files.readAllBytes(Paths.get("schema.sql")), StandardCharsets.UTF_8).split(";")) {
				if (ddl.contains("CREATE")) sql.createStatement().executeUpdate(ddl);
			}
		}
		ResultSet tables = sql.createStatement().executeQuery("SHOW TABLES");
		List<String> names = new ArrayList<String>();
		while (tables.next()) names.add(tables.getString(1));
		for (String t : names) sql.createStatement().executeUpdate("TRUNCATE TABLE " + t);
		Database_2 db = new Database_2(DBNAME, "root", "");
		TH = new Comunication();
		rm = new Room(db, TH);
		// Port 0 picks a free ephemeral port, which client() reads back from getLocalPort; the
		// backlog is 50.
		server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Thread accept = new Thread(() -> {
			// Closing the socket in stopServer makes accept throw; the empty catch swallows that,
			// and the loop then exits on isClosed.
			while (!server.isClosed()) {
				try {
					VirtualServer vs = new VirtualServer(server.accept(), db, TH, null, rm, server);
					sessions.add(vs);
					new Thread(vs).start();
				} catch (Exception e) {
				}
			}
		});
		// Daemon, so a blocked accept thread cannot keep the JVM alive after the tests.
		accept.setDaemon(true);
		accept.start();
	}

	@After
	public void stopServer() throws Exception {
		// Clients are closed before the server socket.
		for (Client c : clients) c.close();
		server.close();
	}

	// ---- database ----

	static int exec(String query, Object... params) throws Exception {
		PreparedStatement st = sql.prepareStatement(query, Statement.RETURN_GENERATED_KEYS);
		for (int i = 0; i < params.length; i++) st.setObject(i + 1, params[i]);
		st.executeUpdate();
		ResultSet keys = st.getGeneratedKeys();
		// Returns the first generated key, or 0 when the statement produced none.
		return keys.next() ? keys.getInt(1) : 0;
	}

	static String value(String query, Object... params) throws Exception {
		PreparedStatement st = sql.prepareStatement(query);
		for (int i = 0; i < params.length; i++) st.setObject(i + 1, params[i]);
		ResultSet rs = st.executeQuery();
		// Gives the first column of the first row, or null when no row matches.
		return rs.next() ? rs.getString(1) : null;
	}

	static int count(String query, Object... params) throws Exception {
		// The argument is a table name plus an optional WHERE clause, since the SELECT COUNT(*)
		// FROM prefix is added here.
		return Integer.parseInt(value("SELECT COUNT(*) FROM " + query, params));
	}

	/** Waits until the query gives the expected value (the server writes after it answers). */
	static void awaitValue(String expected, String query, Object... params) throws Exception {
		String v = null;
		// Polls up to 100 times, 50 ms apart, so it waits about five seconds before failing.
		for (int i = 0; i < 100; i++) {
			v = value(query, params);
			if (expected.equals(v)) return;
			Thread.sleep(50);
		}
		fail(query + " gave " + v + ", expected " + expected);
	}

	/** A user whose SSO ticket is "t" + name. */
	static int user(String name, int rank) throws Exception {
		// Each user also gets a user_info row.
		int id = exec("INSERT INTO utenti (username, figure, mission, rank, credits, pixels, lastvisit, ssoticket) VALUES (?, ?, ?, ?, 100, 50, '1-1-2026', ?)",
				name, "fig-" + name, "motto " + name, rank, "t" + name);
		exec("INSERT INTO user_info (user_id) VALUES (?)", id);
		return id;
	}

	static int room(String name, String owner, String password) throws Exception {
		// Every room uses model_a, so tests that need the model must also call model().
		return exec("INSERT INTO rooms (name, description, owner, password, model) VALUES (?, ?, ?, ?, 'model_a')", name, "desc " + name, owner, password);
	}

	static void model() throws Exception {
		exec("INSERT INTO room_models (id, door_x, door_y, door_dir, heightmap) VALUES ('model_a', 1, 1, 2, 'xxxxx\n00000\n00000\n00000')");
	}

	// ---- wire protocol ----

	static String b64(int n, int chars) {
		String s = "";
		// Writes n as chars characters of 64 plus a 6-bit group, most significant first; b64(65,
		// 2) gives groups 1 and 1, so "AA".
		for (int i = chars - 1; i >= 0; i--) s += (char) (64 + ((n >> (6 * i)) & 0x3f));
		return s;
	}

	static String str(String s) {
		// Prefixes the string with base64.Encode of its length.
		return base64.Encode(s.length()) + s;
	}

	Client client() throws Exception {
		Client c = new Client(new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort()));
		clients.add(c);
		return c;
	}

	/** Logs in with the user's ticket and waits until the whole login has run. */
	Client login(String name) throws Exception {
		Client c = client();
		c.send("F_", str("t" + name));
		c.expect("@E");
		c.send("CN", "");
		c.expect("DA");
		return c;
	}

	/** For a request with no reply: waits until the session has read it alone and handled it. */
	static void settle(Client c) throws Exception {
		Thread.sleep(100);
		c.send("CN", "");
		c.expect("DA");
	}

	VirtualServer session(int userid) {
		// Matches the numeric id against the session's user[0] as a string; returns null if no
		// logged-in session has that id yet.
		for (VirtualServer vs : sessions) if (vs.user != null && ("" + userid).equals(vs.user[0])) return vs;
		return null;
	}

	static class Client {
		Socket socket;
		InputStream in;
		StringBuilder pending = new StringBuilder();
		List<String> messages = new ArrayList<String>();
		boolean closed;

		Client(Socket s) throws Exception {
			socket = s;
			// The 50 ms timeout bounds each read so expect and none can loop with a time budget.
			socket.setSoTimeout(50);
			in = s.getInputStream();
		}

		void send(String header, String body) throws Exception {
			String m = header + body;
			// The 3-character length prefix counts the characters of header plus body.
			socket.getOutputStream().write((b64(m.length(), 3) + m).getBytes(StandardCharsets.UTF_8));
			socket.getOutputStream().flush();
		}

		void read() throws Exception {
			byte[] buf = new byte[8192];
			try {
				int n = in.read(buf);
				// On end of stream it marks the client closed and sleeps so that polling loops
				// still take their full time.
				if (n < 0) { closed = true; Thread.sleep(50); return; }
				pending.append(new String(buf, 0, n, StandardCharsets.UTF_8));
			} catch (SocketTimeoutException e) {
			}
			int end;
			// Incoming messages are delimited by the \1 character; a partial message stays in
			// pending until its delimiter arrives.
			while ((end = pending.indexOf("\1")) >= 0) {
				messages.add(pending.substring(0, end));
				pending.delete(0, end + 1);
			}
		}

		/** Waits for the first message starting with prefix, takes it and those before it. */
		String expect(String prefix) throws Exception {
			for (int t = 0; t < 100; t++) {
				for (int i = 0; i < messages.size(); i++) {
					if (messages.get(i).startsWith(prefix)) {
						String m = messages.get(i);
						// Messages before the match are dropped along with it.
						messages.subList(0, i + 1).clear();
						return m;
					}
				}
				read();
			}
			fail("no message " + prefix + " in " + messages);
			return null;
		}

		/** Asserts that no message starting with prefix comes within half a second. */
		void none(String prefix) throws Exception {
			for (int t = 0; t < 10; t++) read();
			// Checks every buffered message, including ones that arrived before this call.
			for (String m : messages) assertTrue("unexpected " + m, !m.startsWith(prefix));
		}

		void close() throws Exception {
			socket.close();
		}
	}
}
