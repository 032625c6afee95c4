package Virtual;

import Database.DatabaseClient;

import Encoding.base64;
import Encoding.vl64;
import Manager.Room;

import Server.Utility;
import java.sql.ResultSet;

public class VirtualServer implements Runnable
{
    public DatabaseClient DB;
    public Comunication TH;
    public Packet X;
    public Utility Utility;
    public Room rm;
    public String[] user;
    public String data;

	private void PacketCg()
	{
		try
		{
			ResultSet userdate = DB.Query("SELECT id,username FROM utenti WHERE username = '" + data.substring(data.length() - base64.Decode(data.substring(2, 4))).replace("\\", "\\\\").replace("'", "\\'") + "' LIMIT 1");
			
			int id = 0;
			while (userdate.next())
			{
				id = userdate.getInt("id");
				if (TH.isOnline(userdate.getInt("id")))
				{
					TH.SendPacketID(userdate.getInt("id"), ("BD" + vl64.Encode(Integer.parseInt(user[0])) + user[1] + (char)2 + user[0] + (char)2));
				}
			}
			DB.Update("INSERT INTO messenger_friendrequests (userid_from, userid_to) VALUES ('" + user[0] + "', '" + id + "')");
		}
		catch (Exception con)
		{
			con.printStackTrace();
		}
	}
	
    private void PacketCe()
    {
    	try
    	{
    		ResultSet userdate = DB.Query("SELECT username,figure,mission,lastvisit FROM utenti WHERE id = '" + vl64.Decode(data.substring(3)) + "' LIMIT 1");
			while (userdate.next())
			{
				if (TH.isOnline(vl64.Decode(data.substring(3))))
				{
					X.SendPacket("@MHIH" + data.substring(3) + userdate.getString("username") + (char)2 + "IIH" + userdate.getString("figure") + (char)2 + "H" + userdate.getString("mission") + (char)2 + (char)2);
					TH.SendPacketID(vl64.Decode(data.substring(3)), ("@MHIH" + vl64.Encode(Integer.parseInt(user[0])) + user[1] + (char)2 + "IIH" + user[2] + (char)2 + "H" + user[5] + (char)2 + (char)2));
				}
				else
				{
					X.SendPacket("@MHIH" + data.substring(3) + userdate.getString("username") + (char)2 + "IHH" + (char)2 + "H" + (char)2 + userdate.getString("lastvisit") + (char)2 + (char)2);
				}
			}
			DB.Update("DELETE FROM messenger_friendrequests WHERE userid_from = '" + vl64.Decode(data.substring(3)) + "' AND userid_to = '" + user[0] + "'");
			DB.Update("INSERT INTO messenger_friendships VALUES ('" + user[0] + "', '" + vl64.Decode(data.substring(3)) + "')");
    	}
    	catch (Exception con)
    	{
    		con.printStackTrace();
    	}
    }
    
    private void PacketChf()
    {
    	try
    	{
    		DB.Update("DELETE FROM messenger_friendrequests WHERE userid_from = '" + vl64.Decode(data.substring(4)) + "' AND userid_to = '" + user[0] + "'");
    	}
    	catch (Exception con)
    	{
    		con.printStackTrace();
    	}
    }
    
	private void PacketCa()
	{
    	try
    	{
    		int iduser = vl64.Decode(data.substring(2));
    		String parola = data.substring(2 + (vl64.Encode(iduser).length()) + 2);
    		if (TH.isOnline(iduser)) {
    			TH.SendPacketID(iduser, ("BF" + vl64.Encode(Integer.parseInt(user[0])) + parola + (char)2));
        		DB.Update("INSERT INTO messenger_messages (userid,friendid,sent_on,message) VALUES ('" + user[0] + "','" + iduser + "','" + Utility.Date() + "','" + parola.replace("\\", "\\\\").replace("'", "\\'") + "')");
    		}
    		else {
    			X.SendPacket("DE" + vl64.Encode(5) + vl64.Encode(iduser));
    		}
    	}
		catch (Exception con)
    	{
    		con.printStackTrace();
    	}
    }

	private void PacketDF()
	{
		
		try
		{
			int userid = vl64.Decode(data.substring(2));
			ResultSet roomid = DB.Query("SELECT room_id FROM utenti WHERE id = '" + userid + "' LIMIT 1");
			roomid.next();
			if (roomid.getInt("room_id") != 0)
			{
				this.data = ("FG" + vl64.Encode(roomid.getInt("room_id")) + "@@M");
				PacketFG();
				PacketCf();
			}
		}
		catch (Exception con)
		{
			con.printStackTrace();
		}
	}
	boolean roomstats = false;
	String model;
    int idroom,x,y,xold,yold,cx,cy;
	private void PacketFCh()
	{
		try
		{
			int roomid = vl64.Decode(data.substring(2));
			int principal = 0;
			ResultSet p_r = DB.Query("SELECT principal,id FROM rooms WHERE owner = '" + (user[1]) + "'");
			while (p_r.next())
			{
				if (p_r.getInt("principal") == 1) principal = p_r.getInt("id");
			}
			if (principal != 0) DB.Update("UPDATE rooms SET principal = 0 WHERE id = '" + principal + "'");
			if (roomid != 0) DB.Update("UPDATE rooms SET principal = 1 WHERE id = '" + roomid + "'");
			X.SendPacket("GG" + data.substring(2) + (char)1);
		}
		catch (Exception con)
		{
			con.printStackTrace();
		}
	}
	
	private void PacketFB()
	{
		try
		{
			String figure = data.substring(2 + (vl64.Encode(vl64.Decode(data.substring(2))).length()));
			DB.Update("UPDATE rooms SET figure = '" + figure.replace("\\", "\\\\").replace("'", "\\'") + "I' WHERE id = '" + idroom + "'");
			X.SendPacket("GI" + vl64.Encode(vl64.Decode(data.substring(2))) + vl64.Encode(1));
			X.SendPacket("GH" + vl64.Encode(vl64.Decode(data.substring(2))));
		}
		catch (Exception con)
		{
			con.printStackTrace();
		}
	}
	
    private void PacketDE()
    {
        try
        {
        	int voto = vl64.Decode(data.substring(2));
        	DB.Update("INSERT INTO room_votes (roomid,userid,vote) VALUES ('" + idroom + "','" + user[0] + "','" + voto + "')");
        	X.SendPacket("EY" + rm.LoadVotes(idroom,Integer.parseInt(user[0])));
        }
        catch (Exception con )
		{
			con.printStackTrace();
		}
    }
	
    private void PacketFP()
    {
    	try
    	{
    		String packet = new String("GQ" + data.substring(2));
    		String users_rights = Utility.getRoomsRightUsers(vl64.Decode(data.substring(2)));
    		String query = new String("SELECT * FROM rooms WHERE id = '" + vl64.Decode(data.substring(2)) + "'");
    		ResultSet roominfo = DB.Query(query);
    		while(roominfo.next())
    		{
    			if(roominfo.getString("tag").length() > 0)
                {
    				String[] tags = roominfo.getString("tag").split(",");
                    if(tags.length > 1) packet += roominfo.getString("name") + (char)2 + roominfo.getString("description") + (char)2 + vl64.Encode(roominfo.getInt("is_closed")) + vl64.Encode(roominfo.getInt("category_id")) + vl64.Encode(roominfo.getInt("max_visitors")) + vl64.Encode(roominfo.getInt("max_visitors_to_edit")) + "H" + tags[0] + (char)2 + tags[1] + (char)2 + users_rights + vl64.Encode(roominfo.getInt("pets_enter")) + vl64.Encode(roominfo.getInt("pets_eat")) + vl64.Encode(roominfo.getInt("block_squares")) + vl64.Encode(roominfo.getInt("hide_wall")) + "" + (char)1;
    				else  packet += roominfo.getString("name") + (char)2 + roominfo.getString("description") + (char)2 + vl64.Encode(roominfo.getInt("is_closed")) + vl64.Encode(roominfo.getInt("category_id")) + vl64.Encode(roominfo.getInt("max_visitors")) + vl64.Encode(roominfo.getInt("max_visitors_to_edit")) + "H" + tags[0] + (char)2 + "" + (char)2 + users_rights + vl64.Encode(roominfo.getInt("pets_enter")) + vl64.Encode(roominfo.getInt("pets_eat")) + vl64.Encode(roominfo.getInt("block_squares")) + vl64.Encode(roominfo.getInt("hide_wall")) + "" + (char)1;
                }
                else  packet = packet + roominfo.getString("name") + (char)2 + roominfo.getString("description") + (char)2 + vl64.Encode(roominfo.getInt("is_closed")) + vl64.Encode(roominfo.getInt("category_id")) + vl64.Encode(roominfo.getInt("max_visitors")) + vl64.Encode(roominfo.getInt("max_visitors_to_edit")) + "H" + users_rights + vl64.Encode(roominfo.getInt("pets_enter")) + vl64.Encode(roominfo.getInt("pets_eat")) + vl64.Encode(roominfo.getInt("block_squares")) + vl64.Encode(roominfo.getInt("hide_wall")) + "" + (char)1;
    		}
    		X.SendPacket(packet);
    	}
    	catch (Exception en) {
            en.printStackTrace();
        }
    }
    
    private void PacketFQ()
    {
    }

	private void PacketAa()
    {
        int habbo_number = vl64.Decode(data.substring(2));int math = 0;String packettt = "";String packett = "";String packetu = "";
        // The vl64 count is followed by the vl64 ids of the users losing rights
        packetu += vl64.Encode(habbo_number);
        for(int i = 0;i < habbo_number;i++)
        {
            math = (2 + (packetu.length()));
            packettt = data.substring(math);
            DB.Update("DELETE FROM rooms_rights WHERE user_id = '" + vl64.Decode(packettt) + "' AND room_id = '" + idroom + "'");
            X.SendPacket("G" + (char)127 + vl64.Encode(idroom) + vl64.Encode(vl64.Decode(packettt)) + (char)1);
            packetu += vl64.Encode(vl64.Decode(packettt));
        }
    }
     
    private void PacketChW()
    {
        DB.Update("DELETE FROM rooms WHERE id = '" + vl64.Decode(data.substring(2)) + "'");
        DB.Update("DELETE FROM rooms_chronology WHERE room_id = '" + vl64.Decode(data.substring(2)) + "'");
        DB.Update("DELETE FROM rooms_favourite WHERE room_id = '" + vl64.Decode(data.substring(2)) + "'");
        DB.Update("DELETE FROM rooms_events WHERE room_id = '" + vl64.Decode(data.substring(2)) + "'");
        DB.Update("DELETE FROM rooms_rights WHERE room_id = '" + vl64.Decode(data.substring(2)) + "'");
        X.SendPacket("@R" + (char)1);
    }
    
    private void PacketBPQ()
    {
    	try
    	{
    		String packet = "";
    		ResultSet query = DB.Query("SELECT * FROM rooms_rights WHERE room_id = '" + vl64.Decode(data.substring(2)) + "'");
    		while(query.next())
    		{
    			packet = packet + "G" + (char)127 + data.substring(2) + vl64.Encode(query.getInt("user_id")) + (char)1;
    		}
    		DB.Update("DELETE FROM rooms_rights WHERE room_id = '" + vl64.Decode(data.substring(2)) + "'");
    		X.SendPacket(packet);
    	}
    	catch (Exception en)
        {
            en.printStackTrace();
        }
    }
    
    private void PacketHu()
    {
    	try
    	{
    		ResultSet friends1 = DB.Query("SELECT * FROM messenger_friendships WHERE userid = '" + user[0] + "'");
    		while (friends1.next())
    		{
    			if (TH.isOnline(friends1.getInt("friendid")))
    			{
    				TH.SendPacketID(friends1.getInt("friendid"), ("@MH" + (char)2 + "H" + vl64.Encode(Integer.parseInt(user[0])) + user[1] + (char)2 + "IIH" + user[2] + (char)2 + "H" + (char)2 + user[5] + (char)2 + (char)2 + (char)2 + (char)1));
    			}
    		}
    		ResultSet friends2 = DB.Query("SELECT * FROM messenger_friendships WHERE friendid = '" + user[0] + "'");
    		while (friends2.next())
    		{
    			if (TH.isOnline(friends2.getInt("userid")))
    			{
    				TH.SendPacketID(friends2.getInt("userid"), ("@MH" + (char)2 + "H" + vl64.Encode(Integer.parseInt(user[0])) + user[1] + (char)2 + "IIH" + user[2] + (char)2 + "H" + (char)2 + user[5] + (char)2 + (char)2 + (char)2 + (char)1));
    			}
    		}
    		if (Utility.is_event(idroom))
            {
    			    ResultSet info = DB.Query("SELECT owner FROM rooms WHERE id = '" + idroom + "'");
    			    info.next();
    				if (info.getString("owner").equals(user[1]))
    				{
    					DB.Update("DELETE FROM rooms_events WHERE room_id = '" + idroom + "'");
    				}
            }
    		X.SendPacket("@R");
		    if (roomstats)
		    rm.deleteuseroom(Integer.parseInt(user[0]));
    		roomstats = false;
    	}
    	catch (Exception con)
    	{
    		con.printStackTrace();
    	}
    }
    
    private void PacketBv()
    {
        X.SendPacket("DBhttp://images.habbo.com/images/440/Ad5191608St1Sz2570Sq4269978V0Id1.gif" + (char)2 + "http://hotel.example/" + (char)2);
        // Advertisement
    }

    private void PacketFG()
    {
        try
        {
            String passwordroom = "";String owner = "";
            
            if (roomstats)
            rm.deleteuseroom(Integer.parseInt(user[0]));
            
            roomstats = false;
            idroom = vl64.Decode(data.substring(2));
            int password = base64.Decode(data.substring((2 + (vl64.Encode(idroom).length())),(4 + (vl64.Encode(idroom).length()))));
            passwordroom = data.substring((4 + (vl64.Encode(idroom).length())),(password + (4 + (vl64.Encode(idroom).length()))));
            
            ResultSet roomhy = DB.Query("SELECT model,password,owner FROM rooms WHERE id = '" + idroom + "' LIMIT 1");
            roomhy.next();
            owner = roomhy.getString("owner");
            
            if (!(owner.equals(user[1])))
            {
                if (!(passwordroom.equals(roomhy.getString("password"))))
                {
                    X.SendPacket("@afhFF");
                    PacketHu();
                    return;
                }
            }
            
            model = roomhy.getString("model");
                
            ResultSet rights = DB.Query("SELECT COUNT(room_id) AS count FROM rooms_rights WHERE room_id = '" + idroom + "' AND user_id = '" + user[0] + "'");
            rights.next();
            int user_right = rights.getInt("count");
            String valuej = "";
            if (user_right == 1)
            valuej = "@j"+(char)1+"";
            
            String valueo = "";
            if (Integer.parseInt(user[3]) >= 6 || owner.equals(user[1]))
            valueo = "@o"+(char)1+"";
            
            X.SendPacket("Bf" + "http://hotel.example/" + idroom + (char)2 + (char)1 + "AE" + model + (char)2 + vl64.Encode(idroom) + (char)1 + "@n" + "landscape" + (char)2 + "0.0" + (char)2 + (char)1 + valuej + valueo + "EY" + rm.LoadVotes(idroom,Integer.parseInt(user[0])) + (char)1);
            
            if(Utility.is_event(idroom))
            {
                ResultSet room_event = DB.Query("SELECT * FROM rooms_events WHERE room_id = '" + idroom + "'");
                room_event.next();
                X.SendPacket("Er" + room_event.getInt("id") + (char)2 + owner + (char)2 + room_event.getInt("room_id") + (char)2 + vl64.Encode(room_event.getInt("category_id")) + room_event.getString("title") + (char)2 + room_event.getString("description") + (char)2 + room_event.getString("start_time") + (char)2 + (room_event.getString("tag").isEmpty() ? vl64.Encode(0) : "J" + room_event.getString("tag")) + (char)1);
            }
            else
                X.SendPacket("Er-1");

			rm.adduser(idroom, Integer.parseInt(user[0]));

        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
