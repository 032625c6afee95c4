package Virtual;

import Database.DatabaseClient;
import Encoding.vl64;

import Server.Utility;
import java.sql.ResultSet;

public class VirtualServer implements Runnable {
    public String data;
    int y;
    public DatabaseClient DB;
    public Packet X;
    public Utility Utility;

    private void PacketFu() {
        try {
            String help = "";
            String packet = new String();
            String bodyst3;
            int count = 0;
            String bodyStr = data;
            bodyst3 = bodyStr.substring(4);
            // Quotes and backslashes are escaped before the search text goes into the SQL
            String search = bodyst3.replace("\\", "\\\\").replace("'", "''");
            String stanze = new String();
            ResultSet qu = DB.Query("SELECT * FROM rooms_tags WHERE name = '" + search + "'");
            while (qu.next()) {
                stanze = stanze + qu.getString("rooms_id") + ",";
            }
            String[] stanza = stanze.split(",");
            if (!stanze.isEmpty()) {
                for (int k = 0; k < stanza.length; k++) {
                    if (!Utility.is_event(Integer.parseInt(stanza[k]))) {
                        ResultSet r = DB.Query("SELECT * FROM rooms WHERE id = '" + stanza[k] + "'");
                        while (r.next()) {
                            if (r.getString("figure").length() > 0) {
                                String[] ptags = r.getString("tag").split(",");
                                help = help + r.getInt("id") + ",";
                                if (ptags.length > 1) {
                                    packet = packet + vl64.Encode(r.getInt("id")) + "H" + r.getString("name") + '\u0002' + r.getString("owner") + '\u0002' + vl64.Encode(r.getInt("is_closed")) + vl64.Encode(r.getInt("users_active")) + vl64.Encode(r.getInt("max_visitors")) + r.getString("description") + '\u0002' + "H" + vl64.Encode(r.getInt("trade_on")) + vl64.Encode(r.getInt("score")) + vl64.Encode(r.getInt("category_id")) + '\u0002' + "J" + ptags[0] + '\u0002' + ptags[1] + '\u0002' + r.getString("figure");
                                } else {
                                    packet = packet + vl64.Encode(r.getInt("id")) + "H" + r.getString("name") + '\u0002' + r.getString("owner") + '\u0002' + vl64.Encode(r.getInt("is_closed")) + vl64.Encode(r.getInt("users_active")) + vl64.Encode(r.getInt("max_visitors")) + r.getString("description") + '\u0002' + "H" + vl64.Encode(r.getInt("trade_on")) + vl64.Encode(r.getInt("score")) + vl64.Encode(r.getInt("category_id")) + '\u0002' + "J" + ptags[0] + '\u0002' + "" + '\u0002' + r.getString("figure");
                                }
                            } else {
                                if (r.getString("tag").length() > 0) {
                                    help = help + r.getInt("id") + ",";
                                    String[] ptags = r.getString("tag").split(",");
                                    if (ptags.length > 1) {
                                        packet = packet + vl64.Encode(r.getInt("id")) + "H" + r.getString("name") + '\u0002' + r.getString("owner") + '\u0002' + vl64.Encode(r.getInt("is_closed")) + vl64.Encode(r.getInt("users_active")) + vl64.Encode(r.getInt("max_visitors")) + r.getString("description") + '\u0002' + "H" + vl64.Encode(r.getInt("trade_on")) + vl64.Encode(r.getInt("score")) + vl64.Encode(r.getInt("category_id")) + '\u0002' + "J" + ptags[0] + '\u0002' + ptags[1] + '\u0002' + "HHHI";
                                    } else {
                                        packet = packet + vl64.Encode(r.getInt("id")) + "H" + r.getString("name") + '\u0002' + r.getString("owner") + '\u0002' + vl64.Encode(r.getInt("is_closed")) + vl64.Encode(r.getInt("users_active")) + vl64.Encode(r.getInt("max_visitors")) + r.getString("description") + '\u0002' + "H" + vl64.Encode(r.getInt("trade_on")) + vl64.Encode(r.getInt("score")) + vl64.Encode(r.getInt("category_id")) + '\u0002' + "J" + ptags[0] + '\u0002' + "" + '\u0002' + "HHHI";
                                    }
                                } else {
                                    help = help + r.getInt("id") + ",";
                                    packet = packet + vl64.Encode(r.getInt("id")) + "H" + r.getString("name") + '\u0002' + r.getString("owner") + '\u0002' + vl64.Encode(r.getInt("is_closed")) + vl64.Encode(r.getInt("users_active")) + vl64.Encode(r.getInt("max_visitors")) + r.getString("description") + '\u0002' + "H" + vl64.Encode(r.getInt("trade_on")) + vl64.Encode(r.getInt("score")) + vl64.Encode(r.getInt("category_id")) + '\u0002' + "HHHHI";
                                }
                            }
                            count = count + 1;
                        }
                    } else {
                        String adv_title = "";
                        String adv_owner = new String();
                        int adv_closed = 0;
                        int adv_users = 0;
                        int adv_max = 0;
                        int adv_taxe = 0;
                        int adv_score = 0;
                        String figure = "";
                        ResultSet rr = DB.Query("SELECT * FROM rooms WHERE id = '" + stanza[k] + "'");
                        while (rr.next()) {
                            adv_owner = rr.getString("owner");
                            adv_closed = rr.getInt("is_closed");
                            adv_users = rr.getInt("users_active");
                            adv_max = rr.getInt("max_visitors");
                            adv_taxe = rr.getInt("trade_on");
                            adv_score = rr.getInt("score");
                            figure = rr.getString("figure");
                        }
                        ResultSet r = DB.Query("SELECT * FROM rooms_events WHERE room_id = '" + stanza[k] + "'");
                        while (r.next()) {
                            if (figure.length() > 0) {
                                String[] ptags = r.getString("tag").split(",");
                                help = help + r.getInt("id") + ",";
                                if (ptags.length > 1) {
                                    packet = packet + vl64.Encode(r.getInt("id")) + "I" + r.getString("name") + '\u0002' + r.getString("owner") + '\u0002' + vl64.Encode(r.getInt("is_closed")) + vl64.Encode(r.getInt("users_active")) + vl64.Encode(r.getInt("max_visitors")) + r.getString("description") + '\u0002' + "H" + vl64.Encode(r.getInt("trade_on")) + vl64.Encode(r.getInt("score")) + vl64.Encode(r.getInt("category_id")) + '\u0002' + "J" + ptags[0] + '\u0002' + ptags[1] + '\u0002' + r.getString("figure");
                                } else {
                                    packet = packet + vl64.Encode(r.getInt("id")) + "I" + r.getString("name") + '\u0002' + r.getString("owner") + '\u0002' + vl64.Encode(r.getInt("is_closed")) + vl64.Encode(r.getInt("users_active")) + vl64.Encode(r.getInt("max_visitors")) + r.getString("description") + '\u0002' + "H" + vl64.Encode(r.getInt("trade_on")) + vl64.Encode(r.getInt("score")) + vl64.Encode(r.getInt("category_id")) + '\u0002' + "J" + ptags[0] + '\u0002' + "" + '\u0002' + r.getString("figure");
                                }
                            } else {
                                if (r.getString("tag").length() > 0) {
                                    String[] ptags = r.getString("tag").split(",");
                                    help = help + r.getInt("id") + ",";
                                    if (ptags.length > 1) {
                                        packet = packet + vl64.Encode(r.getInt("id")) + "I" + r.getString("name") + '\u0002' + r.getString("owner") + '\u0002' + vl64.Encode(r.getInt("is_closed")) + vl64.Encode(r.getInt("users_active")) + vl64.Encode(r.getInt("max_visitors")) + r.getString("description") + '\u0002' + "H" + vl64.Encode(r.getInt("trade_on")) + vl64.Encode(r.getInt("score")) + vl64.Encode(r.getInt("category_id")) + '\u0002' + "J" + ptags[0] + '\u0002' + ptags[1] + '\u0002' + "HHHI";
                                    } else {
                                        packet = packet + vl64.Encode(r.getInt("id")) + "I" + r.getString("name") + '\u0002' + r.getString("owner") + '\u0002' + vl64.Encode(r.getInt("is_closed")) + vl64.Encode(r.getInt("users_active")) + vl64.Encode(r.getInt("max_visitors")) + r.getString("description") + '\u0002' + "H" + vl64.Encode(r.getInt("trade_on")) + vl64.Encode(r.getInt("score")) + vl64.Encode(r.getInt("category_id")) + '\u0002' + "J" + ptags[0] + '\u0002' + "" + '\u0002' + "HHHI";
                                    }
                                } else {
                                    help = help + r.getInt("id") + ",";
                                    packet = packet + vl64.Encode(r.getInt("id")) + "I" + r.getString("title") + '\u0002' + adv_owner + '\u0002' + vl64.Encode(adv_closed) + vl64.Encode(adv_users) + vl64.Encode(adv_max) + r.getString("description") + '\u0002' + "H" + vl64.Encode(adv_taxe) + vl64.Encode(adv_score) + vl64.Encode(r.getInt("category_id")) + r.getString("start_time") + '\u0002' + "HHHHI";
                                }
                            }
                            count = count + 1;
                        }
                    }
                }
            }
            String[] shelp = help.split(",");
            String stanze_sp = "";
            ResultSet qq = DB.Query("SELECT * FROM rooms WHERE name LIKE '%" + search + "%'");
            while (qq.next()) {
                stanze_sp = stanze_sp + qq.getInt("id") + ",";
            }
            stanza = stanze_sp.split(",");
            if (!stanze_sp.isEmpty()) {
                for (int k = 0; k < stanza.length; k++) {
                    if (!Utility.is_event(Integer.parseInt(stanza[k]))) {
                        ResultSet r = DB.Query("SELECT * FROM rooms WHERE id = '" + stanza[k] + "'");
                        while (r.next()) {
                            if (r.getString("figure").length() > 0) {
                                if (Utility.array_search(r.getInt("id"), shelp) == 0) {
                                    String[] ptags = r.getString("tag").split(",");
                                    help = help + r.getInt("id") + ",";
                                    if (ptags.length > 1) {
                                        packet = packet + vl64.Encode(r.getInt("id")) + "H" + r.getString("name") + '\u0002' + r.getString("owner") + '\u0002' + vl64.Encode(r.getInt("is_closed")) + vl64.Encode(r.getInt("users_active")) + vl64.Encode(r.getInt("max_visitors")) + r.getString("description") + '\u0002' + "H" + vl64.Encode(r.getInt("trade_on")) + vl64.Encode(r.getInt("score")) + vl64.Encode(r.getInt("category_id")) + '\u0002' + "J" + ptags[0] + '\u0002' + ptags[1] + '\u0002' + r.getString("figure");
                                    } else {
                                        packet = packet + vl64.Encode(r.getInt("id")) + "H" + r.getString("name") + '\u0002' + r.getString("owner") + '\u0002' + vl64.Encode(r.getInt("is_closed")) + vl64.Encode(r.getInt("users_active")) + vl64.Encode(r.getInt("max_visitors")) + r.getString("description") + '\u0002' + "H" + vl64.Encode(r.getInt("trade_on")) + vl64.Encode(r.getInt("score")) + vl64.Encode(r.getInt("category_id")) + '\u0002' + "J" + ptags[0] + '\u0002' + "" + '\u0002' + r.getString("figure");
                                    }
                                    count = count + 1;
                                }
                            } else {
                                if (r.getString("tag").length() > 0) {
                                    if (Utility.array_search(r.getInt("id"), shelp) == 0) {
                                        help = help + r.getInt("id") + ",";
                                        String[] ptags = r.getString("tag").split(",");
                                        if (ptags.length > 1) {
                                            packet = packet + vl64.Encode(r.getInt("id")) + "H" + r.getString("name") + '\u0002' + r.getString("owner") + '\u0002' + vl64.Encode(r.getInt("is_closed")) + vl64.Encode(r.getInt("users_active")) + vl64.Encode(r.getInt("max_visitors")) + r.getString("description") + '\u0002' + "H" + vl64.Encode(r.getInt("trade_on")) + vl64.Encode(r.getInt("score")) + vl64.Encode(r.getInt("category_id")) + '\u0002' + "J" + ptags[0] + '\u0002' + ptags[1] + '\u0002' + "HHHI";
                                        } else {
                                            packet = packet + vl64.Encode(r.getInt("id")) + "H" + r.getString("name") + '\u0002' + r.getString("owner") + '\u0002' + vl64.Encode(r.getInt("is_closed")) + vl64.Encode(r.getInt("users_active")) + vl64.Encode(r.getInt("max_visitors")) + r.getString("description") + '\u0002' + "H" + vl64.Encode(r.getInt("trade_on")) + vl64.Encode(r.getInt("score")) + vl64.Encode(r.getInt("category_id")) + '\u0002' + "J" + ptags[0] + '\u0002' + "" + '\u0002' + "HHHI";
                                        }
                                        count = count + 1;
                                    }
                                } else {
                                    if (Utility.array_search(r.getInt("id"), shelp) == 0) {
                                        help = help + r.getInt("id") + ",";
                                        packet = packet + vl64.Encode(r.getInt("id")) + "H" + r.getString("name") + '\u0002' + r.getString("owner") + '\u0002' + vl64.Encode(r.getInt("is_closed")) + vl64.Encode(r.getInt("users_active")) + vl64.Encode(r.getInt("max_visitors")) + r.getString("description") + '\u0002' + "H" + vl64.Encode(r.getInt("trade_on")) + vl64.Encode(r.getInt("score")) + vl64.Encode(r.getInt("category_id")) + '\u0002' + "HHHHI";
                                        count = count + 1;
                                    }
                                }
                            }
                        }
                    } else {
                        String adv_title = "";
                        String adv_owner = new String();
                        int adv_closed = 0;
                        int adv_users = 0;
                        int adv_max = 0;
                        int adv_taxe = 0;
                        int adv_score = 0;
                        String figure = "";
                        ResultSet rr = DB.Query("SELECT * FROM rooms WHERE id = '" + stanza[k] + "'");
                        while (rr.next()) {
                            adv_owner = rr.getString("owner");
                            adv_closed = rr.getInt("is_closed");
                            adv_users = rr.getInt("users_active");
                            adv_max = rr.getInt("max_visitors");
                            adv_taxe = rr.getInt("trade_on");
                            adv_score = rr.getInt("score");
                            figure = rr.getString("figure");
                        }
                        ResultSet r = DB.Query("SELECT * FROM rooms_events WHERE room_id = '" + stanza[k] + "'");
                        while (r.next()) {
                            if (figure.length() > 0) {
                                if (Utility.array_search(r.getInt("id"), shelp) == 0) {
                                    help = help + r.getInt("id") + ",";
                                    String[] ptags = r.getString("tag").split(",");
                                    if (ptags.length > 1) {
                                        packet = packet + vl64.Encode(r.getInt("room_id")) + "I" + r.getString("title") + '\u0002' + adv_owner + '\u0002' + vl64.Encode(adv_closed) + vl64.Encode(adv_users) + vl64.Encode(adv_max) + r.getString("description") + '\u0002' + "H" + vl64.Encode(adv_taxe) + vl64.Encode(adv_score) + vl64.Encode(r.getInt("category_id")) + r.getString("start_time") + '\u0002' + "J" + ptags[0] + '\u0002' + ptags[1] + '\u0002' + figure;
                                    } else {
                                        packet = packet + vl64.Encode(r.getInt("room_id")) + "I" + r.getString("title") + '\u0002' + adv_owner + '\u0002' + vl64.Encode(adv_closed) + vl64.Encode(adv_users) + vl64.Encode(adv_max) + r.getString("description") + '\u0002' + "H" + vl64.Encode(adv_taxe) + vl64.Encode(adv_score) + vl64.Encode(r.getInt("category_id")) + r.getString("start_time") + '\u0002' + "J" + ptags[0] + '\u0002' + "" + '\u0002' + figure;
                                    }
                                    count = count + 1;
                                }
                            } else {
                                if (r.getString("tag").length() > 0) {
                                    if (Utility.array_search(r.getInt("id"), shelp) == 0) {
                                        help = help + r.getInt("id") + ",";
                                        String[] ptags = r.getString("tag").split(",");
                                        if (ptags.length > 1) {
                                            packet = packet + vl64.Encode(r.getInt("room_id")) + "I" + r.getString("title") + '\u0002' + adv_owner + '\u0002' + vl64.Encode(adv_closed) + vl64.Encode(adv_users) + vl64.Encode(adv_max) + r.getString("description") + '\u0002' + "H" + vl64.Encode(adv_taxe) + vl64.Encode(adv_score) + vl64.Encode(r.getInt("category_id")) + r.getString("start_time") + '\u0002' + "J" + ptags[0] + '\u0002' + ptags[1] + '\u0002' + "HHHI";
                                        } else {
                                            packet = packet + vl64.Encode(r.getInt("room_id")) + "I" + r.getString("title") + '\u0002' + adv_owner + '\u0002' + vl64.Encode(adv_closed) + vl64.Encode(adv_users) + vl64.Encode(adv_max) + r.getString("description") + '\u0002' + "H" + vl64.Encode(adv_taxe) + vl64.Encode(adv_score) + vl64.Encode(r.getInt("category_id")) + r.getString("start_time") + '\u0002' + "J" + ptags[0] + '\u0002' + "" + '\u0002' + "HHHI";
                                        }
                                        count = count + 1;
                                    }
                                } else {
                                    if (Utility.array_search(r.getInt("id"), shelp) == 0) {
                                        help = help + r.getInt("id") + ",";
                                        packet = packet + vl64.Encode(r.getInt("room_id")) + "I" + r.getString("title") + '\u0002' + adv_owner + '\u0002' + vl64.Encode(adv_closed) + vl64.Encode(adv_users) + vl64.Encode(adv_max) + r.getString("description") + '\u0002' + "H" + vl64.Encode(adv_taxe) + vl64.Encode(adv_score) + vl64.Encode(r.getInt("category_id")) + r.getString("start_time") + '\u0002' + "HHHHH";
                                        count = count + 1;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            qq = null;
            shelp = null;
            stanze_sp = "";
            shelp = help.split(",");
            qq = DB.Query("SELECT * FROM rooms WHERE owner LIKE '%" + search + "%'");
            while (qq.next()) {
                stanze_sp = stanze_sp + qq.getInt("id") + ",";
            }
            stanza = stanze_sp.split(",");
            if (!stanze_sp.isEmpty()) {
                for (int k = 0; k < stanza.length; k++) {
                    if (!Utility.is_event(Integer.parseInt(stanza[k]))) {
                        ResultSet r = DB.Query("SELECT * FROM rooms WHERE id = '" + stanza[k] + "'");
                        while (r.next()) {
                            if (r.getString("figure").length() > 0) {
                                if (Utility.array_search(r.getInt("id"), shelp) == 0) {
                                    String[] ptags = r.getString("tag").split(",");
                                    help = help + r.getInt("id") + ",";
                                    if (ptags.length > 1) {
                                        packet = packet + vl64.Encode(r.getInt("id")) + "H" + r.getString("name") + '\u0002' + r.getString("owner") + '\u0002' + vl64.Encode(r.getInt("is_closed")) + vl64.Encode(r.getInt("users_active")) + vl64.Encode(r.getInt("max_visitors")) + r.getString("description") + '\u0002' + "H" + vl64.Encode(r.getInt("trade_on")) + vl64.Encode(r.getInt("score")) + vl64.Encode(r.getInt("category_id")) + '\u0002' + "J" + ptags[0] + '\u0002' + ptags[1] + '\u0002' + r.getString("figure");
                                    } else {
                                        packet = packet + vl64.Encode(r.getInt("id")) + "H" + r.getString("name") + '\u0002' + r.getString("owner") + '\u0002' + vl64.Encode(r.getInt("is_closed")) + vl64.Encode(r.getInt("users_active")) + vl64.Encode(r.getInt("max_visitors")) + r.getString("description") + '\u0002' + "H" + vl64.Encode(r.getInt("trade_on")) + vl64.Encode(r.getInt("score")) + vl64.Encode(r.getInt("category_id")) + '\u0002' + "J" + ptags[0] + '\u0002' + "" + '\u0002' + r.getString("figure");
                                    }
                                    count = count + 1;
                                }
                            } else {
                                if (r.getString("tag").length() > 0) {
                                    if (Utility.array_search(r.getInt("id"), shelp) == 0) {
                                        help = help + r.getInt("id") + ",";
                                        String[] ptags = r.getString("tag").split(",");
                                        if (ptags.length > 1) {
                                            packet = packet + vl64.Encode(r.getInt("id")) + "H" + r.getString("name") + '\u0002' + r.getString("owner") + '\u0002' + vl64.Encode(r.getInt("is_closed")) + vl64.Encode(r.getInt("users_active")) + vl64.Encode(r.getInt("max_visitors")) + r.getString("description") + '\u0002' + "H" + vl64.Encode(r.getInt("trade_on")) + vl64.Encode(r.getInt("score")) + vl64.Encode(r.getInt("category_id")) + '\u0002' + "J" + ptags[0] + '\u0002' + ptags[1] + '\u0002' + "HHHI";
                                        } else {
                                            packet = packet + vl64.Encode(r.getInt("id")) + "H" + r.getString("name") + '\u0002' + r.getString("owner") + '\u0002' + vl64.Encode(r.getInt("is_closed")) + vl64.Encode(r.getInt("users_active")) + vl64.Encode(r.getInt("max_visitors")) + r.getString("description") + '\u0002' + "H" + vl64.Encode(r.getInt("trade_on")) + vl64.Encode(r.getInt("score")) + vl64.Encode(r.getInt("category_id")) + '\u0002' + "J" + ptags[0] + '\u0002' + "" + '\u0002' + "HHHI";
                                        }
                                        count = count + 1;
                                    }
                                } else {
                                    if (Utility.array_search(r.getInt("id"), shelp) == 0) {
                                        help = help + r.getInt("id") + ",";
                                        packet = packet + vl64.Encode(r.getInt("id")) + "H" + r.getString("name") + '\u0002' + r.getString("owner") + '\u0002' + vl64.Encode(r.getInt("is_closed")) + vl64.Encode(r.getInt("users_active")) + vl64.Encode(r.getInt("max_visitors")) + r.getString("description") + '\u0002' + "H" + vl64.Encode(r.getInt("trade_on")) + vl64.Encode(r.getInt("score")) + vl64.Encode(r.getInt("category_id")) + '\u0002' + "HHHHI";
                                        count = count + 1;
                                    }
                                }
                            }
                        }
                    } else {
                        String adv_title = "";
                        String adv_owner = new String();
                        int adv_closed = 0;
                        int adv_users = 0;
                        int adv_max = 0;
                        int adv_taxe = 0;
                        int adv_score = 0;
                        String figure = "";
                        ResultSet rr = DB.Query("SELECT * FROM rooms WHERE id = '" + stanza[k] + "'");
                        while (rr.next()) {
                            adv_owner = rr.getString("owner");
                            adv_closed = rr.getInt("is_closed");
                            adv_users = rr.getInt("users_active");
                            adv_max = rr.getInt("max_visitors");
                            adv_taxe = rr.getInt("trade_on");
                            adv_score = rr.getInt("score");
                            figure = rr.getString("figure");
                        }
                        ResultSet r = DB.Query("SELECT * FROM rooms_events WHERE room_id = '" + stanza[k] + "'");
                        while (r.next()) {
                            if (figure.length() > 0) {
                                if (Utility.array_search(r.getInt("id"), shelp) == 0) {
                                    help = help + r.getInt("id") + ",";
                                    String[] ptags = r.getString("tag").split(",");
                                    if (ptags.length > 1) {
                                        packet = packet + vl64.Encode(r.getInt("room_id")) + "I" + r.getString("title") + '\u0002' + adv_owner + '\u0002' + vl64.Encode(adv_closed) + vl64.Encode(adv_users) + vl64.Encode(adv_max) + r.getString("description") + '\u0002' + "H" + vl64.Encode(adv_taxe) + vl64.Encode(adv_score) + vl64.Encode(r.getInt("category_id")) + r.getString("start_time") + '\u0002' + "J" + ptags[0] + '\u0002' + ptags[1] + '\u0002' + figure;
                                    } else {
                                        packet = packet + vl64.Encode(r.getInt("room_id")) + "I" + r.getString("title") + '\u0002' + adv_owner + '\u0002' + vl64.Encode(adv_closed) + vl64.Encode(adv_users) + vl64.Encode(adv_max) + r.getString("description") + '\u0002' + "H" + vl64.Encode(adv_taxe) + vl64.Encode(adv_score) + vl64.Encode(r.getInt("category_id")) + r.getString("start_time") + '\u0002' + "J" + ptags[0] + '\u0002' + "" + '\u0002' + figure;
                                    }
                                    count = count + 1;
                                }
                            } else {
                                if (r.getString("tag").length() > 0) {
                                    if (Utility.array_search(r.getInt("id"), shelp) == 0) {
                                        help = help + r.getInt("id") + ",";
                                        String[] ptags = r.getString("tag").split(",");
                                        if (ptags.length > 1) {
                                            packet = packet + vl64.Encode(r.getInt("room_id")) + "I" + r.getString("title") + '\u0002' + adv_owner + '\u0002' + vl64.Encode(adv_closed) + vl64.Encode(adv_users) + vl64.Encode(adv_max) + r.getString("description") + '\u0002' + "H" + vl64.Encode(adv_taxe) + vl64.Encode(adv_score) + vl64.Encode(r.getInt("category_id")) + r.getString("start_time") + '\u0002' + "J" + ptags[0] + '\u0002' + ptags[1] + '\u0002' + "HHHI";
                                        } else {
                                            packet = packet + vl64.Encode(r.getInt("room_id")) + "I" + r.getString("title") + '\u0002' + adv_owner + '\u0002' + vl64.Encode(adv_closed) + vl64.Encode(adv_users) + vl64.Encode(adv_max) + r.getString("description") + '\u0002' + "H" + vl64.Encode(adv_taxe) + vl64.Encode(adv_score) + vl64.Encode(r.getInt("category_id")) + r.getString("start_time") + '\u0002' + "J" + ptags[0] + '\u0002' + "" + '\u0002' + "HHHI";
                                        }
                                        count = count + 1;
                                    }
                                } else {
                                    if (Utility.array_search(r.getInt("id"), shelp) == 0) {
                                        help = help + r.getInt("id") + ",";
                                        packet = packet + vl64.Encode(r.getInt("room_id")) + "I" + r.getString("title") + '\u0002' + adv_owner + '\u0002' + vl64.Encode(adv_closed) + vl64.Encode(adv_users) + vl64.Encode(adv_max) + r.getString("description") + '\u0002' + "H" + vl64.Encode(adv_taxe) + vl64.Encode(adv_score) + vl64.Encode(r.getInt("category_id")) + r.getString("start_time") + '\u0002' + "HHHHH";
                                        count = count + 1;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            if (count > 0) {
                packet = packet + vl64.Encode(1) + (char) 1;
            } else {
                packet = packet + vl64.Encode(0) + (char) 1;
            }
            X.SendPacket("GCPB" + bodyst3 + '\u0002' + vl64.Encode(count) + packet);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
