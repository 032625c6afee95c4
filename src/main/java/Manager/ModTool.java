package Manager;

import Database.DatabaseClient;

import Encoding.vl64;

import Server.Utility;

import Virtual.Comunication;

import java.sql.ResultSet;

public class ModTool {
	
	public DatabaseClient DB;
	public Utility U;
	public Comunication TH;
	
	public ModTool(DatabaseClient db, Utility U, Comunication TH) {
		this.DB = db;
		this.U = U;
		this.TH = TH;
	}
	
	/**
	 * Builds one ticket entry. Each of the three user ids is followed by its name, looked up
	 * through U and ended by char 2. Returns "" if anything throws.
	 */
	public String ticket(int id, int tabid, int score, int type, int sender_id, int reported_id, int moderator_id, String message, int room_id, String room_name) {
		String ticket;
		try{
		ticket = "HR" + vl64.Encode(id) + //id ticket
                 vl64.Encode(tabid) + // id tab
                 vl64.Encode(11) + 
                 vl64.Encode(type) +
                 vl64.Encode(11) +
                 vl64.Encode(score) + // SCORE
                 vl64.Encode(sender_id) + //sender
                 U.getUserNamefromID(sender_id) + (char)2 +
                 vl64.Encode(reported_id) + //reported
                 U.getUserNamefromID(reported_id) + (char)2 +
                 vl64.Encode(moderator_id) + //moderator
                 U.getUserNamefromID(moderator_id) + (char)2 +
                 message + (char)2 +
                 vl64.Encode(room_id) + //room id
                 room_name + (char)2;
		return ticket;
		} catch(Exception m){
			m.printStackTrace();	
			return "";
		}
	}
	
	/**
	 * Sends to every user with rank 6 or above who is online at the time. Offline users are
	 * skipped, not queued.
	 */
	public void sendmod(String messaggio) {
		try{
			ResultSet queryticket = DB.Query("SELECT id FROM utenti WHERE rank >= '6'");
			while(queryticket.next()){
				int sendto = queryticket.getInt("id");
        		if (TH.isOnline(sendto)) {
        			TH.SendPacketID(sendto, messaggio);
				}
			}	
		} catch(Exception m){
			m.printStackTrace();	
		}        			
	}
	
	public void sendtickets(int iduser) {
		try{
			ResultSet pickticket = DB.Query("SELECT * FROM moderation_tickets WHERE status = '0' LIMIT 100");			
			while(pickticket.next()){
				}
			ResultSet mypickticket = DB.Query("SELECT * FROM moderation_tickets WHERE status = '1' AND moderator_id = '" + iduser + "' LIMIT 100");
			while(mypickticket.next()){
				}
		} catch(Exception m){
			m.printStackTrace();	
		}        			
	}	
	
}
