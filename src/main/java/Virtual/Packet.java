/*
 * Wraps one client socket: SendPacket writes a message followed by char 1, and ReadPacket returns
 * one incoming message of at most 1024 bytes, or null when the stream ends or reading fails.
 */
package Virtual;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import Encoding.base64;

public class Packet {
	public Socket Client;
	public OutputStream co;
	public InputStream ci;
	public Packet(Socket client) {
		this.Client=client;
    	try {	
    	//Definisci i flussi di uscita e di entrata
		co = Client.getOutputStream();
		ci = Client.getInputStream();
		} catch (IOException ex) {
	          System.out.println("Errore Socket: " + ex);
	    	}
	}
	public boolean SendPacket(String data) {
        try {
            co.write(VirtualUser.StringToByte(data + (char)1));
            co.flush();
            System.out.println("O->> " + data + (char)1);
            return true;
        } catch (IOException ex) {
            System.out.println("Eccezione nell'invio dei dati! " + ex.getMessage());
            return false;
        }		
	}
	
	public String ReadPacket() {
				byte[] buffer = new byte[1024];
			try {
				
			int letti = ci.read(buffer);
			if (letti < 0) return null;
			// a message may come in several reads: read on until its 3-char length, then the bytes it counts, are here
			while (buffer[0] != '<') {
				// Messages not starting with '<' carry a 3-character length prefix: after a 2-byte
				// read 3 bytes are awaited; if the prefix decodes to 20, reading goes on until 23
				// bytes, capped at 1024.
				int attesi = letti < 3 ? 3 : Math.min(3 + base64.Decode(new String(buffer, 0, 3, "UTF-8")), 1024);
				if (letti >= attesi) break;
				int n = ci.read(buffer, letti, attesi - letti);
				if (n < 0) return null;
				letti += n;
			}
			int i = 0;
			for(i=0; i < letti;i++) {
				// The text ends at the first zero byte or at the last byte read.
				if(buffer[i] == 0) {
					break;
				}
			}
			int size = i;
			byte[] tot = new byte[size];
			for(i=0; i < size;i++) {
				tot[i] = buffer[i];
			}
	        return new String(tot, "UTF-8");
			} catch (Exception ex) {
				System.out.println("Eccezione nella ricezione dei dati! " + ex.getMessage());
				return null;
			}
			
	}
}
