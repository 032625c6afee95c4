package Virtual;

import Database.DatabaseClient;
import Encoding.vl64;

import Server.Utility;
import java.sql.ResultSet;

/**
 * Builds two room-list packets for the user in user[0] and hands each to X.SendPacket: favourites
 * under "GCRA" and the recent-room list under "GCSA". Both methods share one entry layout, so a
 * change to one branch has to be made in all the others.
 */
public class VirtualServer implements Runnable {

    public DatabaseClient DB;
    public Packet X;
    public Utility Utility;
    /**
     * user[0] is used as the user id in every query, so it must be set before either packet method
     * runs.
     */
    public String[] user;
    
    int y;

    private void PacketFs() {
        try {

            String stanze_favorite = new String();
            ResultSet result = DB.Query("SELECT * FROM rooms_favourite WHERE user_id = " + user[0]);

            while (result.next()) {

                stanze_favorite += result.getInt("room_id") + ",";
            }

            String[] split = stanze_favorite.split(",");
            String packet = new String();
            int i = 0;

            // Splitting an empty string gives one empty element, which parseInt would reject. This
            // guard sends an empty list instead. With ids "5,7," the split gives ["5","7"],
            // because the trailing empty piece is dropped.
            if (!stanze_favorite.isEmpty()) {
                for (int y = 0; y < split.length; y++) {

                    // Ids for which Utility.is_event is true take their title, description,
                    // category and start time from rooms_events. Everything else still comes from
                    // rooms.
                    if (!Utility.is_event(Integer.parseInt(split[y]))) {

                        result = DB.Query("SELECT * FROM rooms WHERE id = '" + split[y] + "'");
                        while (result.next()) {

                            // getString returns null for SQL NULL, so a NULL figure or tag throws
                            // here. The catch then drops the whole packet.
                            if (result.getString("figure").length() > 0) {

                                // Only the first two comma-separated tags are sent: "a,b,c" gives
                                // "a" and "b". A single tag sends an empty second field.
                                String[] tag = result.getString("tag").split(",");

                                if (tag.length > 1) {
                                    packet += vl64.Encode(result.getInt("id")) + "H" + result.getString("name") + (char) 2 + result.getString("owner") + (char) 2
                                            + vl64.Encode(result.getInt("is_closed")) + vl64.Encode(result.getInt("users_active")) + vl64.Encode(result.getInt("max_visitors")) + result.getString("description") + (char) 2 + "H" + vl64.Encode(result.getInt("trade_on"))
                                            + vl64.Encode(result.getInt("score")) + vl64.Encode(result.getInt("category_id")) + (char) 2 + "J" + tag[0] + (char) 2
                                            + tag[1] + (char) 2 + result.getString("figure");
                                } else if (tag.length < 2) {
                                    packet += vl64.Encode(result.getInt("id")) + "H" + result.getString("name") + (char) 2 + result.getString("owner") + (char) 2
                                            + vl64.Encode(result.getInt("is_closed")) + vl64.Encode(result.getInt("users_active")) + vl64.Encode(result.getInt("max_visitors")) + result.getString("description") + (char) 2 + "H" + vl64.Encode(result.getInt("trade_on"))
                                            + vl64.Encode(result.getInt("score")) + vl64.Encode(result.getInt("category_id")) + (char) 2 + "J" + tag[0] + (char) 2
                                            + "" + (char) 2 + result.getString("figure");
                                }

                            } else if (result.getString("tag").length() > 0) {
                                String[] tag = result.getString("tag").split(",");

                                if (tag.length > 1) {
                                    packet += vl64.Encode(result.getInt("id")) + "H" + result.getString("name") + (char) 2 + result.getString("owner") + (char) 2
                                            + vl64.Encode(result.getInt("is_closed")) + vl64.Encode(result.getInt("users_active")) + vl64.Encode(result.getInt("max_visitors")) + result.getString("description") + (char) 2 + "H" + vl64.Encode(result.getInt("trade_on"))
                                            + vl64.Encode(result.getInt("score")) + vl64.Encode(result.getInt("category_id")) + (char) 2 + "J" + tag[0] + (char) 2
                                            + tag[1] + (char) 2 + "HHHI";
                                } else if (tag.length < 2) {
                                    packet += vl64.Encode(result.getInt("id")) + "H" + result.getString("name") + (char) 2 + result.getString("owner") + (char) 2
                                            + vl64.Encode(result.getInt("is_closed")) + vl64.Encode(result.getInt("users_active")) + vl64.Encode(result.getInt("max_visitors")) + result.getString("description") + (char) 2 + "H" + vl64.Encode(result.getInt("trade_on"))
                                            + vl64.Encode(result.getInt("score")) + vl64.Encode(result.getInt("category_id")) + (char) 2 + "J" + tag[0] + (char) 2
                                            + "" + (char) 2 + "HHHI";


                                }
                            } else {
                                // With neither figure nor tag, the tag fields and figure are
                                // replaced by the fixed "HHHHI" tail.
                                packet += vl64.Encode(result.getInt("id")) + "H" + result.getString("name") + (char) 2 + result.getString("owner") + (char) 2
                                        + vl64.Encode(result.getInt("is_closed")) + vl64.Encode(result.getInt("users_active")) + vl64.Encode(result.getInt("max_visitors")) + result.getString("description") + (char) 2 + "H" + vl64.Encode(result.getInt("trade_on"))
                                        + vl64.Encode(result.getInt("score")) + vl64.Encode(result.getInt("category_id")) + (char) 2 + "HHHHI";

                            }
                            // One count per rooms row written.
                            i++;
                        }

                    } else {

                        String start_time = "";
                        String owner = new String();
                        int is_closed = 0;
                        int users_active = 0;
                        int max_visitors = 0;
                        int trade_on = 0;
                        int score = 0;
                        String figure = "";

                        ResultSet other_data = DB.Query("SELECT * FROM rooms WHERE id = '" + split[y] + "'");
                        // If the id matches several rows the last one wins. If it matches none,
                        // owner stays empty, the numbers stay 0 and figure stays empty, so the
                        // figure branch is skipped.
                        while (other_data.next()) {
                            owner = other_data.getString("owner");
                            is_closed = other_data.getInt("is_closed");
                            users_active = other_data.getInt("users_active");
                            max_visitors = other_data.getInt("max_visitors");
                            trade_on = other_data.getInt("trade_on");
                            score = other_data.getInt("score");
                            figure = other_data.getString("figure");
                        }

                        ResultSet query = DB.Query("SELECT * FROM rooms_events WHERE room_id = '" + split[y] + "'");
                        while (query.next()) {


                            // figure comes from the rooms row, but tag comes from the event row.
                            if (figure.length() > 0) {
                                String[] tag = query.getString("tag").split(",");

                                if (tag.length > 1) {
                                    // Event entries use "I" after the id, where room entries use
                                    // "H". They also put the start time where room entries have
                                    // only char 2.
                                    packet += vl64.Encode(query.getInt("room_id")) + "I" + query.getString("title") + (char) 2 + owner + (char) 2
                                            + vl64.Encode(is_closed) + vl64.Encode(users_active) + vl64.Encode(max_visitors) + query.getString("description") + (char) 2 + "H" + vl64.Encode(trade_on)
                                            + vl64.Encode(score) + vl64.Encode(query.getInt("category_id")) + query.getString("start_time") + (char) 2 + "J" + tag[0] + (char) 2
                                            + tag[1] + (char) 2 + figure;
                                } else if (tag.length < 2) {
                                    packet += vl64.Encode(query.getInt("room_id")) + "I" + query.getString("title") + (char) 2 + owner + (char) 2
                                            + vl64.Encode(is_closed) + vl64.Encode(users_active) + vl64.Encode(max_visitors) + query.getString("description") + (char) 2 + "H" + vl64.Encode(trade_on)
                                            + vl64.Encode(score) + vl64.Encode(query.getInt("category_id")) + query.getString("start_time") + (char) 2 + "J" + tag[0] + (char) 2
                                            + "" + (char) 2 + figure;
                                }

                            } else if (query.getString("tag").length() > 0) {
                                String[] tag = query.getString("tag").split(",");

                                if (tag.length > 1) {
                                    packet += vl64.Encode(query.getInt("room_id")) + "I" + query.getString("title") + (char) 2 + owner + (char) 2
                                            + vl64.Encode(is_closed) + vl64.Encode(users_active) + vl64.Encode(max_visitors) + query.getString("description") + (char) 2 + "H" + vl64.Encode(trade_on)
                                            + vl64.Encode(score) + vl64.Encode(query.getInt("category_id")) + query.getString("start_time") + (char) 2 + "J" + tag[0] + (char) 2
                                            + tag[1] + (char) 2 + "HHHI";
                                } else if (tag.length < 2) {
                                    packet += vl64.Encode(query.getInt("room_id")) + "I" + query.getString("title") + (char) 2 + owner + (char) 2
                                            + vl64.Encode(is_closed) + vl64.Encode(users_active) + vl64.Encode(max_visitors) + query.getString("description") + (char) 2 + "H" + vl64.Encode(trade_on)
                                            + vl64.Encode(score) + vl64.Encode(query.getInt("category_id")) + query.getString("start_time") + (char) 2 + "J" + tag[0] + (char) 2
                                            + "" + (char) 2 + "HHHI";


                                }
                            } else {
                                // Event entries with neither figure nor tag end in "HHHHH", where
                                // room entries end in "HHHHI".
                                packet += vl64.Encode(query.getInt("room_id")) + "I" + query.getString("title") + (char) 2 + owner + (char) 2
                                        + vl64.Encode(is_closed) + vl64.Encode(users_active) + vl64.Encode(max_visitors) + query.getString("description") + (char) 2 + "H" + vl64.Encode(trade_on)
                                        + vl64.Encode(score) + vl64.Encode(query.getInt("category_id")) + query.getString("start_time") + (char) 2 + "HHHHH";

                            }
                            // Counted per event row, so a room with two rooms_events rows yields
                            // two entries.
                            i++;
                        }


                    }
                }
            }

            // Char 1 closes the list and is added even when no entry was written.
            packet += (char) 1;

            // The count goes before the entries. i counts entries actually written, not ids, so an
            // id with no rooms row adds nothing and is not counted. With no favourites the packet
            // is "GCRA", char 2, vl64.Encode(0), char 1.
            final String packetc = "GCRA" + (char) 2 + vl64.Encode(i) + packet;
            X.SendPacket(packetc);

        } catch (Exception con) {
            // Any failure, such as a non-numeric id or a NULL column, is only printed and no
            // packet is sent.
            con.printStackTrace();
        }

    }

    private void PacketFt() {
        try {

            int i = 0;
            int rows = 0;
            String packet = new String();
            String stanze_sp = "";


            // Counts every history row of the user by stepping through the result. The total
            // decides the trimming below.
            ResultSet query2 = DB.Query("SELECT * FROM rooms_chronology WHERE user_id = '" + user[0] + "'");
            while (query2.next()) {
                rows++;
            }

            // Newest first by id, at most 25 ids. Each id can still expand into several entries
            // when it has several event rows.
            ResultSet query = DB.Query("SELECT * FROM rooms_chronology WHERE user_id = '" + user[0] + "' ORDER BY id DESC LIMIT 0,25");
            while (query.next()) {
                stanze_sp += query.getInt("room_id") + ",";
            }

            // The list is read before these deletes, so the packet sent now is not changed by
            // them.
            if (rows > 25) {
                // Deletes rows by id from 1 up to rows - 27. With rows = 30 that is ids 1, 2 and
                // 3. With rows of 26 or 27 nothing is deleted.
                for (int m = 1; m < rows - 26; m++) {
                    DB.Update("DELETE FROM rooms_chronology WHERE id = '" + m + "'");
                }
            }

            String[] split = stanze_sp.split(",");

            if (!stanze_sp.isEmpty()) {

                for (int y = 0; y < split.length; y++) {

                    if (!Utility.is_event(Integer.parseInt(split[y]))) {

                        ResultSet result = DB.Query("SELECT * FROM rooms WHERE id = '" + split[y] + "'");
                        while (result.next()) {

                            // Same layout and NULL rule as the favourites list: a NULL figure or
                            // tag throws and no packet is sent.
                            if (result.getString("figure").length() > 0) {

                                String[] tag = result.getString("tag").split(",");

                                // Only tag[0] and tag[1] are sent. An empty tag column splits to
                                // one empty element, so both tag fields go out empty.
                                if (tag.length > 1) {
                                    packet += vl64.Encode(result.getInt("id")) + "H" + result.getString("name") + (char) 2 + result.getString("owner") + (char) 2
                                            + vl64.Encode(result.getInt("is_closed")) + vl64.Encode(result.getInt("users_active")) + vl64.Encode(result.getInt("max_visitors")) + result.getString("description") + (char) 2 + "H" + vl64.Encode(result.getInt("trade_on"))
                                            + vl64.Encode(result.getInt("score")) + vl64.Encode(result.getInt("category_id")) + (char) 2 + "J" + tag[0] + (char) 2
                                            + tag[1] + (char) 2 + result.getString("figure");
                                } else if (tag.length < 2) {
                                    packet += vl64.Encode(result.getInt("id")) + "H" + result.getString("name") + (char) 2 + result.getString("owner") + (char) 2
                                            + vl64.Encode(result.getInt("is_closed")) + vl64.Encode(result.getInt("users_active")) + vl64.Encode(result.getInt("max_visitors")) + result.getString("description") + (char) 2 + "H" + vl64.Encode(result.getInt("trade_on"))
                                            + vl64.Encode(result.getInt("score")) + vl64.Encode(result.getInt("category_id")) + (char) 2 + "J" + tag[0] + (char) 2
                                            + "" + (char) 2 + result.getString("figure");


                                }

                            } else if (result.getString("tag").length() > 0) {
                                String[] tag = result.getString("tag").split(",");

                                if (tag.length > 1) {
                                    packet += vl64.Encode(result.getInt("id")) + "H" + result.getString("name") + (char) 2 + result.getString("owner") + (char) 2
                                            + vl64.Encode(result.getInt("is_closed")) + vl64.Encode(result.getInt("users_active")) + vl64.Encode(result.getInt("max_visitors")) + result.getString("description") + (char) 2 + "H" + vl64.Encode(result.getInt("trade_on"))
                                            + vl64.Encode(result.getInt("score")) + vl64.Encode(result.getInt("category_id")) + (char) 2 + "J" + tag[0] + (char) 2
                                            + tag[1] + (char) 2 + "HHHI";
                                } else if (tag.length < 2) {
                                    packet += vl64.Encode(result.getInt("id")) + "H" + result.getString("name") + (char) 2 + result.getString("owner") + (char) 2
                                            + vl64.Encode(result.getInt("is_closed")) + vl64.Encode(result.getInt("users_active")) + vl64.Encode(result.getInt("max_visitors")) + result.getString("description") + (char) 2 + "H" + vl64.Encode(result.getInt("trade_on"))
                                            + vl64.Encode(result.getInt("score")) + vl64.Encode(result.getInt("category_id")) + (char) 2 + "J" + tag[0] + (char) 2
                                            + "" + (char) 2 + "HHHI";


                                }
                            } else {
                                packet += vl64.Encode(result.getInt("id")) + "H" + result.getString("name") + (char) 2 + result.getString("owner") + (char) 2
                                        + vl64.Encode(result.getInt("is_closed")) + vl64.Encode(result.getInt("users_active")) + vl64.Encode(result.getInt("max_visitors")) + result.getString("description") + (char) 2 + "H" + vl64.Encode(result.getInt("trade_on"))
                                        + vl64.Encode(result.getInt("score")) + vl64.Encode(result.getInt("category_id")) + (char) 2 + "HHHHI";

                            }
                            // One count per rooms row written.
                            i++;
                        }

                    } else {

                        String start_time = "";
                        String owner = new String();
                        int is_closed = 0;
                        int users_active = 0;
                        int max_visitors = 0;
                        int trade_on = 0;
                        int score = 0;
                        String figure = "";

                        ResultSet other_data = DB.Query("SELECT * FROM rooms WHERE id = '" + split[y] + "'");
                        // Last matching rooms row wins. If none matches, the defaults stay and the
                        // figure branch is skipped.
                        while (other_data.next()) {
                            owner = other_data.getString("owner");
                            is_closed = other_data.getInt("is_closed");
                            users_active = other_data.getInt("users_active");
                            max_visitors = other_data.getInt("max_visitors");
                            trade_on = other_data.getInt("trade_on");
                            score = other_data.getInt("score");
                            figure = other_data.getString("figure");
                        }

                        // This reuses query, which no longer holds the history result. Its ids
                        // were already copied into split.
                        query = DB.Query("SELECT * FROM rooms_events WHERE room_id = '" + split[y] + "'");
                        while (query.next()) {


                            // figure comes from the rooms row, but tag comes from the event row.
                            if (figure.length() > 0) {
                                String[] tag = query.getString("tag").split(",");

                                if (tag.length > 1) {
                                    packet += vl64.Encode(query.getInt("room_id")) + "I" + query.getString("title") + (char) 2 + owner + (char) 2
                                            + vl64.Encode(is_closed) + vl64.Encode(users_active) + vl64.Encode(max_visitors) + query.getString("description") + (char) 2 + "H" + vl64.Encode(trade_on)
                                            + vl64.Encode(score) + vl64.Encode(query.getInt("category_id")) + query.getString("start_time") + (char) 2 + "J" + tag[0] + (char) 2
                                            + tag[1] + (char) 2 + figure;
                                } else if (tag.length < 2) {
                                    packet += vl64.Encode(query.getInt("room_id")) + "I" + query.getString("title") + (char) 2 + owner + (char) 2
                                            + vl64.Encode(is_closed) + vl64.Encode(users_active) + vl64.Encode(max_visitors) + query.getString("description") + (char) 2 + "H" + vl64.Encode(trade_on)
                                            + vl64.Encode(score) + vl64.Encode(query.getInt("category_id")) + query.getString("start_time") + (char) 2 + "J" + tag[0] + (char) 2
                                            + "" + (char) 2 + figure;
                                }

                            } else if (query.getString("tag").length() > 0) {
                                String[] tag = query.getString("tag").split(",");

                                if (tag.length > 1) {
                                    packet += vl64.Encode(query.getInt("room_id")) + "I" + query.getString("title") + (char) 2 + owner + (char) 2
                                            + vl64.Encode(is_closed) + vl64.Encode(users_active) + vl64.Encode(max_visitors) + query.getString("description") + (char) 2 + "H" + vl64.Encode(trade_on)
                                            + vl64.Encode(score) + vl64.Encode(query.getInt("category_id")) + query.getString("start_time") + (char) 2 + "J" + tag[0] + (char) 2
                                            + tag[1] + (char) 2 + "HHHI";
                                } else if (tag.length < 2) {
                                    packet += vl64.Encode(query.getInt("room_id")) + "I" + query.getString("title") + (char) 2 + owner + (char) 2
                                            + vl64.Encode(is_closed) + vl64.Encode(users_active) + vl64.Encode(max_visitors) + query.getString("description") + (char) 2 + "H" + vl64.Encode(trade_on)
                                            + vl64.Encode(score) + vl64.Encode(query.getInt("category_id")) + query.getString("start_time") + (char) 2 + "J" + tag[0] + (char) 2
                                            + "" + (char) 2 + "HHHI";


                                }
                            } else {
                                packet += vl64.Encode(query.getInt("room_id")) + "I" + query.getString("title") + (char) 2 + owner + (char) 2
                                        + vl64.Encode(is_closed) + vl64.Encode(users_active) + vl64.Encode(max_visitors) + query.getString("description") + (char) 2 + "H" + vl64.Encode(trade_on)
                                        + vl64.Encode(score) + vl64.Encode(query.getInt("category_id")) + query.getString("start_time") + (char) 2 + "HHHHH";

                            }
                            // Counted per event row.
                            i++;
                        }


                    }
                }
            }

            packet += (char) 1;

            // The same layout as the favourites packet, but under "GCSA".
            final String packetc = "GCSA" + (char) 2 + vl64.Encode(i) + packet;
            X.SendPacket(packetc);

        } catch (Exception con) {
            // A failure after the deletes above still sends nothing, and the deleted rows stay
            // deleted.
            con.printStackTrace();
        }

    }

}
