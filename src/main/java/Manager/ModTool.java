/*
 * Builds and sends moderation ticket packets. ticket() turns one ticket's fields into a string
 * starting "HR", with user names looked up through Utility. sendtickets() reads up to 100 open
 * tickets and up to 100 picked by the given moderator, then sends each one to that user through
 * Comunication. sendmod() sends a packet to every online user whose rank is 6 or above.
 */
package Manager;

import Database.DatabaseClient;

import Encoding.vl64;

import Server.Utility;

import Virtual.Comunication;

import java.sql.ResultSet;
import java.util.ArrayList;

public class ModTool {
	
	public DatabaseClient DB;
	public Utility U;
	public Comunication TH;
	
	public ModTool(DatabaseClient db, Utility U, Comunication TH) {
		this.DB = db;
		this.U = U;
		this.TH = TH;
	}
	
	public String ticket(int id, int tabid, int score, int type, int sender_id, int reported_id, int moderator_id, String message, int room_id, String room_name) {
		try{
		// Numbers go through vl64.Encode and text fields end with character 2; each of the three
		// user ids is followed by the name from getUserNamefromID.
		return "HR" + vl64.Encode(id) + //id ticket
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
		} catch(Exception m){
			m.printStackTrace();	
			return "";
		}
	}
	
	public void sendmod(String messaggio) {
		try{
			ResultSet queryticket = DB.Query("SELECT id FROM utenti WHERE rank >= '6'");
			while(queryticket.next()){
				int sendto = queryticket.getInt("id");
        		// Offline users are skipped and get nothing from this call.
        		if (TH.isOnline(sendto)) {
        			TH.SendPacketID(sendto, messaggio);
				}
			}	
		} catch(Exception m){
			m.printStackTrace();	
		}        			
	}
	
	/**
	 * Sends the moderator every open ticket under tab 1 and every ticket he picked under tab 2.
	 * The rows are copied out first because ticket() reuses the shared statement.
	 */
	public void sendtickets(int iduser) {
		try{
			// In this column order, indexes 7 and 8 are room_id and message, which ticket() takes
			// the other way round, so t[8] is passed before t[7] below.
			String[] columns = {"id", "status", "score", "type", "sender_id", "reported_id", "moderator_id", "room_id", "message", "room_name"};
			ArrayList<String[]> tickets = new ArrayList<String[]>();
			ResultSet pickticket = DB.Query("SELECT * FROM moderation_tickets WHERE status = '0' LIMIT 100");			
			while(pickticket.next()){
				String[] t = new String[columns.length];
				for (int c = 0; c < columns.length; c++) t[c] = pickticket.getString(columns[c]);
				tickets.add(t);
				}
			ResultSet mypickticket = DB.Query("SELECT * FROM moderation_tickets WHERE status = '1' AND moderator_id = '" + iduser + "' LIMIT 100");
			while(mypickticket.next()){
				String[] t = new String[columns.length];
				for (int c = 0; c < columns.length; c++) t[c] = mypickticket.getString(columns[c]);
				tickets.add(t);
				}
			// an open ticket (status 0) goes under tab 1, a picked one (status 1) under tab 2
			for (String[] t : tickets) {
				// Each ticket is its own packet, so up to 200 are sent; a null or non-numeric
				// field stops the loop at that ticket, and the earlier ones are already sent.
				TH.SendPacketID(iduser, ticket(Integer.parseInt(t[0]), Integer.parseInt(t[1]) + 1, Integer.parseInt(t[2]), Integer.parseInt(t[3]), Integer.parseInt(t[4]), Integer.parseInt(t[5]), Integer.parseInt(t[6]), t[8], Integer.parseInt(t[7]), t[9]));
			}
		} catch(Exception m){
			m.printStackTrace();	
		}        			
	}	
	
}
