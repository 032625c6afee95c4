package Virtual;

import Database.DatabaseClient;
import Encoding.vl64;

import Server.Utility;
import java.sql.ResultSet;

public class VirtualServer implements Runnable {

	public DatabaseClient DB;
	public Packet X;
	public Utility Utility;
	public String data;
	int y;

	private void PacketE_() {
		try {
			int i = 0;
            int y = 0;
			String tag_users = new String();
            String tags = new String();
			String packet = new String();
            ResultSet result1 = DB.Query("SELECT * FROM rooms_tags ORDER BY popularity DESC LIMIT 0,50");
            while (result1.next()) {
                tags = tags + result1.getString("rooms_id") + "|";
                y++;
            }
            String[] split = tags.split("\\|", -1);
            for (int a = 0; a < y; a++) {
                String[] split1 = split[a].split(",");
                int total = 0;
                for (int b = 0; b < split1.length; b++) {
                    int roomId;
                    try {
                        roomId = Integer.parseInt(split1[b].trim());
                    } catch (NumberFormatException e) {
                        continue;
                    }
                    ResultSet resultB = DB.Query((new StringBuilder()).append("SELECT * FROM rooms WHERE id = '").append(roomId).append("'").toString());
                    while (resultB.next()) {
                        total += resultB.getInt("users_active");
                    } 
                } 
                tag_users = tag_users + total + ",";
            } 
            ResultSet query = DB.Query("SELECT * FROM rooms_tags ORDER BY popularity DESC LIMIT 0,50");
            String[] tag_users_s = tag_users.split(",");
		    while(query.next()) {  
                packet = packet +""+query.getString("name")+(char)2+vl64.Encode(Integer.parseInt(tag_users_s[i]));
                i++;
		    } 
            packet = packet + (char) 1;
            String packetc = "GD"+vl64.Encode(i)+packet;
            X.SendPacket(packetc);
        } catch (Exception con) {
            con.printStackTrace();
        }
    }

	private void PacketFv() {
		try {	
            String packet = new String();
            int i = 0;
            String rooms = new String();
            String bodyst3 = this.data.substring(4);
            ResultSet query1 = DB.Query((new StringBuilder()).append("SELECT * FROM rooms_tags WHERE name = '").append(bodyst3.replace("\\", "\\\\").replace("'", "\\'")).append("'").toString());
            while (query1.next()) {
                rooms = query1.getString("rooms_id");
            }
            String[] split = rooms.split(",");
            for (int a = 0; a < split.length; a++) {
                if(!Utility.is_event(Integer.parseInt(split[a]))) {
                    ResultSet result = DB.Query("SELECT * FROM rooms WHERE id = '"+split[a]+"'");
                    while(result.next()) {
                        if(result.getString("figure").length() > 0) {
                            String[] tag = result.getString("tag").split(",");
					        if(tag.length > 1) {
                                packet = packet + vl64.Encode(result.getInt("id"))+"H"+result.getString("name")+(char)2+result.getString("owner")+(char)2+vl64.Encode(result.getInt("is_closed"))+vl64.Encode(result.getInt("users_active"))+vl64.Encode(result.getInt("max_visitors"))+result.getString("description")+(char)2+"H"+vl64.Encode(result.getInt("trade_on"))+vl64.Encode(result.getInt("score"))+vl64.Encode(result.getInt("category_id"))+(char)2+"J"+tag[0]+(char)2+tag[1]+(char)2+result.getString("figure");
					        }
                            else {
                                packet = packet + vl64.Encode(result.getInt("id"))+"H"+result.getString("name")+(char)2+result.getString("owner")+(char)2+vl64.Encode(result.getInt("is_closed"))+vl64.Encode(result.getInt("users_active"))+vl64.Encode(result.getInt("max_visitors"))+result.getString("description")+(char)2+"H"+vl64.Encode(result.getInt("trade_on"))+vl64.Encode(result.getInt("score"))+vl64.Encode(result.getInt("category_id"))+(char)2+"J"+tag[0]+(char)2+""+(char)2+result.getString("figure");
                            }	
				        }
                        else {
                            if(result.getString("tag").length() > 0) {
                                String[] tag = result.getString("tag").split(",");
						        if(tag.length > 1) {
                                    packet = packet + vl64.Encode(result.getInt("id"))+"H"+result.getString("name")+(char)2+result.getString("owner")+(char)2+vl64.Encode(result.getInt("is_closed"))+vl64.Encode(result.getInt("users_active"))+vl64.Encode(result.getInt("max_visitors"))+result.getString("description")+(char)2+"H"+vl64.Encode(result.getInt("trade_on"))+vl64.Encode(result.getInt("score"))+vl64.Encode(result.getInt("category_id"))+(char)2+"J"+tag[0]+(char)2+tag[1]+(char)2+"HHHI";
                                }
                                else {
                                    packet = packet + vl64.Encode(result.getInt("id"))+"H"+result.getString("name")+(char)2+result.getString("owner")+(char)2+vl64.Encode(result.getInt("is_closed"))+vl64.Encode(result.getInt("users_active"))+vl64.Encode(result.getInt("max_visitors"))+result.getString("description")+(char)2+"H"+vl64.Encode(result.getInt("trade_on"))+vl64.Encode(result.getInt("score"))+vl64.Encode(result.getInt("category_id"))+(char)2+"J"+tag[0]+(char)2+""+(char)2+"HHHI";
                                }
                            }
                            else {
                                packet = packet + vl64.Encode(result.getInt("id"))+"H"+result.getString("name")+(char)2+result.getString("owner")+(char)2+vl64.Encode(result.getInt("is_closed"))+vl64.Encode(result.getInt("users_active"))+vl64.Encode(result.getInt("max_visitors"))+result.getString("description")+(char)2+"H"+vl64.Encode(result.getInt("trade_on"))+vl64.Encode(result.getInt("score"))+vl64.Encode(result.getInt("category_id"))+(char)2+"HHHHI";
                            }
                        }
                        i++;
                    }                  
                } else {
                    String start_time = "";
                    String owner = new String();
                    int is_closed = 0, users_active = 0, max_visitors = 0, trade_on = 0, score = 0;
                    String figure = "";
                    ResultSet other_data = DB.Query("SELECT * FROM rooms WHERE id = '"+split[a]+"'");
                    while(other_data.next()) {
                        owner = other_data.getString("owner"); is_closed = other_data.getInt("is_closed"); users_active = other_data.getInt("users_active"); max_visitors = other_data.getInt("max_visitors"); trade_on = other_data.getInt("trade_on"); score = other_data.getInt("score"); figure = other_data.getString("figure");
                    }         
                    ResultSet query = DB.Query("SELECT * FROM rooms_events WHERE room_id = '"+split[a]+"'");
                    while (query.next()) {
                        if(figure.length() > 0) { 
                            String[] tag = query.getString("tag").split(",");
                            if(tag.length > 1) {
                                packet = packet + vl64.Encode(query.getInt("room_id"))+"I"+query.getString("title")+(char)2+owner+(char)(2)+vl64.Encode(is_closed)+vl64.Encode(users_active)+vl64.Encode(max_visitors)+query.getString("description")+(char)2+"H"+vl64.Encode(trade_on)+vl64.Encode(score)+vl64.Encode(query.getInt("category_id"))+query.getString("start_time")+(char)2+"J"+tag[0]+(char)2+tag[1]+(char)2+figure;
                            }
                            else {
                                packet = packet + vl64.Encode(query.getInt("room_id"))+"I"+query.getString("title")+(char)2+owner+(char)(2)+vl64.Encode(is_closed)+vl64.Encode(users_active)+vl64.Encode(max_visitors)+query.getString("description")+(char)2+"H"+vl64.Encode(trade_on)+vl64.Encode(score)+vl64.Encode(query.getInt("category_id"))+query.getString("start_time")+(char)2+"J"+tag[0]+(char)2+""+(char)2+figure;
                            }	
				        }
                        else {
                            if(query.getString("tag").length() > 0) {
                                String[] tag = query.getString("tag").split(",");
						        if(tag.length > 1) {
                                    packet = packet + vl64.Encode(query.getInt("room_id"))+"I"+query.getString("title")+(char)2+owner+(char)(2)+vl64.Encode(is_closed)+vl64.Encode(users_active)+vl64.Encode(max_visitors)+query.getString("description")+(char)2+"H"+vl64.Encode(trade_on)+vl64.Encode(score)+vl64.Encode(query.getInt("category_id"))+query.getString("start_time")+(char)2+"J"+tag[0]+(char)2+tag[1]+(char)2+"HHHI";
                                }
                                else {
                                    packet = packet + vl64.Encode(query.getInt("room_id"))+"I"+query.getString("title")+(char)2+owner+(char)(2)+vl64.Encode(is_closed)+vl64.Encode(users_active)+vl64.Encode(max_visitors)+query.getString("description")+(char)2+"H"+vl64.Encode(trade_on)+vl64.Encode(score)+vl64.Encode(query.getInt("category_id"))+query.getString("start_time")+(char)2+"J"+tag[0]+(char)2+""+(char)2+"HHHI";
                                }
                            }
                            else {
                                packet = packet + vl64.Encode(query.getInt("room_id"))+"I"+query.getString("title")+(char)2+owner+(char)(2)+vl64.Encode(is_closed)+vl64.Encode(users_active)+vl64.Encode(max_visitors)+query.getString("description")+(char)2+"H"+vl64.Encode(trade_on)+vl64.Encode(score)+vl64.Encode(query.getInt("category_id"))+query.getString("start_time")+(char)2+"HHHHH";
                            }
                        }
                        i++;
                    }  
                }
            }
            packet = packet + (char) 1;
            String packetc = "GCQB"+bodyst3+(char)2+vl64.Encode(i)+packet;
            X.SendPacket(packetc);		
		} catch (Exception con) {
            con.printStackTrace();
        }
	}

}
