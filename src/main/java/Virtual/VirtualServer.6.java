package Virtual;

import Database.DatabaseClient;
import Encoding.vl64;

import Server.Utility;
import java.sql.ResultSet;

/**
 * Builds two room-list packets from the current user's friendships: PacketFq lists the rooms
 * friends are in now, PacketFp lists the rooms friends own. Each listed room is written either as
 * a plain room entry or, when it has an event, as one entry per event row.
 */
public class VirtualServer implements Runnable {

    public DatabaseClient DB;
    public Packet X;

    public Utility Utility;

    /**
     * user[0] is used as the current user's id and spliced unquoted into the friendship queries.
     */
    public String[] user;
    
    int y;

    /**
     * Null input stays null; concatenated into a query it becomes the text null inside the quotes.
     */
    private static String escapeSql(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled and single quotes are doubled, so a'b becomes a''b and a\b
        // becomes a\\b.
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * Sends the GCPA list: one entry per room that a friend's utenti row points at, in friend
     * order. Any exception means nothing is sent.
     */
    private void PacketFq() {
        try {
            ResultSet result1 = DB.Query("SELECT * FROM messenger_friendships WHERE userid = " + user[0]);
            String friends = new String();
            // f starts at 1, so after the loop f - 1 is the number of friend rows; friends holds
            // them with a trailing comma.
            int f = 1;
            while (result1.next()) {
                friends += "" + result1.getInt("friendid") + ",";
                f++;
            }
            // split drops the trailing empty entry, so "3,7," gives ["3","7"] and f - 1 = 2
            // matches its length. With no friends split gives [""] but the loop below runs zero
            // times.
            String[] split = friends.split(",");
            String packet = new String();
            int i = 0;
            String stanze = new String();

            for (int y = 0; y < f - 1; y++) {
                // Ids come from getInt, so each split entry is a plain integer.
                ResultSet result = DB.Query("SELECT * FROM utenti WHERE id = '" + split[y] + "'");
                while (result.next()) {
                    // A NULL room_id reads as 0 and is looked up like any other id. Ids are not
                    // de-duplicated: two friends in the same room list it, and count it, twice.
                    stanze += "" + result.getInt("room_id") + ",";
                }
            }

            String[] stanze_sp = stanze.split(",");
            // Needed because "".split(",") yields [""], and parseInt("") would throw and abort the
            // whole packet.
            if (!stanze.isEmpty()) {
                for (int z = 0; z < stanze_sp.length; z++) {
                    // Rooms without an event are described from the rooms table; event rooms are
                    // described from rooms_events, with owner and counters taken from rooms.
                    if (Utility.is_event(Integer.parseInt(stanze_sp[z])) == false) {
                        ResultSet result = DB.Query("SELECT * FROM rooms WHERE id = '" + stanze_sp[z] + "'");
                        while (result.next()) {
                            // An empty tag column still splits to [""], so this branch sends two
                            // empty tag fields instead of throwing.
                            if (result.getString("figure").length() > 0) {
                                String[] tag = result.getString("tag").split(",");
                                // With a single tag the second tag field is sent empty so every
                                // entry keeps the same layout; tags past the second are dropped,
                                // so "a,b,c" sends a and b.
                                if (tag.length > 1) {
                                    packet += vl64.Encode(result.getInt("id")) + "H" + result.getString("name") + ((char) 2)
                                            + result.getString("owner") + ((char) 2) + vl64.Encode(result.getInt("is_closed"))
                                            + vl64.Encode(result.getInt("users_active")) + vl64.Encode(result.getInt("max_visitors"))
                                            + result.getString("description") + ((char) 2) + "H" + vl64.Encode(result.getInt("trade_on"))
                                            + vl64.Encode(result.getInt("score")) + vl64.Encode(result.getInt("category_id")) + ((char) 2) + "J" + tag[0] + ((char) 2) + tag[1] + ((char) 2) + result.getString("figure");
                                } else {
                                    packet += vl64.Encode(result.getInt("id")) + "H" + result.getString("name") + ((char) 2)
                                            + result.getString("owner") + ((char) 2) + vl64.Encode(result.getInt("is_closed"))
                                            + vl64.Encode(result.getInt("users_active")) + vl64.Encode(result.getInt("max_visitors"))
                                            + result.getString("description") + ((char) 2) + "H" + vl64.Encode(result.getInt("trade_on"))
                                            + vl64.Encode(result.getInt("score")) + vl64.Encode(result.getInt("category_id")) + ((char) 2) + "J" + tag[0] + ((char) 2) + "" + ((char) 2) + result.getString("figure");
                                }
                            } else if (result.getString("tag").length() > 0) {
                                String[] tag = result.getString("tag").split(",");
                                if (tag.length > 1) {
                                    packet += vl64.Encode(result.getInt("id")) + "H" + result.getString("name") + ((char) 2)
                                            + result.getString("owner") + ((char) 2) + vl64.Encode(result.getInt("is_closed"))
                                            + vl64.Encode(result.getInt("users_active")) + vl64.Encode(result.getInt("max_visitors"))
                                            + result.getString("description") + ((char) 2) + "H" + vl64.Encode(result.getInt("trade_on"))
                                            + vl64.Encode(result.getInt("score")) + vl64.Encode(result.getInt("category_id")) + ((char) 2) + "J" + tag[0] + ((char) 2) + tag[1] + ((char) 2) + "HHHI";
                                } else {
                                    packet += vl64.Encode(result.getInt("id")) + "H" + result.getString("name") + ((char) 2)
                                            + result.getString("owner") + ((char) 2) + vl64.Encode(result.getInt("is_closed"))
                                            + vl64.Encode(result.getInt("users_active")) + vl64.Encode(result.getInt("max_visitors"))
                                            + result.getString("description") + ((char) 2) + "H" + vl64.Encode(result.getInt("trade_on"))
                                            + vl64.Encode(result.getInt("score")) + vl64.Encode(result.getInt("category_id")) + ((char) 2) + "J" + tag[0] + ((char) 2) + "" + ((char) 2) + "HHHI";
                                }
                            } else {
                                // With neither figure nor tag, the tag and figure fields are
                                // replaced by the fixed HHHHI tail.
                                packet += vl64.Encode(result.getInt("id")) + "H" + result.getString("name") + ((char) 2)
                                        + result.getString("owner") + ((char) 2) + vl64.Encode(result.getInt("is_closed"))
                                        + vl64.Encode(result.getInt("users_active")) + vl64.Encode(result.getInt("max_visitors"))
                                        + result.getString("description") + ((char) 2) + "H" + vl64.Encode(result.getInt("trade_on"))
                                        + vl64.Encode(result.getInt("score")) + vl64.Encode(result.getInt("category_id")) + ((char) 2) + "HHHHI";
                            }
                            // i must rise once per appended entry because it is sent as the entry
                            // count in the header.
                            i++;
                        }
                    } else {
                        String start_time = "", owner = new String();
                        // If rooms has no row for the id these defaults are sent: empty owner and
                        // figure, zero counters. With several rows the last one read wins.
                        int is_closed = 0, users_active = 0, max_visitors = 0, trade_on = 0, score = 0;
                        String figure = "";
                        ResultSet other_data = DB.Query("SELECT * FROM rooms WHERE id = '" + stanze_sp[z] + "'");
                        while (other_data.next()) {
                            owner = other_data.getString("owner");
                            is_closed = other_data.getInt("is_closed");
                            users_active = other_data.getInt("users_active");
                            max_visitors = other_data.getInt("max_visitors");
                            trade_on = other_data.getInt("trade_on");
                            score = other_data.getInt("score");
                            figure = other_data.getString("figure");
                        }
                        ResultSet query = DB.Query("SELECT * FROM rooms_events WHERE room_id = '" + stanze_sp[z] + "'");
                        while (query.next()) {
                            // The figure comes from the rooms row, but the tags come from the
                            // event row.
                            if (figure.length() > 0) {
                                String[] tag = query.getString("tag").split(",");
                                if (tag.length > 1) {
                                    packet += vl64.Encode(query.getInt("room_id")) + "I" + query.getString("title") + ((char) 2)
                                            + owner + ((char) 2) + vl64.Encode(is_closed) + vl64.Encode(users_active) + vl64.Encode(max_visitors)
                                            + query.getString("description") + ((char) 2) + "H" + vl64.Encode(trade_on) + vl64.Encode(score)
                                            + vl64.Encode(query.getInt("category_id")) + query.getString("start_time") + ((char) 2) + "J" + tag[0] + ((char) 2) + tag[1] + ((char) 2) + figure;
                                } else {
                                    packet += vl64.Encode(query.getInt("room_id")) + "I" + query.getString("title") + ((char) 2)
                                            + owner + ((char) 2) + vl64.Encode(is_closed) + vl64.Encode(users_active) + vl64.Encode(max_visitors)
                                            + query.getString("description") + ((char) 2) + "H" + vl64.Encode(trade_on) + vl64.Encode(score)
                                            + vl64.Encode(query.getInt("category_id")) + query.getString("start_time") + ((char) 2) + "J" + tag[0] + ((char) 2) + "" + ((char) 2) + figure;
                                }
                            } else if (query.getString("tag").length() > 0) {
                                String[] tag = query.getString("tag").split(",");
                                if (tag.length > 1) {
                                    packet += vl64.Encode(query.getInt("room_id")) + "I" + query.getString("title") + ((char) 2)
                                            + owner + ((char) 2) + vl64.Encode(is_closed) + vl64.Encode(users_active) + vl64.Encode(max_visitors)
                                            + query.getString("description") + ((char) 2) + "H" + vl64.Encode(trade_on) + vl64.Encode(score)
                                            + vl64.Encode(query.getInt("category_id")) + query.getString("start_time") + ((char) 2) + "J" + tag[0] + ((char) 2) + tag[1] + ((char) 2) + "HHHI";
                                } else {
                                    packet += vl64.Encode(query.getInt("room_id")) + "I" + query.getString("title") + ((char) 2)
                                            + owner + ((char) 2) + vl64.Encode(is_closed) + vl64.Encode(users_active) + vl64.Encode(max_visitors)
                                            + query.getString("description") + ((char) 2) + "H" + vl64.Encode(trade_on) + vl64.Encode(score)
                                            + vl64.Encode(query.getInt("category_id")) + query.getString("start_time") + ((char) 2) + "J" + tag[0] + ((char) 2) + "" + ((char) 2) + "HHHI";
                                }
                            } else {
                                // Event fallback tail is HHHHH, one character different from the
                                // plain room tail.
                                packet += vl64.Encode(query.getInt("room_id")) + "I" + query.getString("title") + ((char) 2)
                                        + owner + ((char) 2) + vl64.Encode(is_closed) + vl64.Encode(users_active) + vl64.Encode(max_visitors)
                                        + query.getString("description") + ((char) 2) + "H" + vl64.Encode(trade_on) + vl64.Encode(score)
                                        + vl64.Encode(query.getInt("category_id")) + query.getString("start_time") + ((char) 2) + "HHHHH";
                            }
                            i++;
                        }
                    }
                }
            }
            // Char 1 ends the packet after the last entry, even when there are no entries.
            packet += ((char) 1);
            // Layout: header, char 2, vl64 entry count, then the entries back to back.
            String packetc = "GCPA" + ((char) 2) + "" + vl64.Encode(i) + "" + packet;
            X.SendPacket(packetc);
        } catch (Exception con) {
            // SendPacket is inside the try, so a failure in any query or parse sends nothing at
            // all.
            con.printStackTrace();
        }
    }

    /**
     * Sends the GCK list: rooms owned by each friend, looked up by the name returned for the
     * friend's id. Entry layout matches PacketFq.
     */
    private void PacketFp() {
        try {
            ResultSet result1 = DB.Query("SELECT * FROM messenger_friendships WHERE userid = " + user[0]);
            String friends = new String();
            int f = 1;
            while (result1.next()) {
                friends += "" + result1.getInt("friendid") + ",";
                f++;
            }
            String[] split = friends.split(",");
            String packet = new String();
            int i = 0;
            String stanze = new String();
            // With no friendship rows, only the empty GCK packet with a count of zero is sent.
            if (!friends.isEmpty()) {
                for (int y = 0; y < f - 1; y++) {
                    String sy = split[y];
                    String name = Utility.getUserNamefromID(sy);
                    ResultSet result = DB.Query("SELECT * FROM rooms WHERE owner = '" + escapeSql(name) + "'");
                    while (result.next()) {
                        // stanze is never cleared, so for each friend it still holds the ids
                        // gathered for every earlier friend.
                        stanze += result.getInt("id") + ",";
                    }
                    String[] stanze_sp = stanze.split(",");
                    // Keeps parseInt away from the lone empty entry that split returns while
                    // stanze is still empty.
                    if (stanze_sp.length > 1) {
                        for (int z = 0; z < stanze_sp.length; z++) {
                            if (Utility.is_event(Integer.parseInt(stanze_sp[z])) == false) {
                                // The owner filter means ids carried over from earlier friends
                                // match no row here, so those rooms are not listed again under
                                // this friend.
                                result = DB.Query("SELECT * FROM rooms WHERE id = '" + stanze_sp[z] + "' AND owner = '" + escapeSql(name) + "'");
                                while (result.next()) {
                                    if (result.getString("figure").length() > 0) {
                                        String[] tag = result.getString("tag").split(",");
                                        if (tag.length > 1) {
                                            packet += vl64.Encode(result.getInt("id")) + "H" + result.getString("name") + ((char) 2)
                                                    + result.getString("owner") + ((char) 2) + vl64.Encode(result.getInt("is_closed"))
                                                    + vl64.Encode(result.getInt("users_active")) + vl64.Encode(result.getInt("max_visitors"))
                                                    + result.getString("description") + ((char) 2) + "H" + vl64.Encode(result.getInt("trade_on"))
                                                    + vl64.Encode(result.getInt("score")) + vl64.Encode(result.getInt("category_id")) + ((char) 2) + "J" + tag[0] + ((char) 2) + tag[1] + ((char) 2) + result.getString("figure");
                                        } else {
                                            packet += vl64.Encode(result.getInt("id")) + "H" + result.getString("name") + ((char) 2)
                                                    + result.getString("owner") + ((char) 2) + vl64.Encode(result.getInt("is_closed"))
                                                    + vl64.Encode(result.getInt("users_active")) + vl64.Encode(result.getInt("max_visitors"))
                                                    + result.getString("description") + ((char) 2) + "H" + vl64.Encode(result.getInt("trade_on"))
                                                    + vl64.Encode(result.getInt("score")) + vl64.Encode(result.getInt("category_id")) + ((char) 2) + "J" + tag[0] + ((char) 2) + "" + ((char) 2) + result.getString("figure");
                                        }
                                    } else if (result.getString("tag").length() > 0) {
                                        String[] tag = result.getString("tag").split(",");
                                        if (tag.length > 1) {
                                            packet += vl64.Encode(result.getInt("id")) + "H" + result.getString("name") + ((char) 2)
                                                    + result.getString("owner") + ((char) 2) + vl64.Encode(result.getInt("is_closed"))
                                                    + vl64.Encode(result.getInt("users_active")) + vl64.Encode(result.getInt("max_visitors"))
                                                    + result.getString("description") + ((char) 2) + "H" + vl64.Encode(result.getInt("trade_on"))
                                                    + vl64.Encode(result.getInt("score")) + vl64.Encode(result.getInt("category_id")) + ((char) 2) + "J" + tag[0] + ((char) 2) + tag[1] + ((char) 2) + "HHHI";
                                        } else {
                                            packet += vl64.Encode(result.getInt("id")) + "H" + result.getString("name") + ((char) 2)
                                                    + result.getString("owner") + ((char) 2) + vl64.Encode(result.getInt("is_closed"))
                                                    + vl64.Encode(result.getInt("users_active")) + vl64.Encode(result.getInt("max_visitors"))
                                                    + result.getString("description") + ((char) 2) + "H" + vl64.Encode(result.getInt("trade_on"))
                                                    + vl64.Encode(result.getInt("score")) + vl64.Encode(result.getInt("category_id")) + ((char) 2) + "J" + tag[0] + ((char) 2) + "" + ((char) 2) + "HHHI";
                                        }
                                    } else {
                                        packet += vl64.Encode(result.getInt("id")) + "H" + result.getString("name") + ((char) 2)
                                                + result.getString("owner") + ((char) 2) + vl64.Encode(result.getInt("is_closed"))
                                                + vl64.Encode(result.getInt("users_active")) + vl64.Encode(result.getInt("max_visitors"))
                                                + result.getString("description") + ((char) 2) + "H" + vl64.Encode(result.getInt("trade_on"))
                                                + vl64.Encode(result.getInt("score")) + vl64.Encode(result.getInt("category_id")) + ((char) 2) + "HHHHI";
                                    }
                                    // Counts entries for the header, as in PacketFq.
                                    i++;
                                }
                            } else {
                                String start_time = "", owner = new String();
                                int is_closed = 0, users_active = 0, max_visitors = 0, trade_on = 0, score = 0;
                                String figure = "";
                                ResultSet other_data = DB.Query("SELECT * FROM rooms WHERE id = '" + stanze_sp[z] + "' AND owner = '" + escapeSql(name) + "'");
                                while (other_data.next()) {
                                    owner = other_data.getString("owner");
                                    is_closed = other_data.getInt("is_closed");
                                    users_active = other_data.getInt("users_active");
                                    max_visitors = other_data.getInt("max_visitors");
                                    trade_on = other_data.getInt("trade_on");
                                    score = other_data.getInt("score");
                                    figure = other_data.getString("figure");
                                }
                                // Unlike the rooms lookup above, this query has no owner filter.
                                ResultSet query = DB.Query("SELECT * FROM rooms_events WHERE room_id = '" + stanze_sp[z] + "'");
                                while (query.next()) {
                                    if (figure.length() > 0) {
                                        String[] tag = query.getString("tag").split(",");
                                        if (tag.length > 1) {
                                            packet += vl64.Encode(query.getInt("room_id")) + "I" + query.getString("title") + ((char) 2)
                                                    + owner + ((char) 2) + vl64.Encode(is_closed) + vl64.Encode(users_active) + vl64.Encode(max_visitors)
                                                    + query.getString("description") + ((char) 2) + "H" + vl64.Encode(trade_on) + vl64.Encode(score)
                                                    + vl64.Encode(query.getInt("category_id")) + query.getString("start_time") + ((char) 2) + "J" + tag[0] + ((char) 2) + tag[1] + ((char) 2) + figure;
                                        } else {
                                            packet += vl64.Encode(query.getInt("room_id")) + "I" + query.getString("title") + ((char) 2)
                                                    + owner + ((char) 2) + vl64.Encode(is_closed) + vl64.Encode(users_active) + vl64.Encode(max_visitors)
                                                    + query.getString("description") + ((char) 2) + "H" + vl64.Encode(trade_on) + vl64.Encode(score)
                                                    + vl64.Encode(query.getInt("category_id")) + query.getString("start_time") + ((char) 2) + "J" + tag[0] + ((char) 2) + "" + ((char) 2) + figure;
                                        }
                                    } else if (query.getString("tag").length() > 0) {
                                        String[] tag = query.getString("tag").split(",");
                                        if (tag.length > 1) {
                                            packet += vl64.Encode(query.getInt("room_id")) + "I" + query.getString("title") + ((char) 2)
                                                    + owner + ((char) 2) + vl64.Encode(is_closed) + vl64.Encode(users_active) + vl64.Encode(max_visitors)
                                                    + query.getString("description") + ((char) 2) + "H" + vl64.Encode(trade_on) + vl64.Encode(score)
                                                    + vl64.Encode(query.getInt("category_id")) + query.getString("start_time") + ((char) 2) + "J" + tag[0] + ((char) 2) + tag[1] + ((char) 2) + "HHHI";
                                        } else {
                                            packet += vl64.Encode(query.getInt("room_id")) + "I" + query.getString("title") + ((char) 2)
                                                    + owner + ((char) 2) + vl64.Encode(is_closed) + vl64.Encode(users_active) + vl64.Encode(max_visitors)
                                                    + query.getString("description") + ((char) 2) + "H" + vl64.Encode(trade_on) + vl64.Encode(score)
                                                    + vl64.Encode(query.getInt("category_id")) + query.getString("start_time") + ((char) 2) + "J" + tag[0] + ((char) 2) + "" + ((char) 2) + "HHHI";
                                        }
                                    } else {
                                        packet += vl64.Encode(query.getInt("room_id")) + "I" + query.getString("title") + ((char) 2)
                                                + owner + ((char) 2) + vl64.Encode(is_closed) + vl64.Encode(users_active) + vl64.Encode(max_visitors)
                                                + query.getString("description") + ((char) 2) + "H" + vl64.Encode(trade_on) + vl64.Encode(score)
                                                + vl64.Encode(query.getInt("category_id")) + query.getString("start_time") + ((char) 2) + "HHHHH";
                                    }
                                    i++;
                                }
                            }
                        }
                    }
                }
            }
            packet += ((char) 1);
            // Same layout as the GCPA packet: header, char 2, vl64 count, entries, char 1.
            String packetc = "GCK" + ((char) 2) + "" + vl64.Encode(i) + "" + packet;
            X.SendPacket(packetc);
        } catch (Exception con) {
            con.printStackTrace();
        }
    }
}
