package Virtual;

import Database.DatabaseClient;
import Database.Database_2;

import Encoding.base64;
import Encoding.vl64;

import Manager.Catalogo;
import Manager.Furniture;
import Manager.ModTool;
import Manager.Pathfinding;
import Manager.Room;

import Server.Utility;

import java.net.ServerSocket;
import java.net.Socket;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class VirtualServer implements Runnable {

	public Socket Client;
	// CLASSI UTENTE
	// The database client
	public DatabaseClient DB;
	public Database_2 db;
	public Catalogo ct;
	// packet
	public Packet X;
	public ServerSocket Server1;
	public Thread thread;
	public Comunication TH;
	// INCOMING DATA
	// raw data of the current client message
	public String data;
	/**
	 * user[0] is used as the current user's id and spliced unquoted into the friendship queries.
	 * user[0] is used as the user id in every query, so it must be set before any packet method
	 * runs.
	 */
	public String[] user;
	public Room rm;
	public Thread thcam;
	public ModTool M;
	// utility
	public Utility Utility;
	// VARIABILI
	boolean roomstats = false;
	Timer timer;

	public VirtualServer(Socket Client, Database_2 db, Comunication TH,
			Thread thread, Room rm, ServerSocket Server1) {
		this.Client = Client;
		this.db = db;
		this.TH = TH;
		this.thread = thread;
		this.rm = rm;
		this.Server1 = Server1;
		this.DB = new DatabaseClient(db);
		this.X = new Packet(Client);
		this.ct = new Catalogo(DB);
		this.Utility = new Utility(DB);
		this.M = new ModTool(DB, Utility, TH);
	}

	private class SendPixels extends TimerTask {
		public void run() {
			DB.Update("UPDATE utenti SET pixels = pixels + 20 WHERE id = '"+user[0]+"'");
			int pixels = Integer.parseInt(user[8])+20;
			X.SendPacket("Fv" + vl64.Encode(pixels) + vl64.Encode(20)+'\1');
			user[8] = pixels+"";
		}
	}

	public void run() {
		try {
			String header = "";
			boolean development = false;
			user = new String[100];
			while (true) {
                data = X.ReadPacket();
				if (data == null || data.equals("")) {
                     break;
				}
				if ((data.equals("<policy-file-request/>"))) {
                    policy();
                    break;
				}
				data = data.substring(3); 
                header = data.substring(0, 2); 
				System.out.println("I->> " + data); 
				switch (base64.Decode(header)) {
					case 23: PacketChW(); break;
					case 90: PacketAZ(); break;
					case 41: PacketCi(); break;
					case 67: PacketAC(); break;
					case 97: PacketAa(); break;
					case 33: PacketCa(); break;
					case 206: PacketCN(); break;
					case 44: PacketHl(); break;
					case 39: PacketCg(); break;
					case 155: PacketBPQ(); break;
					case 37: PacketCe(); break;
					case 38: PacketChf(); break;
					case 101: PacketAe(); break;
					case 157: PacketBA(); break;
					case 400: PacketFP(); break;
					case 73: PacketAI(); break;
					case 75: PacketAK(); break;
					case 94: PacketAf(); break;
					case 20: PacketChT(); break;
					case 317: PacketDP(); break;
					case 318: PacketDO(); break;
					case 262: PacketDF(); break;
					case 19: PacketChS(); break;
					case 230: PacketCf(); break;
					case 382: PacketE_(); break;
					case 55: PacketHw(); break;
					case 102: PacketAf(); break;
					case 388: PacketFD(); break;
					case 380: PacketEI(); break;
					case 415: PacketF_(); break;
					case 346: PacketEZ(); break;
					case 348: PacketESl(); break;
					case 387: PacketFC(); break;
					case 347: PacketEPq(); break;
					case 393: PacketFI(); break;
					case 392: PacketFH(); break;
					case 93: PacketAPQL(); break;
					case 83: PacketAS(); break;
					case 430: PacketFn(); break;
					case 432: PacketFp(); break;
					case 434: PacketFr(); break;
					case 3030: PacketoV(); break;
					case 431: PacketFo(); break;
					case 433: PacketFq(); break;
					case 435: PacketFs(); break;
					case 436: PacketFt(); break;
					case 437: PacketFu(); break;
					case 438: PacketFv(); break;
					case 3011: PacketoC(); break;
					case 95: PacketA_(); break;
					case 384: PacketFCh(); break;
					case 439: PacketFw(); break;
					case 450: PacketGB(); break;
					case 451: PacketGC(); break;
					case 461: PacketGM(); break;
					case 345: PacketEY(); break;
					case 386: PacketFB(); break;
					case 96: PacketAD(); break;
					case 52: PacketHt(); break;
					case 215: PacketCW(); break;
					case 453: PacketGE(); break;
					case 454: PacketGF(); break;
					case 455: PacketGG(); break;
					case 53: PacketHu(); break;
					case 56: PacketHx(); break;
					case 462: PacketGN(); break;
					case 459: PacketGK(); break;
					case 391: PacketFG(); break;
					case 29: PacketChPQ(); break;
					case 182: PacketBv(); break;
					case 261: PacketDE(); break;
					case 100: PacketAd(); break;
					case 159: PacketB_(); break;
					case 371: PacketEs(); break;
                    default: if (development) System.out.println("HEADER <" + header + "> NON CODATO!"); break;
                }
			}
			if(timer != null) timer.cancel();
			if(roomstats == true) {
				rm.deleteuseroom(Integer.parseInt(user[0]));
			}
			ResultSet friends1 = DB.Query("SELECT * FROM messenger_friendships WHERE userid = '"+user[0]+"'");
			while(friends1.next()) {
				if(TH.isOnline(friends1.getInt("friendid"))) {
					TH.SendPacketID(friends1.getInt("friendid"), "@MH" + '\2' + "H" + vl64.Encode(Integer.parseInt(user[0])) + user[1] + '\2' + "IHH" + '\2' + "H" + '\2' + user[9] + '\2'+'\2'+'\2'+'\1');
				}
			}
			ResultSet friends2 = DB.Query("SELECT * FROM messenger_friendships WHERE friendid = '"+user[0]+"'");
			while(friends2.next()) {
				if(TH.isOnline(friends2.getInt("userid"))) {
					TH.SendPacketID(friends2.getInt("userid"), "@MH" + '\2' + "H" + vl64.Encode(Integer.parseInt(user[0])) + user[1] + '\2' + "IHH" + '\2' + "H" + '\2' + user[9] + '\2'+'\2'+'\2'+'\1');
				}
			}
			X.co.close();
			X.ci.close();
			Client.close();
			if(user[0] != null) TH.Delete(Integer.parseInt(user[0])); //rimuovo il thread dall'online
			DB.stmt.getConnection().close();
			System.out.println("Chiusura connessione " + Client.getInetAddress()); //output per la chiusura della connessione con il server
		} catch (Exception e) { //cattura le exception
			e.printStackTrace(); //e le stampa
		}
	}

	private void policy() {
		X.SendPacket("<?xml version=\"1.0\"?>\r\n" + "<!DOCTYPE cross-domain-policy SYSTEM \"/xml/dtds/cross-domain-policy.dtd\">\r\n" + "<cross-domain-policy>\r\n" + "   <allow-access-from domain=\"*\" to-ports=\"1-65535\" />\r\n" + "</cross-domain-policy>\0");
	}

	private void PacketCN() { //richiesta versione client
		X.SendPacket("DA"+vl64.Encode(9)+vl64.Encode(0)+vl64.Encode(0)+vl64.Encode(1)+vl64.Encode(1)+vl64.Encode(3)+vl64.Encode(0)+vl64.Encode(2)+vl64.Encode(1)+vl64.Encode(4)+vl64.Encode(0)+vl64.Encode(5)+"dd-MM-yyyy"+vl64.Encode(7)+'\2'+vl64.Encode(8)+"hotel-co.uk"+vl64.Encode(9)+'\2');
	}
	
	private void PacketF_() { //se l'utente è già online chiude la connessione, altrimenti lo registra e invia tutti i dati dell'utente
		try {
			String ssoticket = data.substring(4).replace("\\", "\\\\").replace("'", "\\'");
			ResultSet userdate = DB.Query("SELECT id,username,figure,rank,sex,mission,credits,pixels,tickets,lastvisit,respects FROM utenti WHERE ssoticket = '"+ssoticket+"' LIMIT 1");
			if(!userdate.next()) {
				X.SendPacket("D_D_1");
				data = "";
				return;
			}
			if(TH.isOnline(userdate.getInt("id"))) {
				Client.close();
				return;
			}
			user[0] = userdate.getString("id");
			user[1] = userdate.getString("username");
			user[2] = userdate.getString("figure");
			user[3] = userdate.getString("rank");
			user[4] = userdate.getString("sex");
			user[5] = userdate.getString("mission");
			user[6] = userdate.getString("credits");
			user[7] = userdate.getString("tickets");
			user[8] = userdate.getString("pixels");
			user[9] = userdate.getString("lastvisit");
			user[10]= userdate.getString("respects");
			TH.HashAddID(Integer.parseInt(user[0]), X.co);
			ResultSet fuserights = DB.Query("SELECT fuseright FROM system_fuserights WHERE minrank <= '"+user[3]+"'"); //Prendo tutti i permessi dell'utente
			StringBuffer addString = new StringBuffer(); //Stringa che conterrà i permessi dell'utente
			int i = 0;
			while(fuserights.next()) {
				i++;
				addString.append(fuserights.getString("fuseright")+'\2'); //Aggiungo il permesso all'addString
			}
			int room = 0; String principal_room = "";
			ResultSet room_p = DB.Query("SELECT * FROM rooms WHERE principal = 1 AND owner = '"+user[1]+"'");
			while(room_p.next()) {
				room = room_p.getInt("id");
			}
			if(room > 0) principal_room = vl64.Encode(room); else principal_room = vl64.Encode(0);
			X.SendPacket("@B"+vl64.Encode(i)+addString+'\1'+"GLH"+'\1'+"DbIH"+'\1'+"@C" + '\1' + "HEI" + '\1' + "Fv" + vl64.Encode(Integer.parseInt(user[8])) + '\1' + "GG" + principal_room + '\1' + "GJRGH");
			ResultSet fav = DB.Query("SELECT * FROM rooms_favourite WHERE user_id = '"+user[0]+"'");
			while (fav.next()) {
				X.SendPacket("GK" + vl64.Encode(fav.getInt("room_id"))+"I");
			}
			
			int cat_n = 0;
			String cat_packet = new String();
			ResultSet cat = DB.Query("SELECT * FROM rooms_category");
			while(cat.next()) {
				if(cat.getInt("default") > 0) {
					cat_packet = cat_packet + vl64.Encode(0)+cat.getString("title")+'\2';
				} else {
					cat_packet = cat_packet + vl64.Encode(1)+vl64.Encode(cat.getInt("id"))+cat.getString("title")+'\2';
				}
				cat_n++;
			}
			if(cat_n > 0) { cat_packet = cat_packet + vl64.Encode(1) + '\1'; } else { cat_packet = cat_packet + vl64.Encode(0) + '\1';}
			X.SendPacket("C]RB" + cat_packet);
			if(Integer.parseInt(user[3]) >= 6) { PacketHS(); M.sendtickets(Integer.parseInt(user[0])); }
			X.SendPacket("@E" + user[0] + '\2' + user[1] + '\2' + user[2] + '\2' + user[4] + '\2'+'\2'+'\2' + "H" + '\2' + "HIHKK" + '\1' + ConsoleGeneral() + '\1' + "@F" + user[6] + ".0" + '\2' + '\1' + "@Ghabbo_club" + '\2' + vl64.Encode(30) + vl64.Encode(1) + vl64.Encode(3) + vl64.Encode(1) + "HHHH");

			timer=new Timer();
			timer.schedule(new SendPixels(), 1200000, 1200000);

			PacketEI();
			ResultSet requestcount = DB.Query("SELECT COUNT(requestid) AS count FROM messenger_friendrequests WHERE userid_to = '"+user[0]+"'");
			requestcount.next();
			int num_request = requestcount.getInt("count");
			int RequestIDs[] = new int[num_request];
			int ru = 0;
			ResultSet requests = DB.Query("SELECT * FROM messenger_friendrequests WHERE userid_to = '"+user[0]+"'");
			while(requests.next()) {
				RequestIDs[ru] = requests.getInt("userid_from");
				ru++;
			}
			for(int z3 = 0; z3 < num_request; z3++) {
				ResultSet userr = DB.Query("SELECT id,username FROM utenti WHERE id = '"+RequestIDs[z3]+"'");
				userr.next();
				X.SendPacket("BD"+vl64.Encode(userr.getInt("id"))+userr.getString("username")+'\2'+userr.getInt("id")+'\2');
			}
			ResultSet friends1 = DB.Query("SELECT * FROM messenger_friendships WHERE userid = '"+user[0]+"'");
			while(friends1.next()) {
				if(TH.isOnline(friends1.getInt("friendid"))) {
					TH.SendPacketID(friends1.getInt("friendid"), "@MH" + "IH" + vl64.Encode(Integer.parseInt(user[0])) + user[1] + '\2' + "II" + "H" + user[2] + '\2' + "H" + '\2' + user[5] + '\2'+'\2' + '\2');
				}
			}
			ResultSet friends2 = DB.Query("SELECT * FROM messenger_friendships WHERE friendid = '"+user[0]+"'");
			while(friends2.next()) {
				if(TH.isOnline(friends2.getInt("userid"))) {
					TH.SendPacketID(friends2.getInt("userid"), "@MH" + "IH" + vl64.Encode(Integer.parseInt(user[0])) + user[1] + '\2' + "II" + "H" + user[2] + '\2' + "H" + '\2' + user[5] + '\2'+'\2' + '\2');
				}
			}
		} catch (Exception con) {
			con.printStackTrace();
		}
	}

	public String ConsoleGeneral() { //serve per ottenere i dati di tutti gli amici (console_general)
		try {
			ArrayList<Integer> consoleid = new ArrayList<Integer>(); //ArrayList che contiene gli id di tutti gli amici
			ResultSet consoledate = DB.Query("SELECT friendid FROM messenger_friendships WHERE userid = '"+user[0]+"'");
			while(consoledate.next()) {
				consoleid.add(consoledate.getInt("friendid"));
			}
			ResultSet consoledata = DB.Query("SELECT userid FROM messenger_friendships WHERE friendid = '"+user[0]+"'");
			while(consoledata.next()) {
				consoleid.add(consoledata.getInt("userid"));
			}
			StringBuffer online = new StringBuffer(); //StringBuffer che conterrà amici online
			StringBuffer offline = new StringBuffer(); //StringBuffer che conterrà amici offline
			String namec;
			String figurec;
			String missionc;
			String lastvisit;
			for(int v=0;v<consoleid.size();v++) { //inizio ciclo che scorre l'ArrayList contenente tutti gli amici
				namec = ""; figurec = ""; missionc = ""; lastvisit = "";
                int roomid = 0;
				if(TH.isOnline(consoleid.get(v))) { //se l'amico è online
					ResultSet onlinedata = DB.Query("SELECT username,figure,mission,room_id FROM utenti WHERE id = '"+consoleid.get(v)+"'");
					while(onlinedata.next()) {
						namec = onlinedata.getString("username"); figurec = onlinedata.getString("figure"); missionc = onlinedata.getString("mission"); roomid = onlinedata.getInt("room_id");
						online.append(vl64.Encode(consoleid.get(v)) + namec + '\2' + "II" + ((roomid != 0) ? vl64.Encode(1) : vl64.Encode(0)) + figurec + '\2' + "H" + missionc + '\2'+'\2' + '\2'); //Aggiungo i dati al StringBuffer online
					}
				} else { //altrimenti
					ResultSet onlinedata = DB.Query("SELECT username,lastvisit FROM utenti WHERE id = '"+consoleid.get(v)+"'");
					while(onlinedata.next()) {
						namec = onlinedata.getString("username"); lastvisit = onlinedata.getString("lastvisit");
						offline.append(vl64.Encode(consoleid.get(v)) + namec + '\2' + "IHH" + '\2' + "H" + '\2' + lastvisit + '\2'+'\2'); //Aggiungo i dati al StringBuffer offline, in questo caso recupero l'ultima connessione online
					}
				}
			} 
			return "@L" + vl64.Encode(200) + vl64.Encode(200) + vl64.Encode(600) + vl64.Encode(900) + vl64.Encode(0) + vl64.Encode(consoleid.size()) + online + offline + "PYH"; //creo e ritorno il pacchetto
		} catch (Exception cn) {
			cn.printStackTrace();
		}
		return "";
	}

	private void PacketCi() { //search users by name
	    String keyword = data.substring(data.length() - base64.Decode(data.substring(2,4))).replace("\\", "\\\\").replace("'", "\\'");
		try {
			ResultSet count = DB.Query("SELECT COUNT(id) AS count FROM utenti WHERE username LIKE '%"+keyword+"%' LIMIT 10");
			count.next();
			int num_rows = count.getInt("count");
			String[][] users = new String[num_rows][5];
			ResultSet userdate = DB.Query("SELECT id,username,figure,mission,room_id,lastvisit FROM utenti WHERE username LIKE '%"+keyword+"%' LIMIT 10");
			StringBuffer not_friends = new StringBuffer(10);
			StringBuffer friends = new StringBuffer(10);
			int c = 0; int y = 0; int friends_c = 0;
			while(userdate.next()) {
				users[y][0] = userdate.getString("id");
				users[y][1] = userdate.getString("username");
				users[y][2] = userdate.getString("figure");
				users[y][3] = userdate.getString("mission");
				users[y][4] = userdate.getString("room_id");
				y++;
			}
			// only the rows actually read are filled (COUNT ignores the LIMIT)
			for(int i = 0; i < y; i++) {
			    boolean is_friend = false;
				ResultSet friend = DB.Query("SELECT * FROM messenger_friendships WHERE userid = '"+users[i][0]+"'");
				while(friend.next()) {
					is_friend = is_friend || friend.getString("friendid").equals(user[0]);
				}
				ResultSet friend1 = DB.Query("SELECT * FROM messenger_friendships WHERE friendid = '"+users[i][0]+"'");
				while(friend1.next()) {
					is_friend = is_friend || friend1.getString("userid").equals(user[0]);
				}
				if(is_friend == false) {
					not_friends.append(vl64.Encode(Integer.parseInt(users[i][0])) + users[i][1] + '\2' + users[i][3] + '\2' + ((TH.isOnline(Integer.parseInt(users[i][0]))) ? vl64.Encode(1) : vl64.Encode(0)) + ((Integer.parseInt(users[i][4]) != 0) ? vl64.Encode(1) : vl64.Encode(0)) + '\2' + vl64.Encode(1) + ((TH.isOnline(Integer.parseInt(users[i][0]))) ? users[i][2] : "") + '\2'+'\2' + '\2');
					c++;
			    } else {
					friends.append(vl64.Encode(Integer.parseInt(users[i][0])) + users[i][1] + '\2' + users[i][3] + '\2' + ((TH.isOnline(Integer.parseInt(users[i][0]))) ? vl64.Encode(1) : vl64.Encode(0)) + ((Integer.parseInt(users[i][4]) != 0) ? vl64.Encode(1) : vl64.Encode(0)) + '\2' + vl64.Encode(1) + ((TH.isOnline(Integer.parseInt(users[i][0]))) ? users[i][2] : "") + '\2'+'\2' + '\2');
					friends_c++;
				}
			}
			X.SendPacket("Fs" + vl64.Encode(friends_c) + friends + vl64.Encode(c) + not_friends + '\1');
		} catch (Exception con) {
			con.printStackTrace();
		}
	}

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
			if (id != 0) DB.Update("INSERT INTO messenger_friendrequests (userid_from, userid_to) VALUES ('" + user[0] + "', '" + id + "')");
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
    		// only a request that the other user sent can be accepted
    		if (!esiste("SELECT userid_from FROM messenger_friendrequests WHERE userid_from = ? AND userid_to = ?", vl64.Decode(data.substring(3)), user[0])) return;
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
    		String packet = "GQ" + data.substring(2);
    		String users_rights = Utility.getRoomsRightUsers(vl64.Decode(data.substring(2)));
    		ResultSet roominfo = DB.Query("SELECT * FROM rooms WHERE id = '" + vl64.Decode(data.substring(2)) + "'");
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
        if (!proprietario(idroom)) return;
        int habbo_number = vl64.Decode(data.substring(2));int inizio = 0;String resto = "";String letti = "";
        // The vl64 count is followed by the vl64 ids of the users losing rights
        letti += vl64.Encode(habbo_number);
        for(int i = 0;i < habbo_number;i++)
        {
            inizio = (2 + (letti.length()));
            resto = data.substring(inizio);
            DB.Update("DELETE FROM rooms_rights WHERE user_id = '" + vl64.Decode(resto) + "' AND room_id = '" + idroom + "'");
            X.SendPacket("G" + (char)127 + vl64.Encode(idroom) + vl64.Encode(vl64.Decode(resto)) + (char)1);
            letti += vl64.Encode(vl64.Decode(resto));
        }
    }
     
    private void PacketChW()
    {
        if (!proprietario(vl64.Decode(data.substring(2)))) return;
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
    		if (!proprietario(vl64.Decode(data.substring(2)))) return;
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
			roomstats = true;

        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

	private void PacketCf() {
		if (!roomstats) return;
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
						+ vl64.Encode(result.getInt("max_visitors")) + result.getString("description") + '\u0002' + "H"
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
		if (!proprietario(idroom)) return;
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
	            extra = user[1]+'\t'+gc.get(Calendar.DAY_OF_MONTH)+"-"+(gc.get(Calendar.MONTH)+1)+"-"+gc.get(Calendar.YEAR)+'\t'+extra;
			}
			else
			{
				extra = "0";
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
			// the new id follows the highest in use in either table; one purchase at a time takes ids
			synchronized (VirtualServer.class) {
				for(int i = 0; i < amount; i++) {
					ResultSet countu = DB.Query("SELECT IFNULL(MAX(id), 0) AS num_rows FROM user_items");
					countu.next();
					int fu = countu.getInt("num_rows");
					ResultSet countr = DB.Query("SELECT IFNULL(MAX(id), 0) AS num_rows FROM room_items");
					countr.next();
					int ff = countr.getInt("num_rows");
					int idnew = Math.max(fu, ff)+1;
					if(furno.Interaction.toLowerCase().equals("teleport"))
					{
						// a teleport comes as a linked pair, each pointing at the other's id
						DB.Update("INSERT INTO user_items (id,user_id,base_item,extra_data) VALUES('" + idnew + "', '" + user[0] + "', '" + furniture_id + "', '" + "T"+(idnew+1) + "')");
						DB.Update("INSERT INTO user_items (id,user_id,base_item,extra_data) VALUES('" + (idnew+1) + "', '" + user[0] + "', '" + furniture_id + "', '" + "T"+(idnew) + "')");
					}
					else
						aggiorna("INSERT INTO user_items (id,user_id,base_item,extra_data) VALUES(?, ?, ?, ?)", idnew, user[0], furniture_id, extra);
				}
			}
			//cost
			int total_credits = Integer.parseInt(user[6]) - cost_credits;
			user[6] = total_credits+"";
			int total_pixels = Integer.parseInt(user[8]) - cost_pixels;
			user[8] = total_pixels+"";
			aggiorna("UPDATE utenti SET credits = ?, pixels = ? WHERE id = ?", total_credits, total_pixels, user[0]);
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
			// only who has rights here moves, and only an item of this room
			if (!diritti(idroom) || !esiste("SELECT id FROM room_items WHERE id = ? AND room_id = ?", idfurno, idroom)) return;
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
		X.SendPacket("BL" + rm.getUserItem(Integer.parseInt(user[0])));
	}
	
	private void PacketAZ() {
		try {
			int longs = base64.Decode(data.substring(2,4));
			String assi = data.substring(4, longs+4);
			String[] asse = assi.split(" ");
			// only an item of the user's own inventory is placed
			// the statement is closed on every path, a refused item included
			String extra_data, base_item;
			try (PreparedStatement item = prepara("SELECT base_item, extra_data FROM user_items WHERE id = ? AND user_id = ?", asse[0], user[0])) {
				ResultSet query = item.executeQuery();
				query.next();
				extra_data = query.getString("extra_data");
				base_item = query.getString("base_item");
			}
			ResultSet query2 = DB.Query("SELECT sprite_id FROM furniture WHERE id = '"+base_item+"'");
			query2.next();
			int sprite_id = query2.getInt("sprite_id");
			aggiorna("DELETE FROM user_items WHERE id = ?", asse[0]);
			if(asse[1].substring(0,1).equals(":"))
			{
				aggiorna("INSERT INTO room_items (id,room_id,base_item,extra_data,x,y,z,rot,wall_pos) VALUES (?, ?, ?, ?, 0, 0, 0, 0, ?)", asse[0], idroom, sprite_id, extra_data, asse[1]+" "+asse[2]+" "+asse[3]);
				X.SendPacket("Ac" + vl64.Encode(Integer.parseInt(asse[0])));		
				ResultSet id = DB.Query("SELECT id FROM room_items WHERE id = '"+asse[0]+"'");
				id.next();				
				rm.sendroom(idroom, "AS" + id.getInt("id") + '\u0002' + vl64.Encode(sprite_id) + asse[1] + " " + asse[2] + " " + asse[3] +""+ '\u0002' + extra_data + '\u0002');					
			}
			else
			{
				aggiorna("INSERT INTO room_items (id,room_id,base_item,extra_data,x,y,z,rot,wall_pos) VALUES (?, ?, ?, ?, ?, ?, '0', 0, '')", asse[0], idroom, sprite_id, extra_data, asse[1], asse[2]);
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
			// only who has rights here picks up, and only an item of this room
			if (!diritti(idroom) || !esiste("SELECT id FROM room_items WHERE id = ? AND room_id = ?", furno_id, idroom)) return;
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
			aggiorna("INSERT INTO user_items (id,user_id,base_item,extra_data) VALUES(?, ?, ?, ?)", idf, user[0], id, extra_data);
			if(wall_pos.length() > 0)						
				rm.sendroom(idroom, "AT" + idf + '\u0002');
			else
				rm.sendroom(idroom, "A^" + idf + '\u0002');
			X.SendPacket("Ab" + rm.getSingularItem(Integer.parseInt(idf)));
		} catch (Exception con) {
			con.printStackTrace();
		}			
	}

    // VARIABILI TELEPORT
    boolean waiteleport = false;
    int telecopy_id = 0;

    private void PacketFH() // UTILIZZA FURNI
    {
        try
        {
            var furno_id = vl64.Decode(data.substring(2));

            var datas = DB.Query("SELECT extra_data,base_item,x,y,rot FROM room_items WHERE id = '" + furno_id + "'"); // RECUPERO DATI FURNI ATTUALE
            datas.next();

            int sprite_id = datas.getInt("base_item");
            var extra = datas.getString("extra_data");
            int fx = datas.getInt("x");
            int fy = datas.getInt("y");
            int frot = datas.getInt("rot");

            var interactions = DB.Query("SELECT interaction_modes_count,interaction_type,vending_ids FROM furniture WHERE sprite_id = '" + sprite_id + "'"); // RECUPERO RELAZIONE
            interactions.next();

            int interaction = interactions.getInt("interaction_modes_count");
            String int_type = interactions.getString("interaction_type");
            String vending_ids = interactions.getString("vending_ids");

            if (int_type.equals("default")) // SE SONO ODRTINARI
            {
                int status = Integer.parseInt(extra);

                if (Integer.parseInt(extra) == interaction - 1)
                {
                    status = 0;
                }
                else
                {
                    status += 1;
                }

                DB.Update("UPDATE room_items SET extra_data = '" + status + "' WHERE id = '" + furno_id + "'"); // UPDATE STATO FURNI

                rm.sendroom(idroom, "AX" + furno_id + (char) 2 + status + (char) 2); // SPEDIAMO LO STATO AG
            }
            else if (int_type.equals("vendingmachine")) // SE SONO MACCHINETTE
            {
                rm.getposizione(Integer.parseInt(user[0])); // POSIZIONE

                if ((fx + 1 == rm.getx() && frot == 2) || (fy + 1 == rm.gety() && frot == 4)) // CONTROLLO ADIACENZA
                {
                    String[] vend = vending_ids.split(","); // SPLITTIAMO TUTTE LE PRODUCT DATA
                    int rot = 0;

                    if (frot == 4)
                    {
                        rot = 0;
                    }
                    else if (frot == 2)
                    {
                        rot = 6;
                    }

                    Random vend_rand = new Random(); // RANDOM DI ESTRAZIONE
                    int rand_num = vend_rand.nextInt(vend.length); // CALCOLIAMO LA PRODUCT DATA CASUALE

                    rm.sendroom(idroom, "@bI" + vl64.Encode(rm.getidusroom(Integer.parseInt(user[0]))) + vl64.Encode(rm.getx()) + vl64.Encode(rm.gety()) + "0.0" + (char) 2 + vl64.Encode(rot) + vl64.Encode(rot) + "///" + (char) 2); // ROTAZIONE
                    rm.posizione(Integer.parseInt(user[0]), rm.getx(), rm.gety(), rot); // ROTAZIONE

                    rm.sendroom(idroom, "AX" + furno_id + (char) 2 + 1); // APERTURA ANIMAZIONE
                    Thread.sleep(500);
                    rm.sendroom(idroom, "Gb" + vl64.Encode(rm.getidusroom(Integer.parseInt(user[0]))) + vl64.Encode(Integer.parseInt(vend[rand_num]))); // COMPARSA OGGETTO
                    rm.addUserVending(Integer.parseInt(user[0]), Integer.parseInt(vend[rand_num])); // ADD INVENTORY
                    rm.sendroom(idroom, "AX" + furno_id + (char) 2 + 0); // CHIUSURA ANIMAZIONE
                }
            }
            else if (int_type.equals("teleport")) // SE SONO TELETRASPORTI
            {
                rm.getposizione(Integer.parseInt(user[0])); // POSIZIONE

                if ((fx + 1 == rm.getx() && frot == 0) || (fy + 1 == rm.gety() && frot == 2) || (fx + 1 == rm.getx() && frot == 2) || (fy + 1 == rm.gety() && frot == 4)) // CONTROLLO ADIACENZA
                {
                    // ICONE
                    rm.sendroom(idroom, "AX" + furno_id + (char) 2 + 1);

                    // ROTAZIONE
                    int rotf = 0;

                    if (sprite_id == 2476)
                    {
                        if (frot == 0)
                        {
                            rotf = 4;
                        }
                        else if (frot == 2)
                        {
                            rotf = 6;
                        }
                        else if (frot == 4)
                        {
                            rotf = 0;
                        }
                        else if (frot == 6)
                        {
                            rotf = 2;
                        }
                    }
                    else
                    {
                        if (frot == 0)
                        {
                            rotf = 6;
                        }
                        else if (frot == 2)
                        {
                            rotf = 0;
                        }
                    }

                    rm.sendroom(idroom, "@bI" + vl64.Encode(rm.getidusroom(Integer.parseInt(user[0]))) + vl64.Encode(rm.getx()) + vl64.Encode(rm.gety()) + "0.0" + (char) 2 + vl64.Encode(rotf) + vl64.Encode(rotf) + "//mv " + fx + "," + fy + ",0.0//" + (char) 2); // MOVIMENTO
                    Thread.sleep(500);
                    rm.sendroom(idroom, "@bI" + vl64.Encode(rm.getidusroom(Integer.parseInt(user[0]))) + vl64.Encode(fx) + vl64.Encode(fy) + "0.0" + (char) 2 + vl64.Encode(rotf) + vl64.Encode(rotf) + "///" + (char) 2); // ROTAZIONE

                    // ICONE
                    rm.sendroom(idroom, "AX" + furno_id + (char) 2 + 0);

                    // ESTRAGGO ID
                    var telecopy = Integer.parseInt(extra.substring(1));

                    // VERIFICO SE IL TRASPORTO E' NELLA STANZA
                    var query = DB.Query("SELECT COUNT(id) AS is_inroom FROM room_items WHERE id = '" + telecopy + "'");
                    query.next();

                    if (query.getInt("is_inroom") == 1) // SE TROVA IL TELEPORT NELLA STANZA
                    {
                        var teleport = DB.Query("SELECT * FROM room_items WHERE id = '" + telecopy + "'");
                        teleport.next();

                        if (idroom != teleport.getInt("room_id"))
                        {
                            // ICONE
                            rm.sendroom(idroom, "AX" + furno_id + (char) 2 + 0);
                            rm.sendroom(idroom, "AX" + furno_id + (char) 2 + 2);
                            Thread.sleep(1000);
                            rm.sendroom(idroom, "AX" + furno_id + (char) 2 + 0);

                            // RIMOZIONE UTENTE
                            if (roomstats)
                            {
                                rm.deleteuseroom(Integer.parseInt(user[0]));
                            }

                            roomstats = false;

                            data = "FG" + vl64.Encode(teleport.getInt("room_id")) + "@@M";
                            PacketFG();
                            PacketCf();

                            waiteleport = true;
                            telecopy_id = telecopy;
                        }
                        else
                        {
                            // ICONE
                            rm.sendroom(idroom, "AX" + furno_id + (char) 2 + 0);
                            rm.sendroom(idroom, "AX" + furno_id + (char) 2 + 2);
                            Thread.sleep(1000);
                            rm.sendroom(idroom, "AX" + furno_id + (char) 2 + 0);

                            // ESTRAGGO DATI DEL NUOVO TELEPORT
                            int f1rot = teleport.getInt("rot");
                            int f1x = teleport.getInt("x");
                            int f1y = teleport.getInt("y");
                            int newfurno = teleport.getInt("id");

                            int xt = 0;
                            int yt = 0;

                            if (teleport.getInt("base_item") == 2476)
                            {
                                if (f1rot == 0)
                                {
                                    xt = f1x;
                                    yt = f1y - 1;
                                }
                                else if (f1rot == 2)
                                {
                                    xt = f1x + 1;
                                    yt = f1y;
                                }
                                else if (f1rot == 4)
                                {
                                    xt = f1x;
                                    yt = f1y + 1;
                                }
                                else if (f1rot == 6)
                                {
                                    xt = f1x - 1;
                                    yt = f1y;
                                }
                            }
                            else
                            {
                                if (f1rot == 0)
                                {
                                    xt = f1x + 1;
                                    yt = f1y;
                                    f1rot = 2;
                                }
                                else if (f1rot == 2)
                                {
                                    xt = f1x;
                                    yt = f1y - 1;
                                    f1rot = 4;
                                }
                            }

                            // ICONE
                            rm.sendroom(idroom, "AX" + newfurno + (char) 2 + 2);
                            Thread.sleep(1000);
                            rm.sendroom(idroom, "AX" + newfurno + (char) 2 + 1);

                            // MOVIMENTO NELL'ENTRATA
                            rm.sendroom(idroom, "@bI" + vl64.Encode(rm.getidusroom(Integer.parseInt(user[0]))) + vl64.Encode(f1x) + vl64.Encode(f1y) + "0.0" + (char) 2 + vl64.Encode(f1rot) + vl64.Encode(f1rot) + "///" + (char) 2); // ROTAZIONE
                            Thread.sleep(500);
                            rm.sendroom(idroom, "@bI" + vl64.Encode(rm.getidusroom(Integer.parseInt(user[0]))) + vl64.Encode(f1x) + vl64.Encode(f1y) + "0.0" + (char) 2 + vl64.Encode(f1rot) + vl64.Encode(f1rot) + "//mv " + xt + "," + yt + ",0.0//" + (char) 2); // MOVIMENTO
                            Thread.sleep(500);

                            // TELEPORT ELIMINAZIONE ENTRATA
                            rm.sendroom(idroom, "@bI" + vl64.Encode(rm.getidusroom(Integer.parseInt(user[0]))) + vl64.Encode(xt) + vl64.Encode(yt) + "0.0" + (char) 2 + vl64.Encode(f1rot) + vl64.Encode(f1rot) + "///" + (char) 2); // ROTAZIONE
                            rm.posizione(Integer.parseInt(user[0]), xt, yt, f1rot);

                            // ICONE TERMINE
                            rm.sendroom(idroom, "AX" + newfurno + (char) 2 + 0);
                        }
                    }
                }
            }
        }
        catch (Exception con)
        {
            con.printStackTrace();
        }
    }

    private void TeleportComplete()
    {
        try
        {
            var teleport = DB.Query("SELECT * FROM room_items WHERE id = '" + telecopy_id + "'");
            teleport.next();

            // ESTRAGGO DATI DEL NUOVO TELEPORT
            int f1rot = teleport.getInt("rot");
            int f1x = teleport.getInt("x");
            int f1y = teleport.getInt("y");
            int newfurno = teleport.getInt("id");

            int xt = 0;
            int yt = 0;

            if (teleport.getInt("base_item") == 2476)
            {
                if (f1rot == 0)
                {
                    xt = f1x;
                    yt = f1y - 1;
                }
                else if (f1rot == 2)
                {
                    xt = f1x + 1;
                    yt = f1y;
                }
                else if (f1rot == 4)
                {
                    xt = f1x;
                    yt = f1y + 1;
                }
                else if (f1rot == 6)
                {
                    xt = f1x - 1;
                    yt = f1y;
                }
            }
            else
            {
                if (f1rot == 0)
                {
                    xt = f1x + 1;
                    yt = f1y;
                    f1rot = 2;
                }
                else if (f1rot == 2)
                {
                    xt = f1x;
                    yt = f1y - 1;
                    f1rot = 4;
                }
            }

            // ICONE
            rm.sendroom(idroom, "AX" + newfurno + (char) 2 + 2);
            Thread.sleep(1000);
            rm.sendroom(idroom, "AX" + newfurno + (char) 2 + 1);

            // MOVIMENTO NELL'ENTRATA
            rm.sendroom(idroom, "@bI" + vl64.Encode(rm.getidusroom(Integer.parseInt(user[0]))) + vl64.Encode(f1x) + vl64.Encode(f1y) + "0.0" + (char) 2 + vl64.Encode(f1rot) + vl64.Encode(f1rot) + "///" + (char) 2); // ROTAZIONE
            Thread.sleep(500);
            rm.sendroom(idroom, "@bI" + vl64.Encode(rm.getidusroom(Integer.parseInt(user[0]))) + vl64.Encode(f1x) + vl64.Encode(f1y) + "0.0" + (char) 2 + vl64.Encode(f1rot) + vl64.Encode(f1rot) + "//mv " + xt + "," + yt + ",0.0//" + (char) 2); // MOVIMENTO
            Thread.sleep(500);

            // TELEPORT ELIMINAZIONE ENTRATA
            rm.sendroom(idroom, "@bI" + vl64.Encode(rm.getidusroom(Integer.parseInt(user[0]))) + vl64.Encode(xt) + vl64.Encode(yt) + "0.0" + (char) 2 + vl64.Encode(f1rot) + vl64.Encode(f1rot) + "///" + (char) 2); // ROTAZIONE
            rm.posizione(Integer.parseInt(user[0]), xt, yt, f1rot);

            // ICONE TERMINE
            rm.sendroom(idroom, "AX" + newfurno + (char) 2 + 0);

            waiteleport = false;
            telecopy_id = 0;
        }
        catch (Exception con)
        {
            con.printStackTrace();
        }
    }

    private void PacketFI() // CAMBIA STATO MOBIS A PARETE
    {
        try
        {
            var furno_id = vl64.Decode(data.substring(2));

            var datas = DB.Query("SELECT extra_data,base_item FROM room_items WHERE id = '" + furno_id + "'"); // RECUPERO DATI FURNI ATTUALE
            datas.next();

            int sprite_id = datas.getInt("base_item");
            int extra = datas.getInt("extra_data");

            var interactions = DB.Query("SELECT interaction_modes_count FROM furniture WHERE sprite_id = '" + sprite_id + "'"); // RECUPERO RELAZIONE
            interactions.next();

            int interaction = interactions.getInt("interaction_modes_count");

            int status = extra;

            if (extra == interaction - 1)
            {
                status = 0;
            }
            else
            {
                status += 1;
            }

            DB.Update("UPDATE room_items SET extra_data = '" + status + "' WHERE id = '" + furno_id + "'"); // AGGIORNAMENTO MOBIS

            // RECUPERO DATI MOBIS
            var id = DB.Query("SELECT * FROM room_items WHERE id = '" + furno_id + "'");
            id.next();

            // SEND REPLY
            rm.sendroom(idroom, "AU" + id.getInt("id") + (char) 2 + vl64.Encode(id.getInt("base_item")) + id.getString("wall_pos") + (char) 2 + status + (char) 2);
        }
        catch (Exception con)
        {
            con.printStackTrace();
        }
    }

    private void PacketEY() // VERIFICA SE SI PUO' CREARE UN EVENTO
    {
        try
        {
            var query = DB.Query("SELECT room_id FROM utenti WHERE id = '" + user[0] + "'");
            query.next();

            int room = query.getInt("room_id");

            var roomq = DB.Query("SELECT is_closed,owner FROM rooms WHERE id = '" + room + "'");
            roomq.next();

            if (!roomq.getString("owner").equals(user[1]))
            {
                X.SendPacket("Eo" + vl64.Encode(0) + vl64.Encode(2) + (char) 1);
            }
            else if (roomq.getInt("is_closed") != 0)
            {
                X.SendPacket("Eo" + vl64.Encode(0) + vl64.Encode(3) + (char) 1);
            }
            else
            {
                X.SendPacket("Eo" + vl64.Encode(1) + vl64.Encode(0) + (char) 1);
            }
        }
        catch (Exception con)
        {
            con.printStackTrace();
        }
    }

    private void PacketEZ() // SALVATAGGIO NUOVO EVENTO
    {
        try
        {
            // DICHIARAZIONE VARIABILI
            String[] divide = data.substring(2).split("@");
            int category = vl64.Decode(divide[0]);
            String tag1 = "";
            String tag2 = "";
            String nome = divide[1].substring(1);
            String desc = divide[2].substring(1, divide[2].substring(1).length());

            if (vl64.Decode(divide[2].substring(divide[2].substring(1).length())) == 2)
            {
                tag1 = divide[3].substring(1);
                tag2 = divide[4].substring(1);
            }
            else if (vl64.Decode(divide[2].substring(divide[2].substring(1).length())) == 1)
            {
                tag1 = divide[3].substring(1);
            }

            // DATA ATTUALE
            Calendar cal = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("H:mm");
            String time = sdf.format(cal.getTime());

            // CREAZIONE TAG
            String tags = "";
            String tagsc = "";

            if (vl64.Decode(divide[2].substring(divide[2].substring(1).length())) == 1)
            {
                tags += tag1;
                tagsc += tag1 + (char) 2;
            }

            if (vl64.Decode(divide[2].substring(divide[2].substring(1).length())) == 2)
            {
                tags += tag1 + "," + tag2;
                tagsc += tag1 + (char) 2 + tag2 + (char) 2;
            }

            // SALVATAGGIO DATI
            DB.Update("INSERT INTO rooms_events (title,description,tag,room_id,category_id,start_time) VALUES ('" + nome.replace("\\", "\\\\").replace("'", "''") + "', '" + desc.replace("\\", "\\\\").replace("'", "''") + "', '" + tags.replace("\\", "\\\\").replace("'", "''") + "', '" + idroom + "', '" + category + "', '" + time + "')");

            // QUERY
            var event_id = DB.Query("SELECT id FROM rooms_events WHERE room_id = '" + idroom + "'");
            event_id.next();

            // SEND REPLLY
            X.SendPacket("Er" + event_id.getInt("id") + (char) 2 + user[1] + (char) 2 + idroom + (char) 2 + vl64.Encode(category) + nome + (char) 2 + desc + (char) 2 + time + (char) 2 + (tagsc.isEmpty() ? vl64.Encode(0) : "J" + tagsc) + (char) 1);

        }
        catch (Exception con)
        {
            con.printStackTrace();
        }
    }

    private void PacketESl() // MODIFICA DEL VECCHIO EVENTO
    {
        try
        {
            // DICHIARAZIONE VARIABILI
            String[] divide = data.substring(2).split("@");
            int category = vl64.Decode(divide[0]);
            String tag1 = "";
            String tag2 = "";
            String nome = divide[1].substring(1);
            String desc = divide[2].substring(1, divide[2].substring(1).length());

            if (vl64.Decode(divide[2].substring(divide[2].substring(1).length())) == 2)
            {
                tag1 = divide[3].substring(1);
                tag2 = divide[4].substring(1);
            }
            else if (vl64.Decode(divide[2].substring(divide[2].substring(1).length())) == 1)
            {
                tag1 = divide[3].substring(1);
            }

            // CREAZIONE TAG
            String tags = "";
            String tagsc = "";

            if (vl64.Decode(divide[2].substring(divide[2].substring(1).length())) == 1)
            {
                tags += tag1;
                tagsc += tag1 + (char) 2;
            }

            if (vl64.Decode(divide[2].substring(divide[2].substring(1).length())) == 2)
            {
                tags += tag1 + "," + tag2;
                tagsc += tag1 + (char) 2 + tag2 + (char) 2;
            }

            // SALVATAGGIO DATI
            DB.Update("UPDATE rooms_events SET category_id = '" + category + "', title = '" + nome.replace("\\", "\\\\").replace("'", "''") + "', description = '" + desc.replace("\\", "\\\\").replace("'", "''") + "', tag = '" + tags.replace("\\", "\\\\").replace("'", "''") + "' WHERE room_id = '" + idroom + "'");

            // QUERY
            var event_id = DB.Query("SELECT id,start_time FROM rooms_events WHERE room_id = '" + idroom + "'");
            event_id.next();

            // SEND REPLY
            X.SendPacket("Er" + event_id.getInt("id") + (char) 2 + user[1] + (char) 2 + idroom + (char) 2 + vl64.Encode(category) + nome + (char) 2 + desc + (char) 2 + event_id.getString("start_time") + (char) 2 + (tagsc.isEmpty() ? vl64.Encode(0) : "J" + tagsc) + (char) 1);
        }
        catch (Exception con)
        {
            con.printStackTrace();
        }
    }

    private void PacketEPq() // CANCELLAZIONE EVENTO
    {
        try
        {
            DB.Update("DELETE FROM rooms_events WHERE room_id = '" + idroom + "'"); // DELETE

            X.SendPacket("Er" + "-1"); // SEND REPLLY
        }
        catch (Exception con)
        {
            con.printStackTrace();
        }
    }

    private void PacketHl() // CAMBIA LOOK
    {
        // DICHIARAZIONE VARIABILI
        String figure = data.substring(data.length() - base64.Decode(data.substring(5, 7)));
        String sex = data.substring(4, 5).toLowerCase();

        // SEND REPLLY
        if (roomstats)
        rm.sendroom(idroom, "DJ" + vl64.Encode(rm.getidusroom(Integer.parseInt(user[0]))) + figure + (char) 2 + sex + (char) 2 + (char) 2);
        X.SendPacket("DJ" + vl64.Encode(-1) + figure + (char) 2 + sex + (char) 2 + (char) 2);

        // AGGIORNA VALORI
        user[2] = figure;
        user[4] = sex;

        DB.Update("UPDATE utenti SET figure = '" + figure.replace("\\", "\\\\").replace("'", "''") + "', sex = '" + sex.replace("\\", "\\\\").replace("'", "''") + "' WHERE id = '" + user[0] + "'"); // UPDATE
    }

    private void PacketAS()
    {
        rm.sendroom(idroom, "Ga" + vl64.Encode(rm.getidusroom(Integer.parseInt(user[0]))));
    }

    private void PacketDP()
    {
        rm.sendroom(idroom, "Ei" + vl64.Encode(rm.getidusroom(Integer.parseInt(user[0]))) + "I");
    }

    private void PacketDO()
    {
        rm.sendroom(idroom, "Ei" + vl64.Encode(rm.getidusroom(Integer.parseInt(user[0]))) + "H");
    }

    private void PacketHt()
    {
        // MESSAGGIO
        var messaggio = data.substring(4);

        if (messaggio.substring(0, 1).equals(":") && Integer.parseInt(user[3]) >= 6) // COMANDO
        {
            CM(messaggio.substring(1));
        }
        else
        {
            rm.sendroom(idroom, "@X" + vl64.Encode(rm.getidusroom(Integer.parseInt(user[0]))) + messaggio + (char) 2 + vl64.Encode(0)); // SEND REPLY
            DB.Update("INSERT INTO chatlogs (user_id,room_id,full_date,timestamp,message) VALUES ('" + user[0] + "','" + idroom + "','" + Utility.Date() + "','" + System.currentTimeMillis() + "','" + messaggio.replace("\\", "\\\\").replace("'", "''") + "')");
        }
    }

    public void PacketHw()
    {
        // MESSAGGIO
        var messaggio = data.substring(4);

        // SEND REPLY
        rm.sendroom(idroom, "@Z" + vl64.Encode(rm.getidusroom(Integer.parseInt(user[0]))) + messaggio + (char) 2 + vl64.Encode(0));

        // UPDATE
        DB.Update("INSERT INTO chatlogs (user_id,room_id,full_date,timestamp,message) VALUES ('" + user[0] + "','" + idroom + "','" + Utility.Date() + "','" + System.currentTimeMillis() + "','" + messaggio.replace("\\", "\\\\").replace("'", "''") + "')");
    }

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
        rm.sendroom(idroom,"G`" + vl64.Encode(rm.getidusroom(Integer.parseInt(user[0]))) + vl64.Encode(vl64.Decode(dance_type)));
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
            while (result.next()) stanze = stanze + result.getInt("id") + ",";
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
                                if(tag.length > 1)packet += vl64.Encode(result.getInt("id")) + "H" + result.getString("name") + ((char) 2) + result.getString("owner") + ((char) 2) + vl64.Encode(result.getInt("is_closed")) + vl64.Encode(result.getInt("users_active")) + vl64.Encode(result.getInt("max_visitors")) + result.getString("description") + ((char) 2) + "H" + vl64.Encode(result.getInt("trade_on")) + vl64.Encode(result.getInt("score")) + vl64.Encode(result.getInt("category_id")) + ((char) 2) + "J" + tag[0] + ((char) 2) + tag[1] + ((char) 2) + result.getString("figure");
                                else
                                packet += vl64.Encode(result.getInt("id")) + "H" + result.getString("name") + ((char) 2) + result.getString("owner") + ((char) 2) + vl64.Encode(result.getInt("is_closed")) + vl64.Encode(result.getInt("users_active")) + vl64.Encode(result.getInt("max_visitors")) + result.getString("description") + ((char) 2) + "H" + vl64.Encode(result.getInt("trade_on")) + vl64.Encode(result.getInt("score")) + vl64.Encode(result.getInt("category_id")) + ((char) 2) + "J" + tag[0] + ((char) 2) + "" + ((char) 2) + result.getString("figure");
                            } else {
                                if (result.getString("tag").length() > 0) {
                                    String[] tag = result.getString("tag").split(",");
                                    if (tag.length > 1) packet += vl64.Encode(result.getInt("id")) + "H" + result.getString("name") + ((char) 2) + result.getString("owner") + ((char) 2) + vl64.Encode(result.getInt("is_closed")) + vl64.Encode(result.getInt("users_active")) + vl64.Encode(result.getInt("max_visitors")) + result.getString("description") + ((char) 2) + "H" + vl64.Encode(result.getInt("trade_on")) + vl64.Encode(result.getInt("score")) + vl64.Encode(result.getInt("category_id")) + ((char) 2) + "J" + tag[0] + ((char) 2) + tag[1] + ((char) 2) + "HHHI";
                                    else
                                        packet += vl64.Encode(result.getInt("id")) + "H" + result.getString("name") + ((char) 2) + result.getString("owner") + ((char) 2) + vl64.Encode(result.getInt("is_closed")) + vl64.Encode(result.getInt("users_active")) + vl64.Encode(result.getInt("max_visitors")) + result.getString("description") + ((char) 2) + "H" + vl64.Encode(result.getInt("trade_on")) + vl64.Encode(result.getInt("score")) + vl64.Encode(result.getInt("category_id")) + ((char) 2) + "J" + tag[0] + ((char) 2) + "" + ((char) 2) + "HHHI";
                                } else {
                                    packet += vl64.Encode(result.getInt("id")) + "H" + result.getString("name") + ((char) 2) + result.getString("owner") + ((char) 2) + vl64.Encode(result.getInt("is_closed")) + vl64.Encode(result.getInt("users_active")) + vl64.Encode(result.getInt("max_visitors")) + result.getString("description") + ((char) 2) + "H" + vl64.Encode(result.getInt("trade_on")) + vl64.Encode(result.getInt("score")) + vl64.Encode(result.getInt("category_id")) + ((char) 2) + "HHHHI";
                                }
                            }
                            i++;
                        }
                    } else {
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
                                if(tag.length > 1) packet += vl64.Encode(query.getInt("room_id")) + "I" + query.getString("title") + ((char) 2) + owner + ((char) 2) + vl64.Encode(is_closed) + vl64.Encode(users_active) + vl64.Encode(max_visitors) + query.getString("description") + ((char) 2) + "H" + vl64.Encode(trade_on) + vl64.Encode(score) + vl64.Encode(query.getInt("category_id")) + query.getString("start_time") + ((char) 2) + "J" + tag[0] + ((char) 2) + tag[1] + ((char) 2) + figure;
                                else
                                packet += vl64.Encode(query.getInt("room_id")) + "I" + query.getString("title") + ((char) 2) + owner + ((char) 2) + vl64.Encode(is_closed) + vl64.Encode(users_active) + vl64.Encode(max_visitors) + query.getString("description") + ((char) 2) + "H" + vl64.Encode(trade_on) + vl64.Encode(score) + vl64.Encode(query.getInt("category_id")) + query.getString("start_time") + ((char) 2) + "J" + tag[0] + ((char) 2) + "" + ((char) 2) + figure;
                            } else {
                                if (query.getString("tag").length() > 0) {
                                    String[] tag = query.getString("tag").split(",");
                                    if (tag.length > 1) packet += vl64.Encode(query.getInt("room_id")) + "I" + query.getString("title") + ((char) 2) + owner + ((char) 2) + vl64.Encode(is_closed) + vl64.Encode(users_active) + vl64.Encode(max_visitors) + query.getString("description") + ((char) 2) + "H" + vl64.Encode(trade_on) + vl64.Encode(score) + vl64.Encode(query.getInt("category_id")) + query.getString("start_time") + ((char) 2) + "J" + tag[0] + ((char) 2) + tag[1] + ((char) 2) + "HHHI";
                                    else
                                        packet += vl64.Encode(query.getInt("room_id")) + "I" + query.getString("title") + ((char) 2) + owner + ((char) 2) + vl64.Encode(is_closed) + vl64.Encode(users_active) + vl64.Encode(max_visitors) + query.getString("description") + ((char) 2) + "H" + vl64.Encode(trade_on) + vl64.Encode(score) + vl64.Encode(query.getInt("category_id")) + query.getString("start_time") + ((char) 2) + "J" + tag[0] + ((char) 2) + "" + ((char) 2) + "HHHI";
                                } else {
                                    packet += vl64.Encode(query.getInt("room_id")) + "I" + query.getString("title") + ((char) 2) + owner + ((char) 2) + vl64.Encode(is_closed) + vl64.Encode(users_active) + vl64.Encode(max_visitors) + query.getString("description") + ((char) 2) + "H" + vl64.Encode(trade_on) + vl64.Encode(score) + vl64.Encode(query.getInt("category_id")) + query.getString("start_time") + ((char) 2) + "HHHHH";
                                }
                            }
                            i++;
                        }
                    }
                }
            }
            packet = packet + ((char) 1);
            X.SendPacket("GCQA" + ((char) 2) + vl64.Encode(i) + packet);
        }catch(Exception con){
            con.printStackTrace();
        }
    }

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
     * A statement on this session's connection with the values as its parameters.
     */
    private PreparedStatement prepara(String query, Object... valori) throws Exception {
        PreparedStatement st = DB.stmt.getConnection().prepareStatement(query);
        for (int i = 0; i < valori.length; i++) st.setObject(i + 1, valori[i]);
        return st;
    }

    private void aggiorna(String query, Object... valori) throws Exception {
        PreparedStatement st = prepara(query, valori);
        st.executeUpdate();
        st.close();
    }

    private boolean esiste(String query, Object... valori) throws Exception {
        PreparedStatement st = prepara(query, valori);
        boolean trovato = st.executeQuery().next();
        st.close();
        return trovato;
    }

    /**
     * The owner's rights in a room, as @o in PacketFG: the room's owner and staff (rank 6 and up).
     */
    private boolean proprietario(int roomid) {
        try {
            return Integer.parseInt(user[3]) >= 6 || esiste("SELECT id FROM rooms WHERE id = ? AND owner = ?", roomid, user[1]);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Rights in a room, as @j or @o in PacketFG: the owner's, or a row in rooms_rights.
     */
    private boolean diritti(int roomid) throws Exception {
        return proprietario(roomid) || esiste("SELECT room_id FROM rooms_rights WHERE room_id = ? AND user_id = ?", roomid, user[0]);
    }

    /**
     * Builds two room-list packets from the current user's friendships: PacketFq lists the rooms
     * friends are in now, PacketFp lists the rooms friends own. Each listed room is written either as
     * a plain room entry or, when it has an event, as one entry per event row.
     */

    /**
     * Sends the GCPA list: one entry per room that a friend's utenti row points at, in friend
     * order. Any exception means nothing is sent.
     */
    private void PacketFq() {
        try {
            ResultSet result1 = DB.Query("SELECT * FROM messenger_friendships WHERE userid = " + user[0] + " OR friendid = " + user[0]);
            String friends = new String();
            // f starts at 1, so after the loop f - 1 is the number of friend rows; friends holds
            // them with a trailing comma.
            int f = 1;
            while (result1.next()) {
                friends += "" + (result1.getInt("userid") == Integer.parseInt(user[0]) ? result1.getInt("friendid") : result1.getInt("userid")) + ",";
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
                        String owner = new String();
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
            X.SendPacket("GCPA" + ((char) 2) + vl64.Encode(i) + packet);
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
            ResultSet result1 = DB.Query("SELECT * FROM messenger_friendships WHERE userid = " + user[0] + " OR friendid = " + user[0]);
            String friends = new String();
            int f = 1;
            while (result1.next()) {
                friends += "" + (result1.getInt("userid") == Integer.parseInt(user[0]) ? result1.getInt("friendid") : result1.getInt("userid")) + ",";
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
                    stanze = "";
                    ResultSet result = DB.Query("SELECT * FROM rooms WHERE owner = '" + escapeSql(name) + "'");
                    while (result.next()) {
                        stanze += result.getInt("id") + ",";
                    }
                    String[] stanze_sp = stanze.split(",");
                    // Keeps parseInt away from the lone empty entry that split returns while
                    // stanze is still empty.
                    if (!stanze.isEmpty()) {
                        for (int z = 0; z < stanze_sp.length; z++) {
                            if (Utility.is_event(Integer.parseInt(stanze_sp[z])) == false) {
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
                                String owner = new String();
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
            X.SendPacket("GCK" + ((char) 2) + vl64.Encode(i) + packet);
        } catch (Exception con) {
            con.printStackTrace();
        }
    }

    /**
     * Builds two room-list packets for the user in user[0] and hands each to X.SendPacket: favourites
     * under "GCRA" and the recent-room list under "GCSA". Both methods share one entry layout, so a
     * change to one branch has to be made in all the others.
     */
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
            X.SendPacket("GCRA" + (char) 2 + vl64.Encode(i) + packet);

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
            int oldest = 0;
            ResultSet query = DB.Query("SELECT * FROM rooms_chronology WHERE user_id = '" + user[0] + "' ORDER BY id DESC LIMIT 0,25");
            while (query.next()) {
                stanze_sp += query.getInt("room_id") + ",";
                oldest = query.getInt("id");
            }

            // The list is read before these deletes, so the packet sent now is not changed by
            // them.
            if (rows > 25) {
                // Deletes this user's rows older than the 25 listed; other users' rows stay.
                DB.Update("DELETE FROM rooms_chronology WHERE user_id = '" + user[0] + "' AND id < '" + oldest + "'");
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
            X.SendPacket("GCSA" + (char) 2 + vl64.Encode(i) + packet);

        } catch (Exception con) {
            // A failure after the deletes above still sends nothing, and the deleted rows stay
            // deleted.
            con.printStackTrace();
        }

    }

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
                X.SendPacket("GCI" +"-1"+'\u0002'+vl64.Encode(i) + packet);
            }else if(data.substring(2,4).equals("@A")){
                String testo = data.substring(4);
                String stanze_sp = "";
                String packet = "";
                int i = 0;
                // the category id comes from the client, so it is read as a number
                int category_id = Integer.parseInt(testo.trim());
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
                X.SendPacket("GCI"+testo+'\u0002'+vl64.Encode(i)+packet);
            }
           
        }
        catch(Exception con)
        {
            con.printStackTrace();
        }

    }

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
            X.SendPacket("GCJ\002"+vl64.Encode(i)+packet);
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
                X.SendPacket("GCPC-1\002"+vl64.Encode(i)+packet);
            }else if(data.substring(2, 4).equals("@A"))
            {  
            	// events of one category
                String testo = data.substring(4);
                // numeric category id
                int category = Integer.parseInt(testo);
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
                    			packet += vl64.Encode(query.getInt("room_id")) + "I" + query.getString("title")  + "\u0002" + owner + "\u0002" + vl64.Encode(is_closed) + vl64.Encode(users_active) + vl64.Encode(max_visitors) + query.getString("description") + "\u0002" + "H" + vl64.Encode(trade_on) + vl64.Encode(score) + vl64.Encode(query.getInt("category_id")) + query.getString("start_time") + "\u0002" + "J" + tag[0] + "\u0002" + ""+ "\u0002" + "HHHI";
                    		}
                    	 }
                    	 else {
                    		packet += vl64.Encode(query.getInt("room_id")) + "I" + query.getString("title") + "\u0002" + owner + "\u0002" + vl64.Encode(is_closed) + vl64.Encode(users_active) + vl64.Encode(max_visitors) + query.getString("description")+ "\u0002" + "H" + vl64.Encode(trade_on) + vl64.Encode(score) + vl64.Encode(query.getInt("category_id")) + query.getString("start_time") + "\u0002" + "HHHHI";
                    	 }
                    	          
                    	i++;
                    }
                }
                packet += "\001";
                X.SendPacket("GCPC"+testo+"\002"+vl64.Encode(i)+packet);
            }
        }catch(Exception con)
        {
            con.printStackTrace();
        }
       
    }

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
                    ResultSet resultB = DB.Query("SELECT * FROM rooms WHERE id = '" + roomId + "'");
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
            X.SendPacket("GD"+vl64.Encode(i)+packet);
        } catch (Exception con) {
            con.printStackTrace();
        }
    }

	private void PacketFv() {
		try {	
            String packet = new String();
            int i = 0;
            String rooms = new String();
            String testo = this.data.substring(4);
            ResultSet query1 = DB.Query("SELECT * FROM rooms_tags WHERE name = '" + testo.replace("\\", "\\\\").replace("'", "\\'") + "'");
            while (query1.next()) {
                rooms = query1.getString("rooms_id");
            }
            String[] split = rooms.split(",");
            for (int a = 0; !rooms.isEmpty() && a < split.length; a++) {
                if(!Utility.is_event(Integer.parseInt(split[a].trim()))) {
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
            X.SendPacket("GCQB"+testo+(char)2+vl64.Encode(i)+packet);
		} catch (Exception con) {
            con.printStackTrace();
        }
	}

    private void PacketFu() {
        try {
            String help = "";
            String packet = new String();
            int count = 0;
            String testo = data.substring(4);
            // Quotes and backslashes are escaped before the search text goes into the SQL
            String search = testo.replace("\\", "\\\\").replace("'", "''");
            String stanze = new String();
            ResultSet qu = DB.Query("SELECT * FROM rooms_tags WHERE name = '" + search + "'");
            while (qu.next()) {
                stanze = stanze + qu.getString("rooms_id") + ",";
            }
            String[] stanza = stanze.split(",");
            if (!stanze.isEmpty()) {
                for (int k = 0; k < stanza.length; k++) {
                    if (!Utility.is_event(Integer.parseInt(stanza[k].trim()))) {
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
                                help = help + r.getInt("room_id") + ",";
                                if (ptags.length > 1) {
                                    packet = packet + vl64.Encode(r.getInt("room_id")) + "I" + r.getString("title") + '\u0002' + adv_owner + '\u0002' + vl64.Encode(adv_closed) + vl64.Encode(adv_users) + vl64.Encode(adv_max) + r.getString("description") + '\u0002' + "H" + vl64.Encode(adv_taxe) + vl64.Encode(adv_score) + vl64.Encode(r.getInt("category_id")) + r.getString("start_time") + '\u0002' + "J" + ptags[0] + '\u0002' + ptags[1] + '\u0002' + figure;
                                } else {
                                    packet = packet + vl64.Encode(r.getInt("room_id")) + "I" + r.getString("title") + '\u0002' + adv_owner + '\u0002' + vl64.Encode(adv_closed) + vl64.Encode(adv_users) + vl64.Encode(adv_max) + r.getString("description") + '\u0002' + "H" + vl64.Encode(adv_taxe) + vl64.Encode(adv_score) + vl64.Encode(r.getInt("category_id")) + r.getString("start_time") + '\u0002' + "J" + ptags[0] + '\u0002' + "" + '\u0002' + figure;
                                }
                            } else {
                                if (r.getString("tag").length() > 0) {
                                    String[] ptags = r.getString("tag").split(",");
                                    help = help + r.getInt("room_id") + ",";
                                    if (ptags.length > 1) {
                                        packet = packet + vl64.Encode(r.getInt("room_id")) + "I" + r.getString("title") + '\u0002' + adv_owner + '\u0002' + vl64.Encode(adv_closed) + vl64.Encode(adv_users) + vl64.Encode(adv_max) + r.getString("description") + '\u0002' + "H" + vl64.Encode(adv_taxe) + vl64.Encode(adv_score) + vl64.Encode(r.getInt("category_id")) + r.getString("start_time") + '\u0002' + "J" + ptags[0] + '\u0002' + ptags[1] + '\u0002' + "HHHI";
                                    } else {
                                        packet = packet + vl64.Encode(r.getInt("room_id")) + "I" + r.getString("title") + '\u0002' + adv_owner + '\u0002' + vl64.Encode(adv_closed) + vl64.Encode(adv_users) + vl64.Encode(adv_max) + r.getString("description") + '\u0002' + "H" + vl64.Encode(adv_taxe) + vl64.Encode(adv_score) + vl64.Encode(r.getInt("category_id")) + r.getString("start_time") + '\u0002' + "J" + ptags[0] + '\u0002' + "" + '\u0002' + "HHHI";
                                    }
                                } else {
                                    help = help + r.getInt("room_id") + ",";
                                    packet = packet + vl64.Encode(r.getInt("room_id")) + "I" + r.getString("title") + '\u0002' + adv_owner + '\u0002' + vl64.Encode(adv_closed) + vl64.Encode(adv_users) + vl64.Encode(adv_max) + r.getString("description") + '\u0002' + "H" + vl64.Encode(adv_taxe) + vl64.Encode(adv_score) + vl64.Encode(r.getInt("category_id")) + r.getString("start_time") + '\u0002' + "HHHHI";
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
                                if (Utility.array_search(r.getInt("room_id"), shelp) == 0) {
                                    help = help + r.getInt("room_id") + ",";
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
                                    if (Utility.array_search(r.getInt("room_id"), shelp) == 0) {
                                        help = help + r.getInt("room_id") + ",";
                                        String[] ptags = r.getString("tag").split(",");
                                        if (ptags.length > 1) {
                                            packet = packet + vl64.Encode(r.getInt("room_id")) + "I" + r.getString("title") + '\u0002' + adv_owner + '\u0002' + vl64.Encode(adv_closed) + vl64.Encode(adv_users) + vl64.Encode(adv_max) + r.getString("description") + '\u0002' + "H" + vl64.Encode(adv_taxe) + vl64.Encode(adv_score) + vl64.Encode(r.getInt("category_id")) + r.getString("start_time") + '\u0002' + "J" + ptags[0] + '\u0002' + ptags[1] + '\u0002' + "HHHI";
                                        } else {
                                            packet = packet + vl64.Encode(r.getInt("room_id")) + "I" + r.getString("title") + '\u0002' + adv_owner + '\u0002' + vl64.Encode(adv_closed) + vl64.Encode(adv_users) + vl64.Encode(adv_max) + r.getString("description") + '\u0002' + "H" + vl64.Encode(adv_taxe) + vl64.Encode(adv_score) + vl64.Encode(r.getInt("category_id")) + r.getString("start_time") + '\u0002' + "J" + ptags[0] + '\u0002' + "" + '\u0002' + "HHHI";
                                        }
                                        count = count + 1;
                                    }
                                } else {
                                    if (Utility.array_search(r.getInt("room_id"), shelp) == 0) {
                                        help = help + r.getInt("room_id") + ",";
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
                                if (Utility.array_search(r.getInt("room_id"), shelp) == 0) {
                                    help = help + r.getInt("room_id") + ",";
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
                                    if (Utility.array_search(r.getInt("room_id"), shelp) == 0) {
                                        help = help + r.getInt("room_id") + ",";
                                        String[] ptags = r.getString("tag").split(",");
                                        if (ptags.length > 1) {
                                            packet = packet + vl64.Encode(r.getInt("room_id")) + "I" + r.getString("title") + '\u0002' + adv_owner + '\u0002' + vl64.Encode(adv_closed) + vl64.Encode(adv_users) + vl64.Encode(adv_max) + r.getString("description") + '\u0002' + "H" + vl64.Encode(adv_taxe) + vl64.Encode(adv_score) + vl64.Encode(r.getInt("category_id")) + r.getString("start_time") + '\u0002' + "J" + ptags[0] + '\u0002' + ptags[1] + '\u0002' + "HHHI";
                                        } else {
                                            packet = packet + vl64.Encode(r.getInt("room_id")) + "I" + r.getString("title") + '\u0002' + adv_owner + '\u0002' + vl64.Encode(adv_closed) + vl64.Encode(adv_users) + vl64.Encode(adv_max) + r.getString("description") + '\u0002' + "H" + vl64.Encode(adv_taxe) + vl64.Encode(adv_score) + vl64.Encode(r.getInt("category_id")) + r.getString("start_time") + '\u0002' + "J" + ptags[0] + '\u0002' + "" + '\u0002' + "HHHI";
                                        }
                                        count = count + 1;
                                    }
                                } else {
                                    if (Utility.array_search(r.getInt("room_id"), shelp) == 0) {
                                        help = help + r.getInt("room_id") + ",";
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
            X.SendPacket("GCPB" + testo + '\u0002' + vl64.Encode(count) + packet);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void PacketChS() {
        try {
            X.SendPacket("GK" + data.substring(2) + "I");
            DB.Update("INSERT INTO rooms_favourite VALUES (" + user[0] + ", " + vl64.Decode(data.substring(2)) + ")");
        } catch (Exception con) {
            con.printStackTrace();
        }
    }

    private void PacketChT() {
        try {
            DB.Update("DELETE FROM rooms_favourite WHERE room_id = " + vl64.Decode(data.substring(2)) + " AND user_id = " + user[0]);
            X.SendPacket("GK" + data.substring(2) + "H");
        } catch (Exception con) {
            con.printStackTrace();
        }
    }

    private void PacketFC() {
        try {
            int count = 0;
            ResultSet query = DB.Query("SELECT count(id) FROM rooms WHERE owner = '" + user[1] + "'");
            while(query.next())
                count = query.getInt("count(id)");
            X.SendPacket("H@" + vl64.Encode(count < 50 ? 0 : 1) + "RL"+(char)(1));
        } catch (Exception con) {
            con.printStackTrace();
        }
    }

    private void PacketChPQ() {
        try {
            int id = 0;
            String[] split = data.substring(4).split("@G");
            // escape client-supplied text before it goes into the SQL string
            String roomName = split[0].replace("\\", "\\\\").replace("'", "''");
            String roomModel = split[1].replace("\\", "\\\\").replace("'", "''");
            DB.Update("INSERT INTO rooms VALUES (null, '"+roomName+"', '', '"+user[1]+"', 25, 0, 0, 1, '', 0, '', 0, '', '" + roomModel + "', 0, 50, 1, 1, 1, 0)");
            ResultSet query = DB.Query("SELECT id FROM rooms ORDER BY id DESC LIMIT 0,1");
            if (query.next())
                id = query.getInt("id");
            else
                id = 1;
            X.SendPacket("@{" + vl64.Encode(id) + split[0] + (char)2 + (char)(1));
        } catch (Exception con) {
            con.printStackTrace();
        }
    }

    private void PacketHS() {
        try {
            String parentmess = "", parentroom = "";
            int mess = 0, room = 0;
            ResultSet parent = DB.Query("SELECT type,message FROM moderation_presets WHERE enabled = '1'");
            while (parent.next()) {
                switch (parent.getInt("type")) {
                    case 1:
                        parentmess += parent.getString("message") + (char)(2);
                        mess += 1;
                        break;
                    case 2:
                        parentroom += parent.getString("message") + (char)(2);
                        room += 1;
                        break;
                }
            }
            StringBuffer general = new StringBuffer();
            general.append("HS");
            general.append(vl64.Encode(-1));
            general.append(vl64.Encode(mess));
            general.append(parentmess);
            general.append(vl64.Encode(0));
            general.append(vl64.Encode(14));
            general.append(vl64.Encode(1));
            general.append(vl64.Encode(1));
            general.append(vl64.Encode(1));
            general.append(vl64.Encode(1));
            general.append(vl64.Encode(1));
            general.append(vl64.Encode(1));
            general.append(vl64.Encode(room));
            general.append(parentroom);
            general.append(vl64.Encode(1));
            general.append(vl64.Encode(1));
            general.append(vl64.Encode(1));
            general.append(vl64.Encode(1));
            general.append(vl64.Encode(1));
            general.append(vl64.Encode(1));
            general.append(vl64.Encode(1));
            general.append(vl64.Encode(1));
            general.append(vl64.Encode(1));
            general.append(vl64.Encode(1));
            general.append(vl64.Encode(1));
            general.append(vl64.Encode(1));
            general.append(vl64.Encode(1));
            general.append(vl64.Encode(1));
            general.append(vl64.Encode(1));
            general.append(vl64.Encode(1));
            general.append(vl64.Encode(1));
            general.append(vl64.Encode(1));
            general.append(vl64.Encode(1));
            general.append(vl64.Encode(1));
            general.append(vl64.Encode(1));
            general.append(vl64.Encode(1));
            general.append(vl64.Encode(1));
            general.append(vl64.Encode(1));
            general.append("test"+(char)2);
            general.append(vl64.Encode(1));
            general.append(vl64.Encode(1));
            general.append(vl64.Encode(1));
            general.append(vl64.Encode(1));
            general.append(vl64.Encode(1));
            general.append(vl64.Encode(1));
            general.append(vl64.Encode(1));
            general.append(vl64.Encode(1));
            general.append(vl64.Encode(1));
            general.append(vl64.Encode(1));
            general.append(vl64.Encode(1));
            general.append(vl64.Encode(1));
            general.append(vl64.Encode(1));
            general.append(vl64.Encode(1));
            general.append(vl64.Encode(1));
            general.append(vl64.Encode(1));
            general.append(vl64.Encode(1));
            general.append(vl64.Encode(1));
            general.append(vl64.Encode(1));
            general.append(vl64.Encode(1));
            general.append(vl64.Encode(1));
            general.append(vl64.Encode(1));
            general.append(vl64.Encode(1));
            general.append(vl64.Encode(1));
            general.append("test"+(char)2);
            general.append(vl64.Encode(1));
            general.append(vl64.Encode(1));
            general.append(vl64.Encode(1));
            general.append(vl64.Encode(1));
            general.append(vl64.Encode(1));
            general.append(vl64.Encode(1));
            general.append(vl64.Encode(1));
            general.append(vl64.Encode(1));
            general.append(vl64.Encode(1));
            general.append(vl64.Encode(1));
            general.append(vl64.Encode(1));
            general.append(vl64.Encode(1));
            general.append(vl64.Encode(1));
            general.append(vl64.Encode(1));
            general.append(vl64.Encode(1));
            general.append(vl64.Encode(1));
            general.append(vl64.Encode(1));
            general.append(vl64.Encode(1));
            general.append(vl64.Encode(1));
            general.append(vl64.Encode(1));
            general.append(vl64.Encode(1));
            general.append(vl64.Encode(1));
            general.append(vl64.Encode(1));
            general.append(vl64.Encode(1));
            general.append("test"+(char)2);
            X.SendPacket(general.toString());
        } catch (Exception en) {
            en.printStackTrace();
        }
    }

    private void PacketGF() {
        try {
            int iduser = vl64.Decode(data.substring(2));
            double tr = 0, ul = 0;
            int cm = 0, ab = 0, ca = 0, bn = 0;
            ResultSet modinfo = DB.Query("SELECT * FROM user_info WHERE user_id = '" + iduser + "' LIMIT 1");
            if (modinfo.next()) {
                tr = modinfo.getDouble("reg_timestamp");
                ul = modinfo.getDouble("login_timestamp");
                cm = modinfo.getInt("cfhs");
                ab = modinfo.getInt("cfhs_abusive");
                ca = modinfo.getInt("cautions");
                bn = modinfo.getInt("bans");
            }
            StringBuffer moduser = new StringBuffer();
            moduser.append("HU");
            moduser.append(data.substring(2));
            moduser.append(Utility.getUserNamefromID(iduser));
            moduser.append((char)2);
            moduser.append(vl64.Encode((int) Math.ceil(((System.currentTimeMillis() - tr) / 100000))));
            moduser.append(vl64.Encode((int) Math.ceil(((System.currentTimeMillis() - ul) / 100000))));
            moduser.append(vl64.Encode(TH.isOnline(iduser) ? 1 : 0));
            moduser.append(vl64.Encode( cm));
            moduser.append(vl64.Encode( ab));
            moduser.append(vl64.Encode( ca));
            moduser.append(vl64.Encode( bn));
            X.SendPacket(moduser.toString());
        } catch (Exception en) {
            en.printStackTrace();
        }
    }

    private void PacketGG() {
        try {
            int iduser = vl64.Decode(data.substring(2));
            StringBuffer chatuser = new StringBuffer();
            int c = 0;
            String name = Utility.getUserNamefromID(iduser);
            ResultSet chus = DB.Query("SELECT message FROM chatlogs WHERE user_id = '" + iduser + "' ORDER BY timestamp DESC");
            while (chus.next()) {
                c += 1;
                chatuser.append(vl64.Encode(1) + vl64.Encode(1) + vl64.Encode(iduser) + name + (char)(2) + chus.getString("message") + (char)(2));
            }
            X.SendPacket("HX" + vl64.Encode(iduser) + name + (char)2 + vl64.Encode(1) + vl64.Encode(0) + vl64.Encode(6) + "TEST" + (char)(2) + vl64.Encode(c) + chatuser);
        } catch (Exception en) {
            en.printStackTrace();
        }
    }

    private void PacketGK() {
        try {
            int idroome = vl64.Decode(data.substring(2));
            StringBuffer rooms = new StringBuffer();
            ResultSet room = DB.Query("SELECT name,description,tag,users_active,owner FROM rooms WHERE id = '" + idroome + "'");
            room.next();
            int us_active = room.getInt("users_active");
            String owner = room.getString("owner");
            String name = room.getString("name");
            String description = room.getString("description");
            rooms.append(vl64.Encode(idroome));
            rooms.append(vl64.Encode(us_active));
            rooms.append(vl64.Encode(0));
            rooms.append(vl64.Encode(Utility.getIDfromUserName(owner)));
            rooms.append(owner + (char)2);
            rooms.append(vl64.Encode(idroome));
            rooms.append(name + (char)2);
            rooms.append(description + (char)2);
            rooms.append(vl64.Encode(0));
            rooms.append(vl64.Encode(0));
            X.SendPacket("HZ" + rooms);
        } catch (Exception en) {
            en.printStackTrace();
        }
    }

    private void PacketGE() {
        try {
            String message = data.substring(4, 4 + base64.Decode(data.substring(2, 4)));
            int spazzatura = vl64.Decode(data.substring(4+ base64.Decode(data.substring(2, 4))));
            int type = vl64.Decode(data.substring(4 + base64.Decode(data.substring(2, 4)) + vl64.Encode(spazzatura).length()));
            int usereported = vl64.Decode(data.substring(4 + base64.Decode(data.substring(2, 4)) + vl64.Encode(spazzatura).length() + vl64.Encode(type).length()));
            ResultSet maxidti = DB.Query("SELECT MAX(id) AS maxid FROM moderation_tickets");
            maxidti.next();
            int idticket = maxidti.getInt("maxid");
            idticket++;
            ResultSet queryus = DB.Query("SELECT room_id FROM utenti WHERE id = '" + user[0] + "'");
            queryus.next();
            int roomin = queryus.getInt("room_id");
            ResultSet queryrm = DB.Query("SELECT name FROM rooms WHERE id = '" + roomin + "'");
            queryrm.next();
            String roomname = queryrm.getString("name");
            ResultSet scorem = DB.Query("SELECT COUNT(id) AS scorem FROM moderation_tickets WHERE room_id = '" + roomin + "' AND sender_id = '" + user[0] + "'");
            scorem.next();
            int scoremax = scorem.getInt("scorem");
            scoremax += 1;
            final String Ticket = M.ticket(idticket, 1, scoremax, type, Integer.parseInt(user[0]), usereported, 0, message, roomin, roomname);
            ResultSet queryticket = DB.Query("SELECT id FROM utenti WHERE rank >= '6'");
            while (queryticket.next()) {
                int sendto = queryticket.getInt("id");
                if (TH.isOnline(sendto))
                    TH.SendPacketID(sendto, Ticket);
            }
            // escape user-supplied text before it goes into the SQL string
            String safeMessage = message.replace("\\", "\\\\").replace("'", "''");
            String safeRoomname = roomname == null ? null : roomname.replace("\\", "\\\\").replace("'", "''");
            DB.Update("INSERT INTO moderation_tickets (score,type,status,sender_id,reported_id,message,room_id,room_name,timestamp) VALUES ('"+scoremax+"', '"+type+"','0','"+user[0]+"','"+usereported+"','"+safeMessage+"','"+roomin+"','"+safeRoomname+"','"+System.currentTimeMillis()+"')");
            DB.Update("UPDATE user_info SET cfhs = cfhs + 1 WHERE user_id = '" + user[0] + "'");
        } catch (Exception con) {
            con.printStackTrace();
        }
    }

    private void PacketGB() {
        try {
            int spazzatura = vl64.Decode(data.substring(2));
            int idticket = vl64.Decode(data.substring(2 + vl64.Encode(spazzatura).length()));
            DB.Update("UPDATE moderation_tickets SET moderator_id = '" + user[0] + "', status = '1' WHERE id = '" + idticket + "'");
            ResultSet pickticket = DB.Query("SELECT * FROM moderation_tickets WHERE id = '"+idticket+"' LIMIT 1");
            pickticket.next();
            int idticketa = pickticket.getInt("id");
            String Ticket = M.ticket(pickticket.getInt("id"), 2, pickticket.getInt("score"), pickticket.getInt("type"), pickticket.getInt("sender_id"), pickticket.getInt("reported_id"), pickticket.getInt("moderator_id"), pickticket.getString("message"), pickticket.getInt("room_id"), pickticket.getString("room_name"));
            ResultSet queryticket = DB.Query("SELECT id FROM utenti WHERE rank >= '6'");
            while (queryticket.next()) {
                int sendto = queryticket.getInt("id");
                if (TH.isOnline(sendto))
                    if (sendto == Integer.parseInt(user[0]))
                        TH.SendPacketID(sendto, Ticket);
                    else
                        TH.SendPacketID(sendto, "HR" + vl64.Encode(idticketa) + vl64.Encode(0));
            }
        } catch (Exception con) {
            con.printStackTrace();
        }
    }

    private void PacketGC() {
        try {
            int releasenumber = vl64.Decode(data.substring(2));
            int idticket = vl64.Decode(data.substring(2 + vl64.Encode(releasenumber).length()));
            DB.Update("UPDATE moderation_tickets SET moderator_id = '0', status = '0' WHERE id = '" + idticket + "'");
            ResultSet pickticket = DB.Query("SELECT * FROM moderation_tickets WHERE id = '" + idticket + "' LIMIT 1");
            pickticket.next();
            String Ticket = M.ticket(pickticket.getInt("id"), 1, pickticket.getInt("score"), pickticket.getInt("type"), pickticket.getInt("sender_id"), pickticket.getInt("reported_id"), pickticket.getInt("moderator_id"), pickticket.getString("message"), pickticket.getInt("room_id"), pickticket.getString("room_name"));
            M.sendmod(Ticket);
        } catch (Exception con) {
            con.printStackTrace();
        }
    }

    private void PacketGN() {
            int iduser = vl64.Decode(data.substring(2));
            String message = data.substring(4 + vl64.Encode(iduser).length());
            message = message.substring(0, message.length() - 2);
            if(TH.isOnline(iduser)) TH.SendPacketID(iduser, "BK" + message);
    }

    private void PacketGM() {
            int iduser = vl64.Decode(data.substring(2));
            String message = data.substring(4 + vl64.Encode(iduser).length());
            message = message.substring(0, message.length() - 2);
            if(TH.isOnline(iduser)) TH.SendPacketID(iduser, "BK" + message);
            DB.Update("UPDATE user_info SET cautions = cautions + 1 WHERE user_id = '"+iduser+"'");
    }

    private void CM(String CM){
        String[] SP = CM.split(" ");
        if(SP[0].equals("comandi"))
           X.SendPacket("BKComandi LiveXenon Emulator\n\n:offline [minuti]\n:effetto [id]\n:roomalert [messaggio]\n:esci\n:ha [messaggio]");
        else if(SP[0].equals("offline"))
            PacketDc(Integer.parseInt(SP[1]));
        else if(SP[0].equals("ha")){
               String m = "";
            for(int i=1;i<SP.length;i++){
                if(i==1)
                    m+=SP[i];
                else
                    m+=" "+SP[i];
            }
           TH.SendAll("BK"+m);
        }
        else if(SP[0].equals("effetto"))
           rm.sendroom(idroom, "Ge" + vl64.Encode(rm.getidusroom(Integer.parseInt(user[0]))) + vl64.Encode(Integer.parseInt(SP[1])));
        else if(SP[0].equals("roomalert")){
            String m = "";
            for(int i=1;i<SP.length;i++){
                if(i==1)
                    m+=SP[i];
                else
                    m+=" "+SP[i];
            }
            rm.sendroom(idroom, "BK"+m);
        } else if(SP[0].equals("esci"))
            X.SendPacket("D_D_1");
        else if(SP[0].equals("linkalert"))
            X.SendPacket("B!LiveXenonGroup\u0002http://www.youtube.com/\u0002");
        else if(SP[0].equals("ban"))
            X.SendPacket("@cMESSAGGIO" + (char)2);
        else
            X.SendPacket("BKCOMANDO NON TROVATO");
    }

    private void PacketDc(int time){
     try{
        TH.SendAll("Dc" + vl64.Encode(time));
      Timer timer = new Timer();
      timer.schedule(new CLOSE(), ((time*60)*1000));
      System.out.println("Chiusura server tra: "+time+" Minuto/i");
      Server1.close();
     } catch (Exception ex) {
      System.out.println("Errore Server: "+ex);
     }
    }
}
