package Virtual;

import Database.DatabaseClient;

import Encoding.base64;
import Encoding.vl64;
import Manager.Furniture;
import Manager.Pathfinding;
import Manager.Room;
import java.sql.ResultSet;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class VirtualServer implements Runnable {
	public Comunication TH;
	public Packet X;
	public String data;
	public Room rm;
	public Thread thcam;
	public DatabaseClient DB;
	public String[] user;

	
	boolean roomstats = false;
	String model;
	int idroom;
	int x;
	int y;
	int xold;
	int yold;
	int cx;
	int cy;

	private void PacketCf() {
		roomstats = true;
		try {
			String packet = new String();
			ResultSet result = DB.Query("SELECT * FROM rooms WHERE id = '" + idroom + "'");
			result.next();
			if (result.getString("figure").length() > 0) {
				String[] tag = result.getString("tag").split(",");
				if (tag.length > 1) {
					packet = packet + vl64.Encode(result.getInt("id")) + "H" + result.getString("name") + '\u0002' + result.getString("owner") + '\u0002'
							+ vl64.Encode(result.getInt("is_closed")) + vl64.Encode(result.getInt("users_active"))
							+ vl64.Encode(result.getInt("max_visitors")) + result.getString("description") + '\u0002' + "H"
							+ vl64.Encode(result.getInt("trade_on")) + vl64.Encode(result.getInt("score")) + vl64.Encode(result.getInt("category_id")) + '\u0002' + "J"
							+ tag[0] + '\u0002' + tag[1] + '\u0002' + result.getString("figure") + "H";
				} else {
					packet = packet + vl64.Encode(result.getInt("id")) + "H" + result.getString("name") + '\u0002' + result.getString("owner") + '\u0002'
							+ vl64.Encode(result.getInt("is_closed")) + vl64.Encode(result.getInt("users_active"))
							+ vl64.Encode(result.getInt("max_visitors")) + result.getString("description") + '\u0002' + "H"
							+ vl64.Encode(result.getInt("trade_on")) + vl64.Encode(result.getInt("score")) + vl64.Encode(result.getInt("category_id")) + '\u0002' + "J"
							+ tag[0] + '\u0002' + "" + '\u0002' + result.getString("figure") + "H";
				}
			} else if (result.getString("tag").length() > 0) {
				String[] tag = result.getString("tag").split(",");
				if (tag.length > 1) {
					packet = packet + vl64.Encode(result.getInt("id")) + "H" + result.getString("name") + '\u0002' + result.getString("owner") + '\u0002'
							+ vl64.Encode(result.getInt("is_closed")) + vl64.Encode(result.getInt("users_active"))
							+ vl64.Encode(result.getInt("max_visitors")) + result.getString("description") + '\u0002' + "H"
							+ vl64.Encode(result.getInt("trade_on")) + vl64.Encode(result.getInt("score")) + vl64.Encode(result.getInt("category_id")) + '\u0002' + "J"
							+ tag[0] + '\u0002' + tag[1] + '\u0002' + "HHHIH";
				} else {
					packet = packet + vl64.Encode(result.getInt("id")) + "H" + result.getString("name") + '\u0002' + result.getString("owner") + '\u0002'
							+ vl64.Encode(result.getInt("is_closed")) + vl64.Encode(result.getInt("users_active"))
							+ vl64.Encode(result.getInt("max_visitors")) + result.getString("description") + '\u0002' + "H"
							+ vl64.Encode(result.getInt("trade_on")) + vl64.Encode(result.getInt("score")) + vl64.Encode(result.getInt("category_id")) + '\u0002' + "J"
							+ tag[0] + '\u0002' + "" + '\u0002' + "HHHIH";
				}
			} else {
				packet = packet + vl64.Encode(result.getInt("id")) + "H" + result.getString("name") + '\u0002' + result.getString("owner") + '\u0002'
						+ vl64.Encode(result.getInt("is_closed")) + vl64.Encode(result.getInt("users_active"))
						+ vl64.Encode(result.getInt("max_visitors")) + result.getString("description") + '\u0002' + "J"
						+ vl64.Encode(result.getInt("trade_on")) + vl64.Encode(result.getInt("score")) + vl64.Encode(result.getInt("category_id")) + '\u0002' + "HHHHIH";
			}
			String owner = result.getString("owner");
			int no_wall = result.getInt("hide_wall");
			String heightmap = "";
			ResultSet roomdat = DB.Query("SELECT door_x,door_y,heightmap,door_dir FROM room_models WHERE id = '" + model + "'");
			while (roomdat.next()) {
				x = roomdat.getInt("door_x");
				y = roomdat.getInt("door_y");
				heightmap = roomdat.getString("heightmap").replaceAll("\n", "");
				rotation = roomdat.getInt("door_dir");
			}
			xold = x;
			yold = y;
			cx = x;
			cy = y;
			rm.posizione(Integer.parseInt(user[0]), x, y, rotation);
			X.SendPacket("@_" + heightmap + '\u0002' + '\u0001' + "GV" + heightmap + '\u0002'
					+ '\u0001' + "@\\" + rm.generateuser(idroom, Integer.parseInt(user[0]))
					+ '\u0001' + "@^" + "H" 
					+ '\u0001' + "@`" + rm.getItemRoom(idroom)
					+ '\u0001' + "@m" + rm.getWallItemRoom(idroom)
					+ '\u0001' + "@\\" + "I" + vl64.Encode(Integer.parseInt(user[0])) + user[1] + '\u0002' + user[5] + '\u0002' + user[2] + '\u0002'
					+ vl64.Encode(rm.getidusroom(Integer.parseInt(user[0]))) + vl64.Encode(x)  + vl64.Encode(y) + "0.0" + '\u0002'
					+ "JIm"  + '\u0002' + "MMM"  + '\u0002' + '\u0001' + "GW" + "I" + vl64.Encode(idroom) + (owner.equals(user[1]) || Integer.parseInt(user[3]) >= 3 ? vl64.Encode(1) : vl64.Encode(0))
					+ '\u0001' + "GX" + vl64.Encode(no_wall));
			X.SendPacket("GFI" + packet);
			int[][] actions = rm.SendUserActions(idroom);
			for (int i = 0; i < actions.length; i++) {
				X.SendPacket("@bI" + vl64.Encode(actions[i][0]) +
				vl64.Encode(actions[i][3]) + vl64.Encode(actions[i][4]) + "0.0" + '\u0002' +
				vl64.Encode(actions[i][5]) + vl64.Encode(actions[i][5]) + "///" + '\u0002');
				X.SendPacket("G`" + vl64.Encode(actions[i][0]) + vl64.Encode(actions[i][1]));
				X.SendPacket("Ge" + vl64.Encode(actions[i][0]) + vl64.Encode(actions[i][2]));
				if(actions[i][6] == Integer.parseInt(user[0]))
				{
					String dat = new String();
					if(!waiteleport)
						dat = "@bI" + vl64.Encode(actions[i][0]) + vl64.Encode(actions[i][3]) + vl64.Encode(actions[i][4]) + "0.0" + '\u0002' + vl64.Encode(actions[i][5]) + vl64.Encode(actions[i][5]) + "///" + '\u0002' + '\u0001';
					rm.sendroom(idroom, dat+"G`" + vl64.Encode(actions[i][0]) + vl64.Encode(actions[i][1]) + '\u0001' + "Ge" + vl64.Encode(actions[i][0]) + vl64.Encode(actions[i][2]));
				}
			}
			ResultSet friends1 = DB.Query("SELECT * FROM messenger_friendships WHERE userid = '" + user[0] + "'");
			while (friends1.next()) {
				if (TH.isOnline(friends1.getInt("friendid"))) {
					TH.SendPacketID(friends1.getInt("friendid"), "@MH\u0002H" + vl64.Encode(Integer.parseInt(user[0])) + user[1] + '\u0002' + "III" + user[2] + '\u0002'
							+ "H" + '\u0002' + user[5] + '\u0002' + '\u0002' + '\u0002');
				}
			}
			ResultSet friends2 = DB.Query("SELECT * FROM messenger_friendships WHERE friendid = '" + user[0] + "'");
			while (friends2.next()) {
				if (TH.isOnline(friends2.getInt("userid"))) {
					TH.SendPacketID(friends2.getInt("userid"), "@MH\u0002H" + vl64.Encode(Integer.parseInt(user[0])) + user[1] + '\u0002' + "III" + user[2] + '\u0002'
							+ "H" + '\u0002' + user[5] + '\u0002' + '\u0002' + '\u0002');
				}
			}
			if(this.waiteleport)
				this.TeleportComplete();
		} catch (Exception dat) {
			dat.printStackTrace();
		}
	}

	private void PacketFD() {
		vl64.Decode(data.substring(2));
		X.SendPacket("BKImpossibile Accedere");
	}

	int rotation = 2;
	boolean c = false;

	private void PacketAK() {
		x = vl64.Decode(data.substring(2));
		y = vl64.Decode(data.substring(2 + vl64.Encode(x).length()));
		thcam = new Thread(new Pathfinding(x, y, rm, idroom, Integer.parseInt(user[0])));
		thcam.start();
	}

	private void PacketCW() {
		X.SendPacket("@S");
	}

	private void PacketAD() {
		int userid = vl64.Decode(data.substring(2));
		DB.Update("INSERT INTO rooms_rights (room_id , user_id) VALUES ('" + idroom + "', '" + userid + "')");
		TH.SendPacketID(userid, "@j");
	}
	
	private void PacketAd() {
		try {
			int idpage = vl64.Decode(data.substring(2));
			int idfurno = vl64.Decode(data.substring(2+vl64.Encode(idpage).length()));
			String extra = "";
			if(base64.Decode(data.substring(2+vl64.Encode(idpage).length()+vl64.Encode(idfurno).length(), 2+vl64.Encode(idpage).length()+vl64.Encode(idfurno).length()+2)) != 0)
				extra = data.substring(2+vl64.Encode(idpage).length()+vl64.Encode(idfurno).length()+2);
			ResultSet fid = DB.Query("SELECT item_ids,amount,cost_credits,cost_pixels FROM catalog_items WHERE id = '"+idfurno+"'");
			fid.next();
			int furniture_id = fid.getInt("item_ids");
			int amount = fid.getInt("amount");
			int cost_credits = fid.getInt("cost_credits");
			int cost_pixels = fid.getInt("cost_pixels");
			Furniture furno = new Furniture (furniture_id,DB);
			if(furno.Interaction.toLowerCase().equals("pet"))
			{
				String[] datas = extra.split("\n");	
				String PetName = datas[0];
				String Race = datas[1];
				String Color = datas[2];
				Integer.parseInt(Race);
				if(PetName.length() < 1 || PetName.length() > 16) {
					return;
				}
				if(Race.length() != 3) {
					return;
				}
				if(Color.length() != 6) {
					return;
				}
			}
			else if(furno.Interaction.toLowerCase().equals("roomeffect"))
			{
				double number = 0;
				number = Double.parseDouble(extra);
				extra = (number+"").replace(",", ".");
			}
			else if(furno.Interaction.toLowerCase().equals("postit"))
			{
				extra = "FFFF33";
			}
			else if(furno.Interaction.toLowerCase().equals("dimmer")) 
			{
				extra = "1,1,1,#000000,255";
			}
			else if (furno.Interaction.toLowerCase().equals("trophy"))
			{
	            GregorianCalendar gc = new GregorianCalendar(); 
	            Calendar.getInstance(); 
	            extra = user[1]+'\t'+gc.get(Calendar.DAY_OF_MONTH)+"-"+(gc.get(Calendar.MONTH)+1)+"-"+gc.get(Calendar.YEAR)+'\t'+extra;
			}
			else
			{
				extra = "";
			}
			int bool_credits = 0;
			int bool_pixels = 0;
			if(Integer.parseInt(user[6]) < cost_credits)
			{
				bool_credits = 1;
			}
			if(Integer.parseInt(user[8]) < cost_pixels)
			{
				bool_pixels = 1;
			}
			if(bool_credits == 1 || bool_pixels == 1)
			{		
				X.SendPacket("AD" + vl64.Encode(bool_credits) + vl64.Encode(bool_pixels)+'\u0002');
				return;
			}
			ResultSet fur = DB.Query("SELECT item_name,type,sprite_id FROM furniture WHERE id = '"+furniture_id+"'");
			fur.next();
			String item_name = fur.getString("item_name");
			String type = fur.getString("type");
			int sprite_id = fur.getInt("sprite_id");
			for(int i = 0; i < amount; i++) {
				ResultSet countu = DB.Query("SELECT COUNT(id) AS num_rows FROM user_items");
				countu.next();
				int fu = countu.getInt("num_rows");
				ResultSet countr = DB.Query("SELECT COUNT(id) AS num_rows FROM room_items");
				countr.next();
				int ff = countr.getInt("num_rows");
				int idnew = fu+ff+1;
				if(furno.Interaction.toLowerCase().equals("teleport"))
				{
					// a teleport comes as a linked pair, each pointing at the other's id
					DB.Update("INSERT INTO user_items (id,user_id,base_item,extra_data) VALUES('" + idnew + "', '" + user[0] + "', '" + furniture_id + "', '" + "T"+(idnew+1) + "')");
					DB.Update("INSERT INTO user_items (id,user_id,base_item,extra_data) VALUES('" + (idnew+1) + "', '" + user[0] + "', '" + furniture_id + "', '" + "T"+(idnew) + "')");
				}
				else
					DB.Update("INSERT INTO user_items (id,user_id,base_item,extra_data) VALUES('" + idnew + "', '" + user[0] + "', '" + furniture_id + "', '" + extra + "')");
				}
			//cost
			int total_credits = Integer.parseInt(user[6]) - cost_credits;
			user[6] = total_credits+"";
			int total_pixels = Integer.parseInt(user[8]) - cost_pixels;
			user[8] = total_pixels+"";
			if(cost_credits > 0)
			X.SendPacket("@F" + total_credits + ".0" + '\u0002');
			if(cost_pixels > 0)
			X.SendPacket("Fv" + vl64.Encode(total_pixels) + vl64.Encode(0) + '\u0002');			
			X.SendPacket("AC" + vl64.Encode(furniture_id) + item_name + '\u0002' + vl64.Encode(cost_credits) + vl64.Encode(cost_pixels) + vl64.Encode(1) + type.toLowerCase() + '\u0002' + vl64.Encode(sprite_id) + '\u0002' + vl64.Encode(1) + vl64.Encode(-1) + '\u0001' + "Ae");
			X.SendPacket("BL" + rm.getUserItem(Integer.parseInt(user[0])));

		} catch (Exception con) {
			con.printStackTrace();
		}					
	}

	private void PacketAI() {
		try {
			int idfurno = vl64.Decode(data.substring(2));
			int x = vl64.Decode(data.substring(2+vl64.Encode(idfurno).length()));
			int y = vl64.Decode(data.substring(2+vl64.Encode(idfurno).length()+vl64.Encode(x).length()));
			int frot = vl64.Decode(data.substring(2+vl64.Encode(idfurno).length()+vl64.Encode(x).length()+vl64.Encode(y).length()));			
			ResultSet itemid = DB.Query("SELECT base_item FROM room_items WHERE id = '"+idfurno+"' LIMIT 1");
			itemid.next();
			rm.sendroom(idroom, "A_" + vl64.Encode(idfurno) + vl64.Encode(itemid.getInt("base_item")) + vl64.Encode(x) + vl64.Encode(y) + vl64.Encode(frot) + '\u0002' + "H" + '\u0002' + "M");
			DB.Update("UPDATE room_items SET x = '"+x+"', y = '"+y+"', rot = '"+frot+"' WHERE id = '"+idfurno+"'");
		} catch (Exception con) {
			con.printStackTrace();
		}			
	}

	private void PacketoV() {
		try {
			vl64.Decode(data.substring(2));
		} catch (Exception con) {
			con.printStackTrace();
		}			
	}

	private void PacketoC() {
		String items = rm.getUserItem(Integer.parseInt(user[0]));
		X.SendPacket("BL" + items);
	}
	
	private void PacketAZ() {
		try {
			int longs = base64.Decode(data.substring(2,4));
			String assi = data.substring(4, longs+4);
			String[] asse = assi.split(" ");
			ResultSet query = DB.Query("SELECT base_item, extra_data FROM user_items WHERE id = '"+asse[0]+"'");
			query.next();
			String extra_data = query.getString("extra_data");			
			ResultSet query2 = DB.Query("SELECT sprite_id FROM furniture WHERE id = '"+query.getString("base_item")+"'");
			query2.next();
			int sprite_id = query2.getInt("sprite_id");
			DB.Update("DELETE FROM user_items WHERE id = '"+asse[0]+"'");
			if(asse[1].substring(0,1).equals(":"))
			{
				DB.Update("INSERT INTO room_items (id,room_id,base_item,extra_data,x,y,z,rot,wall_pos) VALUES ('"+asse[0]+"', '"+idroom+"', '"+sprite_id+"', '"+extra_data+"', 0, 0, 0, 0, '"+asse[1]+" "+asse[2]+" "+asse[3]+"')");
				X.SendPacket("Ac" + vl64.Encode(Integer.parseInt(asse[0])));		
				ResultSet id = DB.Query("SELECT id FROM room_items WHERE id = '"+asse[0]+"'");
				id.next();				
				rm.sendroom(idroom, "AS" + id.getInt("id") + '\u0002' + vl64.Encode(sprite_id) + asse[1] + " " + asse[2] + " " + asse[3] +""+ '\u0002' + extra_data + '\u0002');					
			}
			else
			{
				DB.Update("INSERT INTO room_items (id,room_id,base_item,extra_data,x,y,z,rot,wall_pos) VALUES ('"+asse[0]+"', '"+idroom+"', '"+sprite_id+"', '"+extra_data+"', '"+asse[1]+"', '"+asse[2]+"', '0', 0, '')");
				X.SendPacket("Ac" + vl64.Encode(Integer.parseInt(asse[0])));		
				ResultSet id = DB.Query("SELECT id,z FROM room_items WHERE id = '"+asse[0]+"'");
				id.next();				
				rm.sendroom(idroom, "A]" + vl64.Encode(id.getInt("id")) + vl64.Encode(sprite_id) + vl64.Encode(Integer.parseInt(asse[1])) + vl64.Encode(Integer.parseInt(asse[2])) + vl64.Encode(0) + "0.0" + '\u0002' + extra_data + '\u0002' + "M");		
			}
		} catch (Exception con) {
			con.printStackTrace();
		}			
	}
	
	private void PacketAC() {
		try {
			
			int length = 2+vl64.Encode(vl64.Decode(data.substring(2))).length();
			int furno_id = vl64.Decode(data.substring(length));			
			ResultSet furno = DB.Query("SELECT id,extra_data,base_item,wall_pos FROM room_items WHERE id = '"+furno_id+"'");
			furno.next();
			String base_item = furno.getString("base_item");
			String extra_data = furno.getString("extra_data");
			String wall_pos = furno.getString("wall_pos");
			String idf = furno.getString("id");
			DB.Update("DELETE FROM room_items WHERE id = '"+furno_id+"'");
			ResultSet sprite = DB.Query("SELECT id FROM furniture WHERE sprite_id = '"+base_item+"'");
			sprite.next();
			int id = sprite.getInt("id");
			DB.Update("INSERT INTO user_items (id,user_id,base_item,extra_data) VALUES('" + idf + "', '" + user[0] + "', '" + id + "', '" + extra_data + "')");
			if(wall_pos.length() > 0)						
				rm.sendroom(idroom, "AT" + idf + '\u0002');
			else
				rm.sendroom(idroom, "A^" + idf + '\u0002');
			X.SendPacket("Ab" + rm.getSingularItem(Integer.parseInt(idf)));
		} catch (Exception con) {
			con.printStackTrace();
		}			
	}
	
	boolean waiteleport = false;
	int telecopy_id = 0;

	
}
