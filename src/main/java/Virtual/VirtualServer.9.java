package Virtual;

import Database.DatabaseClient;
import Encoding.vl64;

import Server.Utility;
import java.sql.ResultSet;

public class VirtualServer implements Runnable 
{
	
	// The database client
	public DatabaseClient DB;
	
	// utility
	public Utility Utility;
	
	// packet
    public Packet X;

    // raw data of the current client message
    public String data;

    int y;
    
    private void PacketFo() {
        try
        {
        	int i = 0;
        	
        	// comma separated ids of the 25 best rated rooms
        	String stanze_sp = "";
        	
        	String packet = new String();
        	
        	ResultSet query = DB.Query("SELECT * FROM rooms ORDER BY score DESC LIMIT 0,25");
            
            while (query.next())
            	stanze_sp += query.getInt("id") + ",";
            
            String[] split = stanze_sp.split(",");
                     
            if(!stanze_sp.isEmpty())
            {
            	for (int y = 0; y < split.length; y++)
                {
            		// plain room without a running event
            		if (!Utility.is_event(Integer.parseInt(split[y])))
                    {
                		ResultSet result = DB.Query("SELECT * FROM rooms WHERE id = '" + split[y] + "'");
                                        	
                        while (result.next())
                        {
                        	if (result.getString("figure").length() > 0)
                        	{
                    			String[] tag = result.getString("tag").split(",");
                    			
                    			if(tag.length > 1)
                    			{
                    				packet += vl64.Encode(result.getInt("id")) + "H" + result.getString("name") + "\u0002" + result.getString("owner") + "\u0002" + vl64.Encode(result.getInt("is_closed")) + vl64.Encode(result.getInt("users_active")) + vl64.Encode(result.getInt("max_visitors")) + result.getString("description") + "\u0002" + "H" + vl64.Encode(result.getInt("trade_on")) + vl64.Encode(result.getInt("score")) + vl64.Encode(result.getInt("category_id")) + "\u0002" + "J" + tag[0] + "\u0002" + tag[1] + "\u0002" + result.getString("figure");
                    			}
                    			else
                    			{
                    				packet += vl64.Encode(result.getInt("id")) + "H" + result.getString("name") + "\u0002" + result.getString("owner") + "\u0002" + vl64.Encode(result.getInt("is_closed")) + vl64.Encode(result.getInt("users_active")) + vl64.Encode(result.getInt("max_visitors")) + result.getString("description") + "\u0002" + "H" + vl64.Encode(result.getInt("trade_on")) + vl64.Encode(result.getInt("score")) + vl64.Encode(result.getInt("category_id")) + "\u0002" + "J" + tag[0] + "\u0002" + "" + "\u0002" + result.getString("figure");
                    			}
                        	}
                       	 	else if (result.getString("tag").length() > 0)
                       	 	{
                       	 		String[] tag = result.getString("tag").split(",");
                       	 	
                       	 		if(tag.length > 1)
                       	 		{
                       	 			packet += vl64.Encode(result.getInt("id")) + "H" + result.getString("name") + "\u0002" + result.getString("owner") + "\u0002" + vl64.Encode(result.getInt("is_closed")) + vl64.Encode(result.getInt("users_active")) + vl64.Encode(result.getInt("max_visitors")) + result.getString("description") + "\u0002" + "H" + vl64.Encode(result.getInt("trade_on")) + vl64.Encode(result.getInt("score")) + vl64.Encode(result.getInt("category_id")) + "\u0002" + "J" + tag[0] + "\u0002" + tag[1] + "\u0002" + "HHHI";
                       	 		}
                       	 		else
                       	 		{
                       	 			packet += vl64.Encode(result.getInt("id")) + "H" + result.getString("name") + "\u0002" + result.getString("owner") + "\u0002" + vl64.Encode(result.getInt("is_closed")) + vl64.Encode(result.getInt("users_active")) + vl64.Encode(result.getInt("max_visitors")) + result.getString("description") + "\u0002" + "H" + vl64.Encode(result.getInt("trade_on")) + vl64.Encode(result.getInt("score")) + vl64.Encode(result.getInt("category_id")) + "\u0002" + "J" + tag[0] + "\u0002" + "" + "\u0002" + "HHHI";
                       	 		}
                       	 		
                       	 	}
                       	 	else 
                       	 	{
                       	 		packet += vl64.Encode(result.getInt("id")) + "H" + result.getString("name") + "\u0002" + result.getString("owner") + "\u0002" + vl64.Encode(result.getInt("is_closed")) + vl64.Encode(result.getInt("users_active")) + vl64.Encode(result.getInt("max_visitors")) + result.getString("description") + "\u0002" + "H" + vl64.Encode(result.getInt("trade_on")) + vl64.Encode(result.getInt("score")) + vl64.Encode(result.getInt("category_id")) + "\u0002" + "HHHHI";
                       	 	}
                        
                        	i++;
                        }
                    }else {
                        // room with a running event: room data plus event data
                        String start_time = "";
                        String owner = new String();
                        int is_closed = 0;
                        int users_active = 0;
                        int max_visitors = 0;
                        int trade_on = 0;
                        int score = 0;
                        String figure = "";
                        
                        ResultSet other_data = DB.Query("SELECT * FROM rooms WHERE id = '" + split[y] + "'");

                        while (other_data.next()) {
                            owner = other_data.getString("owner");
                            is_closed = other_data.getInt("is_closed");
                            users_active = other_data.getInt("users_active");
                            max_visitors = other_data.getInt("max_visitors");
                            trade_on = other_data.getInt("trade_on");
                            score = other_data.getInt("score");
                            figure = other_data.getString("figure");
                        }

                        query = DB.Query("SELECT * FROM rooms_events WHERE room_id = '" + split[y] + "'");

                        while (query.next()) {
                            if (figure.length() > 0) {
                                String[] tag = query.getString("tag").split(",");

                                if (tag.length > 1) {
                                    packet += vl64.Encode(query.getInt("room_id")) + "I" + query.getString("title") + "\u0002" + owner
                                            + "\u0002" + vl64.Encode(is_closed)
                                            + vl64.Encode(users_active)
                                            + vl64.Encode(max_visitors) + query.getString("description") + "\u0002"
                                            + "H" + vl64.Encode(trade_on)
                                            + vl64.Encode(score)
                                            + vl64.Encode(query.getInt("category_id")) + query.getString("start_time") + "\u0002"
                                            + "J" + tag[0] + "\u0002" + tag[1] + "\u0002" + figure;
                                }
                                else {
                                    packet += vl64.Encode(query.getInt("room_id")) + "I" + query.getString("title") + "\u0002" + owner
                                            + "\u0002" + vl64.Encode(is_closed)
                                            + vl64.Encode(users_active)
                                            + vl64.Encode(max_visitors) + query.getString("description") + "\u0002"
                                            + "H" + vl64.Encode(trade_on)
                                            + vl64.Encode(score)
                                            + vl64.Encode(query.getInt("category_id")) + query.getString("start_time") + "\u0002"
                                            + "J" + tag[0] + "\u0002" + ""  + "\u0002" + figure;
                                }
                            }
                            else if (query.getString("tag").length() > 0) {
                                String tag[] = query.getString("tag").split(",");

                                if (tag.length > 1) {
                                    packet += vl64.Encode(query.getInt("room_id")) + "I" + query.getString("title") + "\u0002" + owner
                                            + "\u0002" + vl64.Encode(is_closed)
                                            + vl64.Encode(users_active)
                                            + vl64.Encode(max_visitors) + query.getString("description") + "\u0002"
                                            + "H" + vl64.Encode(trade_on)
                                            + vl64.Encode(score)
                                            + vl64.Encode(query.getInt("category_id")) + query.getString("start_time") + "\u0002"
                                            + "J" + tag[0] + "\u0002" + tag[1] + "\u0002" + "HHHI";
                                }
                                else {
                                    packet += vl64.Encode(query.getInt("room_id")) + "I" + query.getString("title") + "\u0002" + owner
                                            + "\u0002" + vl64.Encode(is_closed)
                                            + vl64.Encode(users_active)
                                            + vl64.Encode(max_visitors) + query.getString("description") + "\u0002"
                                            + "H" + vl64.Encode(trade_on)
                                            + vl64.Encode(score)
                                            + vl64.Encode(query.getInt("category_id")) + query.getString("start_time") + "\u0002"
                                            + "J" + tag[0] + "\u0002" + ""  + "\u0002" + "HHHI";
                                }
                            }
                            else {
                                packet += vl64.Encode(query.getInt("room_id")) + "I" + query.getString("title") + "\u0002" + owner
                                        + "\u0002" + vl64.Encode(is_closed)
                                        + vl64.Encode(users_active)
                                        + vl64.Encode(max_visitors) + query.getString("description") + "\u0002"
                                        + "H" + vl64.Encode(trade_on)
                                        + vl64.Encode(score)
                                        + vl64.Encode(query.getInt("category_id")) + query.getString("start_time") + "\u0002"
                                        + "HHHHH";
                            }
                            i++;

                        }
                    }
                }
            }

            packet += "\001";
            String packetc = "GCJ\002"+vl64.Encode(i)+packet;
            X.SendPacket(packetc);
        }catch(Exception con)
        {
            con.printStackTrace();
        }
    }

	private void PacketFw() {
    	try
        { 
        	// all events
        	if(data.substring(2, 4).equals("@B"))
            {
        		int i = 0;
            	int num = 0;
            	String roomid = new String();
            	String packet = new String();
            	ResultSet query1 = DB.Query("SELECT * FROM rooms_events");
            	while(query1.next()){
            		roomid += query1.getInt("room_id") + ",";
                    num++;
                }
            	String[] room_id = roomid.split(",");

            	for (int y=0 ; y < num;y++)
                { 
                    String owner = new String();
                    int is_closed = 0;
                    int users_active = 0;
                    int max_visitors = 0;
                    int trade_on = 0;
                    int score = 0;
                    String figure = new String();
                    ResultSet other_data = DB.Query("SELECT * FROM rooms WHERE id = '" + room_id[y]+"'");
                    while (other_data.next())
                    {  
                        owner = other_data.getString("owner");
                        is_closed = other_data.getInt("is_closed");
                        users_active = other_data.getInt("users_active");
                        max_visitors = other_data.getInt("max_visitors");
                        trade_on = other_data.getInt("trade_on");
                        score = other_data.getInt("score");
                        figure = other_data.getString("figure");
                    } 
                	ResultSet query = DB.Query("SELECT * FROM rooms_events WHERE room_id = '"+room_id[y]+"'");
                	
                	
                    while (query.next())
                    { 
                        if(figure.length() > 0)
                     	{
                        
                			String[] tag = query.getString("tag").split(",");
                			
                			if(tag.length > 1)
                			{   
                				packet += vl64.Encode(query.getInt("room_id")) + "I" + query.getString("title") + "\u0002" + owner + "\u0002" + vl64.Encode(is_closed) + vl64.Encode(users_active) + vl64.Encode(max_visitors) + query.getString("description") + "\u0002" + "H" + vl64.Encode(trade_on) + vl64.Encode(score) + vl64.Encode(query.getInt("category_id")) + query.getString("start_time") + "\u0002" + "J" + tag[0] + "\u0002" + tag[1] + "\u0002" + figure;
                			}
                			else
                			{
                				packet += vl64.Encode(query.getInt("room_id")) + "I" + query.getString("title") + "\u0002" + owner + "\u0002" + vl64.Encode(is_closed) + vl64.Encode(users_active) + vl64.Encode(max_visitors) + query.getString("description") + "\u0002" + "H" + vl64.Encode(trade_on) + vl64.Encode(score) + vl64.Encode(query.getInt("category_id")) + query.getString("start_time") + "\u0002" + "J" + tag[0] + "\u0002" + "" + "\u0002" + figure;
                			}
                 	     }
                    	 else if (query.getString("tag").length() > 0)
                    	 {  
                    		String tag[] = query.getString("tag").split(",");
                    		if(tag.length > 1)
                    		{
                    			packet += vl64.Encode(query.getInt("room_id")) + "I" + query.getString("title") + "\u0002" + owner + "\u0002" + vl64.Encode(is_closed) + vl64.Encode(users_active) + vl64.Encode(max_visitors) + query.getString("description") + "\u0002" + "H" + vl64.Encode(trade_on) + vl64.Encode(score) + vl64.Encode(query.getInt("category_id")) + query.getString("start_time") + "\u0002" + "J" + tag[0] + "\u0002" + tag[1] + "\u0002" + "HHHI";
                    		}
                    		else
                    		{	
                    			packet += vl64.Encode(query.getInt("room_id")) + "I" + query.getString("title")  + "\u0002" + owner + "\u0002" + vl64.Encode(is_closed) + vl64.Encode(users_active) + vl64.Encode(max_visitors) + query.getString("description") + "\u0002" + "H" + vl64.Encode(trade_on) + vl64.Encode(score) + vl64.Encode(query.getInt("category_id")) + query.getString("start_time") + "\u0002" + "J" + tag[0] + "\u0002" + "" + "\u0002" + "HHHI" ;
                    		}
                    	 }
                    	 else {
                    		packet += vl64.Encode(query.getInt("room_id")) + "I" + query.getString("title") + "\u0002" + owner + "\u0002" + vl64.Encode(is_closed) + vl64.Encode(users_active) + vl64.Encode(max_visitors) + query.getString("description")+ "\u0002" + "H" + vl64.Encode(trade_on) + vl64.Encode(score) + vl64.Encode(query.getInt("category_id")) + query.getString("start_time") + "\u0002" + "HHHHH";
                    	 }
                    	          
                    	i++;
                    }
                }
                packet += "\001";
                String packetc = "GCPC-1\002"+vl64.Encode(i)+packet;
                X.SendPacket(packetc);
            }else if(data.substring(2, 4).equals("@A"))
            {  
            	// events of one category
                String bodyst3 = data.substring(4);
                // numeric category id
                int category = Integer.parseInt(bodyst3);
            	int i = 0;
            	int num = 0;
            	String roomid = new String();
            	String packet = new String();
            	ResultSet query1 = DB.Query("SELECT * FROM rooms_events");
            	while(query1.next()){
            		roomid += query1.getInt("room_id") + ",";
                    num++;
                }
            	String[] room_id = roomid.split(",");

            	for (int y=0 ; y < num;y++)
                { 
                    String owner = new String();
                    int is_closed = 0;
                    int users_active = 0;
                    int max_visitors = 0;
                    int trade_on = 0;
                    int score = 0;
                    String figure = new String();
                    ResultSet other_data = DB.Query("SELECT * FROM rooms WHERE id = '" + room_id[y]+"'");
                    while (other_data.next())
                    {  
                        owner = other_data.getString("owner");
                        is_closed = other_data.getInt("is_closed");
                        users_active = other_data.getInt("users_active");
                        max_visitors = other_data.getInt("max_visitors");
                        trade_on = other_data.getInt("trade_on");
                        score = other_data.getInt("score");
                        figure = other_data.getString("figure");
                    } 
                	ResultSet query = DB.Query("SELECT * FROM rooms_events WHERE room_id = '"+room_id[y]+"' AND category_id = '"+category+"'");
                	
                	
                    while (query.next())
                    { 
                        if(figure.length() > 0)
                     	{
                        
                			String[] tag = query.getString("tag").split(",");
                			
                			if(tag.length > 1)
                			{   
                				packet += vl64.Encode(query.getInt("id")) + "I" + query.getString("name") + "\u0002" + query.getString("owner") + "\u0002" + vl64.Encode(query.getInt("is_closed")) + vl64.Encode(query.getInt("users_active")) + vl64.Encode(query.getInt("max_visitors")) + query.getString("description") + "\u0002" + "H" + vl64.Encode(query.getInt("trade_on")) + vl64.Encode(query.getInt("score")) + vl64.Encode(query.getInt("category_id")) + "\u0002" + "J" + tag[0] + "\u0002" + tag[1] + "\u0002" + query.getString("figure");
                			}
                			else
                			{
                				packet += vl64.Encode(query.getInt("id")) + "I" + query.getString("name") + "\u0002" + query.getString("owner") + "\u0002" + vl64.Encode(query.getInt("is_closed")) + vl64.Encode(query.getInt("users_active")) + vl64.Encode(query.getInt("max_visitors")) + query.getString("description") + "\u0002" + "H" + vl64.Encode(query.getInt("trade_on")) + vl64.Encode(query.getInt("score")) + vl64.Encode(query.getInt("category_id")) + "\u0002" + "J" + tag[0] + "\u0002" + "" + "\u0002" + query.getString("figure");
                			}
                 	     }
                    	 else if (query.getString("tag").length() > 0)
                    	 {  
                    		String tag[] = query.getString("tag").split(",");
                    		if(tag.length > 1)
                    		{
                    			packet += vl64.Encode(query.getInt("id")) + "I" + query.getString("name") + "\u0002" + query.getString("owner") + "\u0002" + vl64.Encode(query.getInt("is_closed")) + vl64.Encode(query.getInt("users_active")) + vl64.Encode(query.getInt("max_visitors")) + query.getString("description") + "\u0002" + "H" + vl64.Encode(query.getInt("trade_on")) + vl64.Encode(query.getInt("score")) + vl64.Encode(query.getInt("category_id")) + "\u0002" + "J" + tag[0] + "\u0002" + tag[1] + "\u0002" + "HHHI";
                    		}
                    		else
                    		{	
                    			packet += vl64.Encode(query.getInt("id")) + "I" + query.getString("name")  + "\u0002" + query.getString("owner") + "\u0002" + vl64.Encode(query.getInt("is_closed")) + vl64.Encode(query.getInt("users_active")) + vl64.Encode(query.getInt("max_visitors")) + query.getString("description") + "\u0002" + "H" + vl64.Encode(query.getInt("trade_on")) + vl64.Encode(query.getInt("score")) + vl64.Encode(query.getInt("category_id")) + "\u0002" + "J" + tag[0] + "\u0002" + ""+ "\u0002" + "HHHI";
                    		}
                    	 }
                    	 else {
                    		packet += vl64.Encode(query.getInt("id")) + "I" + query.getString("title") + "\u0002" + owner + "\u0002" + vl64.Encode(is_closed) + vl64.Encode(users_active) + vl64.Encode(max_visitors) + query.getString("description")+ "\u0002" + "H" + vl64.Encode(trade_on) + vl64.Encode(score) + vl64.Encode(query.getInt("category_id")) + query.getString("start_time") + "\u0002" + "HHHHI";
                    	 }
                    	          
                    	i++;
                    }
                }
                packet += "\001";
                String packetc = "GCPC"+bodyst3+"\002"+vl64.Encode(i)+packet;
                X.SendPacket(packetc);
            }
        }catch(Exception con)
        {
            con.printStackTrace();
        }
       
    }
	
}
