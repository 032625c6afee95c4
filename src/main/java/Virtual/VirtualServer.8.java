package Virtual;

import Database.DatabaseClient;
import Encoding.vl64;

import Server.Utility;
import java.sql.ResultSet;

public class VirtualServer implements Runnable
{
    public DatabaseClient DB;
    public Packet X;
    public String data;
    public Utility Utility;
    
    int y;

    private void PacketFn(){
        try{
            if(data.substring(2,4).equals("@B")){
                int i = 0;
                String stanze_sp = "";
                String packet = new String();
                ResultSet query = DB.Query("SELECT * FROM rooms ORDER BY users_active DESC LIMIT 0,30");
                while(query.next())
                    stanze_sp += query.getInt("id") +",";
                String[] split = stanze_sp.split(",");
                if(!stanze_sp.isEmpty()){
                    for (int y = 0; y < split.length; y++){
                        if(!Utility.is_event(Integer.parseInt(split[y]))){
                            ResultSet result = DB.Query("SELECT * FROM rooms WHERE id = '"+split[y]+"'");
                            while(result.next()){
                                if(result.getString("figure").length() > 0){
                                    String[] tag = result.getString("tag").split(",");
                                    if(tag.length > 1){
                                        packet += vl64.Encode(result.getInt("id")) + "H" + result.getString("name") + '\u0002' + result.getString("owner") + '\u0002' + vl64.Encode(result.getInt("is_closed")) + vl64.Encode(result.getInt("users_active")) + vl64.Encode(result.getInt("max_visitors")) + result.getString("description") + '\u0002' + "H" + vl64.Encode(result.getInt("trade_on")) + vl64.Encode(result.getInt("score")) + vl64.Encode(result.getInt("category_id")) + '\u0002' + "J" + tag[0]+'\u0002'+tag[1]+'\u0002' + result.getString("figure");
                                    }else{
                                        packet += vl64.Encode(result.getInt("id")) + "H" + result.getString("name") + '\u0002' + result.getString("owner") + '\u0002' + vl64.Encode(result.getInt("is_closed")) + vl64.Encode(result.getInt("users_active")) + vl64.Encode(result.getInt("max_visitors")) + result.getString("description") + '\u0002' + "H" + vl64.Encode(result.getInt("trade_on")) + vl64.Encode(result.getInt("score")) + vl64.Encode(result.getInt("category_id")) + '\u0002' + "J" + tag[0]+'\u0002'+""+'\u0002' + result.getString("figure");
                                    }
                                }else{
                                    if(result.getString("tag").length() > 0){
                                        String[] tag = result.getString("tag").split(",");
                                        if(tag.length > 1){
                                            packet += vl64.Encode(result.getInt("id")) + "H" + result.getString("name") + '\u0002' + result.getString("owner") + '\u0002' + vl64.Encode(result.getInt("is_closed")) + vl64.Encode(result.getInt("users_active")) + vl64.Encode(result.getInt("max_visitors")) + result.getString("description") + '\u0002' + "H" + vl64.Encode(result.getInt("trade_on")) + vl64.Encode(result.getInt("score")) + vl64.Encode(result.getInt("category_id")) + '\u0002' + "J" + tag[0]+'\u0002'+tag[1]+'\u0002'+"H"+"H"+"H"+"I";
                                        }else{
                                            packet += vl64.Encode(result.getInt("id")) + "H" + result.getString("name") + '\u0002' + result.getString("owner") + '\u0002' + vl64.Encode(result.getInt("is_closed")) + vl64.Encode(result.getInt("users_active")) + vl64.Encode(result.getInt("max_visitors")) + result.getString("description") + '\u0002' + "H" + vl64.Encode(result.getInt("trade_on")) + vl64.Encode(result.getInt("score")) + vl64.Encode(result.getInt("category_id")) + '\u0002' + "J" + tag[0]+'\u0002'+""+'\u0002'+"H"+"H"+"H"+"I";
                                        }
                                    }else{
                                        packet += vl64.Encode(result.getInt("id")) + "H" + result.getString("name") + '\u0002' + result.getString("owner") + '\u0002' + vl64.Encode(result.getInt("is_closed")) + vl64.Encode(result.getInt("users_active")) + vl64.Encode(result.getInt("max_visitors")) + result.getString("description") + '\u0002' + "H" + vl64.Encode(result.getInt("trade_on")) + vl64.Encode(result.getInt("score")) + vl64.Encode(result.getInt("category_id")) + '\u0002' + "H" + "H" + "H" + "H" + "I";
                                    }
                                }
                                i++;
                            }
                        }else{
                            String start_time = "";
                            String owner = new String();
                            int is_closed = 0;
                            int users_active = 0;
                            int max_visitors = 0;
                            int trade_on = 0;
                            int score = 0;
                            String figure = "";
                            
                            ResultSet other_data = DB.Query("SELECT * FROM rooms WHERE id = '"+split[y]+"'");
                            while(other_data.next()){
                                owner = other_data.getString("owner");
                                is_closed = other_data.getInt("is_closed");
                                users_active = other_data.getInt("users_active");
                                max_visitors = other_data.getInt("max_visitors");
                                trade_on = other_data.getInt("trade_on");
                                score = other_data.getInt("score");
                                figure = other_data.getString("figure");
                            }
                            query = DB.Query("SELECT * FROM rooms_events WHERE room_id = '"+split[y]+"'");
                            while(query.next()){
                                if(figure.length() > 0){
                                    String[] tag = query.getString("tag").split(",");
                                    if(tag.length > 1){
                                        packet += vl64.Encode(query.getInt("room_id")) + "I" + query.getString("title") + '\u0002' + owner + '\u0002' + vl64.Encode(is_closed) + vl64.Encode(users_active) + vl64.Encode(max_visitors) + query.getString("description") + '\u0002' + "H" + vl64.Encode(trade_on) + vl64.Encode(score) + vl64.Encode(query.getInt("category_id")) + query.getString("start_time") + '\u0002' + "J" + tag[0]+'\u0002'+tag[1]+'\u0002' + figure;
                                    }else{
                                        packet += vl64.Encode(query.getInt("room_id")) + "I" + query.getString("title") + '\u0002' + owner + '\u0002' + vl64.Encode(is_closed) + vl64.Encode(users_active) + vl64.Encode(max_visitors) + query.getString("description") + '\u0002' + "H" + vl64.Encode(trade_on) + vl64.Encode(score) + vl64.Encode(query.getInt("category_id")) + query.getString("start_time") + '\u0002' + "J" + tag[0]+'\u0002'+""+'\u0002' + figure;
                                    }
                                }else{
                                    if(query.getString("tag").length() > 0){
                                        String[] tag = query.getString("tag").split(",");
                                        if(tag.length > 1){
                                            packet += vl64.Encode(query.getInt("room_id")) + "I" + query.getString("title") + '\u0002' + owner + '\u0002' + vl64.Encode(is_closed) + vl64.Encode(users_active) + vl64.Encode(max_visitors) + query.getString("description") + '\u0002' + "H" + vl64.Encode(trade_on) + vl64.Encode(score) + vl64.Encode(query.getInt("category_id")) + query.getString("start_time") + '\u0002' + "J" + tag[0]+'\u0002'+tag[1]+'\u0002'+"H"+"H"+"H"+"I";
                                        }else{
                                            packet += vl64.Encode(query.getInt("room_id")) + "I" + query.getString("title") + '\u0002' + owner + '\u0002' + vl64.Encode(is_closed) + vl64.Encode(users_active) + vl64.Encode(max_visitors) + query.getString("description") + '\u0002' + "H" + vl64.Encode(trade_on) + vl64.Encode(score) + vl64.Encode(query.getInt("category_id")) + query.getString("start_time") + '\u0002' + "J" + tag[0]+'\u0002'+""+'\u0002'+"H"+"H"+"H"+"I";
                                        }
                                    }else{
                                        packet += vl64.Encode(query.getInt("room_id")) + "I" + query.getString("title") + '\u0002' + owner + '\u0002' + vl64.Encode(is_closed) + vl64.Encode(users_active) + vl64.Encode(max_visitors) + query.getString("description") + '\u0002' + "H" + vl64.Encode(trade_on) + vl64.Encode(score) + vl64.Encode(query.getInt("category_id")) + query.getString("start_time") + '\u0002' + "H" + "H" + "H" + "H" + "H";
                                    }
                                }
                                i ++;
                            }
                        }
                    }
                }
                packet += (char)1;
                String packetc = "GCI" +"-1"+'\u0002'+vl64.Encode(i) + packet;
                X.SendPacket(packetc);
            }else if(data.substring(2,4).equals("@A")){
                String bodyst3 = data.substring(4);
                String stanze_sp = "";
                String packet = "";
                int i = 0;
                // the category id comes from the client, so it is read as a number
                int category_id = Integer.parseInt(bodyst3.trim());
                ResultSet query = DB.Query("SELECT * FROM rooms WHERE category_id = '"+category_id+"'");
                while(query.next())
                    stanze_sp += query.getInt("id") +",";
                String[] split = stanze_sp.split(",");
                if(!stanze_sp.isEmpty()){
                    for (int y = 0; y < split.length; y++){
                        if(!Utility.is_event(Integer.parseInt(split[y]))){
                            ResultSet result = DB.Query("SELECT * FROM rooms WHERE id = '"+split[y]+"'");
                            while(result.next()){
                                if(result.getString("figure").length() > 0){
                                    String[] tag = result.getString("tag").split(",");
                                    if(tag.length > 1){
                                        packet += vl64.Encode(result.getInt("id")) + "H" + result.getString("name") + '\u0002' + result.getString("owner") + '\u0002' + vl64.Encode(result.getInt("is_closed")) + vl64.Encode(result.getInt("users_active")) + vl64.Encode(result.getInt("max_visitors")) + result.getString("description") + '\u0002' + "H" + vl64.Encode(result.getInt("trade_on")) + vl64.Encode(result.getInt("score")) + vl64.Encode(result.getInt("category_id")) + '\u0002' + "J" + tag[0]+'\u0002'+tag[1]+'\u0002' + result.getString("figure");
                                    }else{
                                        packet += vl64.Encode(result.getInt("id")) + "H" + result.getString("name") + '\u0002' + result.getString("owner") + '\u0002' + vl64.Encode(result.getInt("is_closed")) + vl64.Encode(result.getInt("users_active")) + vl64.Encode(result.getInt("max_visitors")) + result.getString("description") + '\u0002' + "H" + vl64.Encode(result.getInt("trade_on")) + vl64.Encode(result.getInt("score")) + vl64.Encode(result.getInt("category_id")) + '\u0002' + "J" + tag[0]+'\u0002'+""+'\u0002' + result.getString("figure");
                                    }
                                }else{
                                    if(result.getString("tag").length() > 0){
                                        String[] tag = result.getString("tag").split(",");
                                        if(tag.length > 1){
                                            packet += vl64.Encode(result.getInt("id")) + "H" + result.getString("name") + '\u0002' + result.getString("owner") + '\u0002' + vl64.Encode(result.getInt("is_closed")) + vl64.Encode(result.getInt("users_active")) + vl64.Encode(result.getInt("max_visitors")) + result.getString("description") + '\u0002' + "H" + vl64.Encode(result.getInt("trade_on")) + vl64.Encode(result.getInt("score")) + vl64.Encode(result.getInt("category_id")) + '\u0002' + "J" + tag[0]+'\u0002'+tag[1]+'\u0002'+"H"+"H"+"H"+"I";
                                        }else{
                                            packet += vl64.Encode(result.getInt("id")) + "H" + result.getString("name") + '\u0002' + result.getString("owner") + '\u0002' + vl64.Encode(result.getInt("is_closed")) + vl64.Encode(result.getInt("users_active")) + vl64.Encode(result.getInt("max_visitors")) + result.getString("description") + '\u0002' + "H" + vl64.Encode(result.getInt("trade_on")) + vl64.Encode(result.getInt("score")) + vl64.Encode(result.getInt("category_id")) + '\u0002' + "J" + tag[0]+'\u0002'+""+'\u0002'+"H"+"H"+"H"+"I";
                                        }
                                    }else{
                                        packet += vl64.Encode(result.getInt("id")) + "H" + result.getString("name") + '\u0002' + result.getString("owner") + '\u0002' + vl64.Encode(result.getInt("is_closed")) + vl64.Encode(result.getInt("users_active")) + vl64.Encode(result.getInt("max_visitors")) + result.getString("description") + '\u0002' + "H" + vl64.Encode(result.getInt("trade_on")) + vl64.Encode(result.getInt("score")) + vl64.Encode(result.getInt("category_id")) + '\u0002' + "H" + "H" + "H" + "H" + "I";
                                    }
                                }
                                i++;
                            }
                        }else{
                            String start_time = "";
                            String owner = new String();
                            int is_closed = 0;
                            int users_active = 0;
                            int max_visitors = 0;
                            int trade_on = 0;
                            int score = 0;
                            String figure = "";
                            
                            ResultSet other_data = DB.Query("SELECT * FROM rooms WHERE id = '"+split[y]+"'");
                            while(other_data.next()){
                                owner = other_data.getString("owner");
                                is_closed = other_data.getInt("is_closed");
                                users_active = other_data.getInt("users_active");
                                max_visitors = other_data.getInt("max_visitors");
                                trade_on = other_data.getInt("trade_on");
                                score = other_data.getInt("score");
                                figure = other_data.getString("figure");
                            }
                            query = DB.Query("SELECT * FROM rooms_events WHERE room_id = '"+split[y]+"'");
                            while(query.next()){
                                if(figure.length() > 0){
                                    String[] tag = query.getString("tag").split(",");
                                    if(tag.length > 1){
                                        packet += vl64.Encode(query.getInt("room_id")) + "I" + query.getString("title") + '\u0002' + owner + '\u0002' + vl64.Encode(is_closed) + vl64.Encode(users_active) + vl64.Encode(max_visitors) + query.getString("description") + '\u0002' + "H" + vl64.Encode(trade_on) + vl64.Encode(score) + vl64.Encode(query.getInt("category_id")) + query.getString("start_time") + '\u0002' + "J" + tag[0]+'\u0002'+tag[1]+'\u0002' + figure;
                                    }else{
                                        packet += vl64.Encode(query.getInt("room_id")) + "I" + query.getString("title") + '\u0002' + owner + '\u0002' + vl64.Encode(is_closed) + vl64.Encode(users_active) + vl64.Encode(max_visitors) + query.getString("description") + '\u0002' + "H" + vl64.Encode(trade_on) + vl64.Encode(score) + vl64.Encode(query.getInt("category_id")) + query.getString("start_time") + '\u0002' + "J" + tag[0]+'\u0002'+""+'\u0002' + figure;
                                    }
                                }else{
                                    if(query.getString("tag").length() > 0){
                                        String[] tag = query.getString("tag").split(",");
                                        if(tag.length > 1){
                                            packet += vl64.Encode(query.getInt("room_id")) + "I" + query.getString("title") + '\u0002' + owner + '\u0002' + vl64.Encode(is_closed) + vl64.Encode(users_active) + vl64.Encode(max_visitors) + query.getString("description") + '\u0002' + "H" + vl64.Encode(trade_on) + vl64.Encode(score) + vl64.Encode(query.getInt("category_id")) + query.getString("start_time") + '\u0002' + "J" + tag[0]+'\u0002'+tag[1]+'\u0002'+"H"+"H"+"H"+"I";
                                        }else{
                                            packet += vl64.Encode(query.getInt("room_id")) + "I" + query.getString("title") + '\u0002' + owner + '\u0002' + vl64.Encode(is_closed) + vl64.Encode(users_active) + vl64.Encode(max_visitors) + query.getString("description") + '\u0002' + "H" + vl64.Encode(trade_on) + vl64.Encode(score) + vl64.Encode(query.getInt("category_id")) + query.getString("start_time") + '\u0002' + "J" + tag[0]+'\u0002'+""+'\u0002'+"H"+"H"+"H"+"I";
                                        }
                                    }else{
                                        packet += vl64.Encode(query.getInt("room_id")) + "I" + query.getString("title") + '\u0002' + owner + '\u0002' + vl64.Encode(is_closed) + vl64.Encode(users_active) + vl64.Encode(max_visitors) + query.getString("description") + '\u0002' + "H" + vl64.Encode(trade_on) + vl64.Encode(score) + vl64.Encode(query.getInt("category_id")) + query.getString("start_time") + '\u0002' + "H" + "H" + "H" + "H" + "H";
                                    }
                                }
                                i ++;
                            }
                        }
                    }
                }
                packet += (char)1;
                X.SendPacket("GCI"+bodyst3+'\u0002'+vl64.Encode(i)+packet);
            }
           
        }
        catch(Exception con)
        {
            con.printStackTrace();
        }

    }

}
