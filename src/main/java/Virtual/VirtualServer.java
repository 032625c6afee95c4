package Virtual;

import Database.DatabaseClient;
import Database.Database_2;

import Encoding.base64;
import Encoding.vl64;

import Manager.Catalogo;
import Manager.ModTool;
import Manager.Room;

import Server.Utility;

import java.net.ServerSocket;
import java.net.Socket;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class VirtualServer implements Runnable {

	public Socket Client;
	public DatabaseClient DB;
	public Database_2 db;
	public Catalogo ct;
	public Packet X;
	public ServerSocket Server1;
	public Thread thread;
	public Comunication TH;
	public String data;
	public String[] user;
	public Room rm;
	public boolean loginp = false;
	public Thread thcam;
	public ModTool M;
	public Utility Utility;
	boolean roomstats = false;
	int y;
	boolean c = false;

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
				if (data.equals("")) {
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
			if(Integer.parseInt(user[3]) >= 6) PacketHS();
			X.SendPacket("@E" + user[0] + '\2' + user[1] + '\2' + user[2] + '\2' + user[4] + '\2'+'\2'+'\2' + "H" + '\2' + "HIHKK" + '\1' + ConsoleGeneral() + '\1' + "@F" + user[6] + ".0" + '\2' + '\1' + "@Ghabbo_club" + '\2' + vl64.Encode(30) + vl64.Encode(1) + vl64.Encode(3) + vl64.Encode(1) + "HHHH");

			Timer timer=new Timer();
			TimerTask SendPixels=new SendPixels();
			timer.schedule(SendPixels, 0, 1200000);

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
			String console = "@L" + vl64.Encode(200) + vl64.Encode(200) + vl64.Encode(600) + vl64.Encode(900) + vl64.Encode(0) + vl64.Encode(consoleid.size()) + online + offline + "PYH"; //creo il pacchetto
			return console; //ritorno il pacchetto
		} catch (Exception cn) {
			cn.printStackTrace();
		}
		return "";
	}

	private void PacketCi() { //search users by name
		String keyw = data.substring(3);
	    String keyword = data.substring(keyw.length() - vl64.Encode(vl64.Decode(keyw)).length()).replace("\\", "\\\\").replace("'", "\\'");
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
					is_friend = friend.getString("friendid") == null ? false : true; 
				}
				ResultSet friend1 = DB.Query("SELECT * FROM messenger_friendships WHERE friendid = '"+users[i][0]+"'");
				while(friend1.next()) {
					is_friend = friend1.getString("userid") == null ? false : true; 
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
}
