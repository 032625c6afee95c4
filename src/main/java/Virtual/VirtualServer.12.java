package Virtual;

import Database.DatabaseClient;

import Encoding.base64;
import Encoding.vl64;
import Manager.ModTool;
import Manager.Room;

import Server.Utility;

import java.net.ServerSocket;
import java.sql.ResultSet;
import java.util.Timer;
import java.util.TimerTask;

public class VirtualServer implements Runnable {
    public DatabaseClient DB;
    public Comunication TH;
    public Packet X;
    public Utility Utility;
    public Room rm;
    public ModTool M;
    public ServerSocket Server1;
    public String[] user;
    public String data;
    int idroom;
    boolean c = false;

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
            DB.Update("DELETE FROM rooms_favourite WHERE room_id = " + vl64.Decode(data.substring(2)));
            X.SendPacket("GK" + data.substring(2) + "H");
        } catch (Exception con) {
            con.printStackTrace();
        }
    }

    private void PacketFC() {
        try {
            int count = 0;
            ResultSet query = DB.Query("SELECT count(id) FROM rooms WHERE id = " + user[0]);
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
            ResultSet query = DB.Query("SELECT id FROM rooms ORDER BY id DESC LIMIT 0,1");
            if (query.next())
                id = query.getInt("id") + 1;
            else
                id = 1;
            String[] split = data.substring(4).split("@G");
            // escape client-supplied text before it goes into the SQL string
            String roomName = split[0].replace("\\", "\\\\").replace("'", "''");
            String roomModel = split[1].replace("\\", "\\\\").replace("'", "''");
            DB.Update("INSERT INTO rooms VALUES (null, '"+roomName+"', '', '"+user[1]+"', 25, 0, 0, 1, '', 0, '', 0, '', '" + roomModel + "', 0, 50, 1, 1, 1, 0)");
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
            String message = data.substring(4, base64.Decode(data.substring(2, 4)));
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
            TH.SendPacketID(iduser, "BK" + message);
    }

    private void PacketGM() {
            int iduser = vl64.Decode(data.substring(2));
            String message = data.substring(4 + vl64.Encode(iduser).length());
            message = message.substring(0, message.length() - 2);
            TH.SendPacketID(iduser, "BK" + message);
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
      TimerTask CLOSE = new CLOSE();
      timer.schedule(CLOSE, ((time*60)*1000));
      System.out.println("Chiusura server tra: "+time+" Minuto/i");
      Server1.close();
     } catch (Exception ex) {
      System.out.println("Errore Server: "+ex);
     }
    }

    private class SendPixels extends TimerTask {
    	public void run() {
    		DB.Update("UPDATE utenti SET pixels = pixels + 20 WHERE id = '" + user[0] + "'");
    		int pixels = Integer.parseInt(user[8]) + 20;
    		X.SendPacket("Fv" + vl64.Encode(pixels)+vl64.Encode(20)+(char)1);
    		user[8] = pixels+"";
    	}
    }

}
