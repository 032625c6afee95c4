package Virtual;

import Database.DatabaseClient;
import Encoding.vl64;

import Manager.Catalogo;
import Manager.Room;

import Server.Utility;
import java.sql.ResultSet;

public class VirtualServer  implements Runnable{

    public DatabaseClient DB;
    public Comunication TH;
    public Packet X;
    public Catalogo ct;
    public Utility Utility;
    public Room rm;
    public String[] user;
    public String data;
    int idroom;
    boolean c = false;

    /**
     * CODICHE PACKET  :
     * Defilare Catalogo -> Af
     */

    public void PacketHx()
    {
        try {
            String messaggio = data.substring(4);
            String[] dat = messaggio.split(" ",2);
            messaggio = messaggio.substring(dat[0].length() + 1);
            int idusm = Utility.getIDfromUserName(dat[0]);
            X.SendPacket("" + vl64.Encode(rm.getidusroom(Integer.parseInt(user[0]))) + messaggio + ((char) 2) + vl64.Encode(0));
            if(idusm != Integer.parseInt(user[0]))
            TH.SendPacketID(idusm,"" + vl64.Encode(rm.getidusroom(Integer.parseInt(user[0]))) + messaggio + ((char) 2) + vl64.Encode(0));
            // escape the chat text before it goes into the SQL literal
            String messaggioSql = messaggio.replace("\\", "\\\\").replace("'", "''");
            DB.Update("INSERT INTO chatlogs (user_id,room_id,full_date,timestamp,message) " +
                    "VALUES ('"+user[0]+"','"+idroom+"','"+Utility.Date()+"','"+System.currentTimeMillis()+"','"+messaggioSql+"')");
        }catch(Exception ch)
        {ch.printStackTrace();}
    }


    private void PacketB_() {
        try {
            int iduser = vl64.Decode(data.substring(2));
            StringBuffer allbadge = new StringBuffer();
            int c = 0;
            ResultSet badge = DB.Query("SELECT badge_id,badge_slot FROM user_badges WHERE user_id = '" + iduser + "' AND badge_slot > '0'");
            while(badge.next())
            {
                c++;
                allbadge.append(vl64.Encode(badge.getInt("badge_slot")) + badge.getString("badge_id") + ((char) 2));
            }
            StringBuffer alltag = new StringBuffer();
            int i = 0;
            ResultSet tags = DB.Query("SELECT tag FROM user_tags WHERE user_id = '"+iduser+"' LIMIT 1");
            if(tags.next())
            {
                String[] tagse = tags.getString("tag").split(",");
                for(i=0; i < tagse.length; i++)
                {
                    alltag.append(tagse[i] + ((char) 2));
                }
            }
            X.SendPacket("" + vl64.Encode(iduser) + vl64.Encode(i) + alltag);
            X.SendPacket("" + vl64.Encode(iduser) + vl64.Encode(c) + allbadge);
        }catch(Exception en)
        {en.printStackTrace();}
    }

    private void PacketAPQL()
    {
        String dance_type = data.substring(2);
        rm.addUserDance(Integer.parseInt(user[0]), vl64.Decode(dance_type));
        rm.sendroom(idroom,"" + vl64.Encode(rm.getidusroom(Integer.parseInt(user[0]))) + dance_type + ((char) 1));
    }

    private void PacketEs() {
        try {
            int userid = vl64.Decode(data.substring(2));
            DB.Update("UPDATE utenti SET respects = respects + 1 WHERE id = '" + userid + "'");
            rm.sendroom(idroom, "" + vl64.Encode(userid) + vl64.Encode(1));
        }catch(Exception con)
        {con.printStackTrace();}
    }

    private void PacketA_()
    {
    }

    private void PacketBA() {
        try {
            StringBuffer set = new StringBuffer();
            int s = 0;
            StringBuffer unset = new StringBuffer();
            int u = 0;
            ResultSet badge = DB.Query("SELECT badge_id,badge_slot FROM user_badges WHERE user_id = '" + user[0] + "'");
            while(badge.next())
            {
                u++;
                unset.append(badge.getString("badge_id") + ((char) 2));
                if(badge.getInt("badge_slot") != 0)
                {
                    s++;
                    set.append(vl64.Encode(badge.getInt("badge_slot")) + badge.getString("badge_id") + ((char) 2));
                }
            }
            X.SendPacket("" + vl64.Encode(u) + unset + vl64.Encode(s) + set);
        }catch(Exception en){
            en.printStackTrace();
        }
    }

    private void PacketAe() {
        X.SendPacket(ct.catasection(Integer.parseInt(user[3])));
    }



    private void PacketAf()
    {
        int idpage = vl64.Decode(data.substring(2));
        if(idpage != -1)X.SendPacket("" + ct.catapage(idpage));

    }

    private void PacketEI(){
        X.SendPacket("");
    }

    private void PacketFr()
    {
        try {
            String stanze = "";
            ResultSet result = DB.Query("SELECT * FROM rooms WHERE owner = '" + user[1] + "'");
            while (result.next()) stanze = stanze + result.getInt("") + ",";
            String[] stanze_sp = stanze.split(",");
            String packet = new String();
            int i = 0;
            if(!stanze.isEmpty()){
                for (int z = 0; z < stanze_sp.length; z++) {
                    if (!Utility.is_event(Integer.parseInt(stanze_sp[z]))) {
                        result = DB.Query("SELECT * FROM rooms WHERE id = '" + stanze_sp[z] + "'");
                        while (result.next()) {
                            if (result.getString("figure").length() > 0) {
                                String[] tag = result.getString("tag").split(",");
                                if(tag.length > 1)packet += vl64.Encode(result.getInt("")) + "" + result.getString("name") + ((char) 2) + result.getString("owner") + ((char) 2) + vl64.Encode(result.getInt("is_closed")) + vl64.Encode(result.getInt("users_active")) + vl64.Encode(result.getInt("max_visitors")) + result.getString("description") + ((char) 2) + "" + vl64.Encode(result.getInt("trade_on")) + vl64.Encode(result.getInt("score")) + vl64.Encode(result.getInt("category_id")) + ((char) 2) + "" + tag[0] + ((char) 2) + tag[1] + ((char) 2) + result.getString("figure");
                                else
                                packet += vl64.Encode(result.getInt("")) + "" + result.getString("name") + ((char) 2) + result.getString("owner") + ((char) 2) + vl64.Encode(result.getInt("is_closed")) + vl64.Encode(result.getInt("users_active")) + vl64.Encode(result.getInt("max_visitors")) + result.getString("description") + ((char) 2) + "" + vl64.Encode(result.getInt("trade_on")) + vl64.Encode(result.getInt("score")) + vl64.Encode(result.getInt("category_id")) + ((char) 2) + "" + tag[0] + ((char) 2) + "" + ((char) 2) + result.getString("figure");
                            } else {
                                if (result.getString("tag").length() > 0) {
                                    String[] tag = result.getString("tag").split(",");
                                    if (tag.length > 1) packet += vl64.Encode(result.getInt("")) + "" + result.getString("name") + ((char) 2) + result.getString("owner") + ((char) 2) + vl64.Encode(result.getInt("is_closed")) + vl64.Encode(result.getInt("users_active")) + vl64.Encode(result.getInt("max_visitors")) + result.getString("description") + ((char) 2) + "" + vl64.Encode(result.getInt("trade_on")) + vl64.Encode(result.getInt("score")) + vl64.Encode(result.getInt("category_id")) + ((char) 2) + "" + tag[0] + ((char) 2) + tag[1] + ((char) 2) + "";
                                    else
                                        packet += vl64.Encode(result.getInt("")) + "" + result.getString("name") + ((char) 2) + result.getString("owner") + ((char) 2) + vl64.Encode(result.getInt("is_closed")) + vl64.Encode(result.getInt("users_active")) + vl64.Encode(result.getInt("max_visitors")) + result.getString("description") + ((char) 2) + "" + vl64.Encode(result.getInt("trade_on")) + vl64.Encode(result.getInt("score")) + vl64.Encode(result.getInt("category_id")) + ((char) 2) + "" + tag[0] + ((char) 2) + "" + ((char) 2) + "";
                                } else {
                                    packet += vl64.Encode(result.getInt("")) + "" + result.getString("name") + ((char) 2) + result.getString("owner") + ((char) 2) + vl64.Encode(result.getInt("is_closed")) + vl64.Encode(result.getInt("users_active")) + vl64.Encode(result.getInt("max_visitors")) + result.getString("description") + ((char) 2) + "" + vl64.Encode(result.getInt("trade_on")) + vl64.Encode(result.getInt("score")) + vl64.Encode(result.getInt("category_id")) + ((char) 2) + "";
                                }
                            }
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
                            if (figure.length() > 0) {
                                String[] tag = query.getString("tag").split(",");
                                if(tag.length > 1) packet += vl64.Encode(query.getInt("room_id")) + "" + query.getString("title") + ((char) 2) + owner + ((char) 2) + vl64.Encode(is_closed) + vl64.Encode(users_active) + vl64.Encode(max_visitors) + query.getString("description") + ((char) 2) + "" + vl64.Encode(trade_on) + vl64.Encode(score) + vl64.Encode(query.getInt("category_id")) + query.getString("start_time") + ((char) 2) + "" + tag[0] + ((char) 2) + tag[1] + ((char) 2) + figure;
                                else
                                packet += vl64.Encode(query.getInt("room_id")) + "" + query.getString("title") + ((char) 2) + owner + ((char) 2) + vl64.Encode(is_closed) + vl64.Encode(users_active) + vl64.Encode(max_visitors) + query.getString("description") + ((char) 2) + "" + vl64.Encode(trade_on) + vl64.Encode(score) + vl64.Encode(query.getInt("category_id")) + query.getString("start_time") + ((char) 2) + "" + tag[0] + ((char) 2) + "" + ((char) 2) + figure;
                            } else {
                                if (query.getString("tag").length() > 0) {
                                    String[] tag = query.getString("tag").split(",");
                                    if (tag.length > 1) packet += vl64.Encode(query.getInt("room_id")) + "" + query.getString("title") + ((char) 2) + owner + ((char) 2) + vl64.Encode(is_closed) + vl64.Encode(users_active) + vl64.Encode(max_visitors) + query.getString("description") + ((char) 2) + "" + vl64.Encode(trade_on) + vl64.Encode(score) + vl64.Encode(query.getInt("category_id")) + query.getString("start_time") + ((char) 2) + "" + tag[0] + ((char) 2) + tag[1] + ((char) 2) + "";
                                    else
                                        packet += vl64.Encode(query.getInt("room_id")) + "" + query.getString("title") + ((char) 2) + owner + ((char) 2) + vl64.Encode(is_closed) + vl64.Encode(users_active) + vl64.Encode(max_visitors) + query.getString("description") + ((char) 2) + "" + vl64.Encode(trade_on) + vl64.Encode(score) + vl64.Encode(query.getInt("category_id")) + query.getString("start_time") + ((char) 2) + "" + tag[0] + ((char) 2) + "" + ((char) 2) + "";
                                } else {
                                    packet += vl64.Encode(query.getInt("room_id")) + "" + query.getString("title") + ((char) 2) + owner + ((char) 2) + vl64.Encode(is_closed) + vl64.Encode(users_active) + vl64.Encode(max_visitors) + query.getString("description") + ((char) 2) + "" + vl64.Encode(trade_on) + vl64.Encode(score) + vl64.Encode(query.getInt("category_id")) + query.getString("start_time") + ((char) 2) + "HHHHH";
                                }
                            }
                            i++;
                        }
                    }
                }
            }
            packet = packet + "";
            String packetc = "" + vl64.Encode(i) + packet;
            X.SendPacket(packetc);
        }catch(Exception con){
            con.printStackTrace();
        }
    }
}
