/*
 * Starts the server: the constructor runs, in order, a remote licence check, loading config.ini,
 * opening the database, binding the info port, resetting room user counts, and the accept loop.
 * Each accepted client runs in its own VirtualServer thread, and all threads share one Database_2,
 * Comunication and Room. A failed licence check, config load or port bind ends the process.
 */
package Virtual;

import Database.Database_2;

import Manager.Room;

import com.nikhaldimann.inieditor.IniEditor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;

public class Connection {
	public ServerSocket Server1; // Server info
	public ServerSocket Server2; // Server musica
	public Socket Client;
	public Database_2 DB;
	public Comunication TH;
	public Room rm;
	
	//--- CLASSI COMUNICAZIONE ---//
	public Thread thread;
	//---- INI EDITOR -------//
	IniEditor read = new IniEditor();

        public static void main(String[] args) {
        	new Connection();
        }
        public Connection() {
        	// Order matters: reader must run before DatabaseC and ServerInfo, which read config
        	// values, and StartServer must be last because it blocks in its accept loop.
        	licenza();
        	reader();
        	DatabaseC();
        	ServerInfo();
        	InitializeHotel();
        	StartServer();
        }
        private void licenza() {
        	try {
        		URL url = new URL("http://license.example/licenza.php");
        		BufferedReader page = new BufferedReader(new InputStreamReader(url.openStream()));
        		// Only a first line of exactly "1" lets startup continue; an I/O error also exits.
        		if(!page.readLine().equals("1")) {
        			System.out.println("Non è possibile avviare il server!");
        			System.exit(0);
        		}
        	} catch (IOException re) {
        		System.out.println("Non è possibile avviare il server!");
        		System.exit(0);
        	}
        }
        private void reader() {
        	try {
        	read.load("config.ini");
        	} catch (IOException re) {
        		System.out.println("Errore INI: "+re);
        		System.exit(0);
        	}
        }
        private void ServerInfo() {
			try {
				Server1 = new ServerSocket(Integer.parseInt(read.get("porte","infoport")));
		    	} catch (IOException ex) {
			        System.out.println("Errore Server: " + ex);
			        System.exit(0);
			}
		System.out.println("->Server PRINCIPALE in attesa di connessioni sulla porta "+read.get("porte","infoport")+"!");
        }
        private void ServerMus() {
			try {
				Server2 = new ServerSocket(Integer.parseInt(read.get("porte","musport")));
		    	} catch (IOException ex) {
			        System.out.println("Errore Server: " + ex);
			        System.exit(0);
			}
		System.out.println("->Server SECONDARIO in attesa di connessioni sulla porta "+read.get("porte","musport")+"!");
        }
     private void DatabaseC() {
    	 DB = new Database_2(read.get("mysql","dbname"),read.get("mysql", "username"),read.get("mysql", "password"));
     }
     private void InitializeHotel() {
 		// No client is connected at startup, so every room's active-user count is set back to 0.
 		DB.Update("UPDATE rooms SET users_active = '0' WHERE users_active > '0'");
     } 
    public void StartServer() {
    	TH = new Comunication();
    	rm = new Room(DB, TH);
		while(Server1.isClosed() == false) {
			try {
				Client = Server1.accept();
				System.out.println("Client connesso " + Client.getInetAddress());
				// The thread field still holds the previously started thread (null for the first
				// client) when passed in, and is then overwritten.
				thread = new Thread(new VirtualServer(Client,DB,TH,thread,rm,Server1));
				thread.start();
			} catch (IOException ac) {
				System.out.println("Errore Accesso: " + ac);
			}
		}
	}
}
