package Virtual;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.Socket;

public class Packet {
	public Socket Client;
	public OutputStream co;
	public InputStream ci;
	public Packet(Socket client) {
		this.Client=client;
    	try {	
    	//Definisci i flussi di uscita e di entrata
		co = Client.getOutputStream();
		new BufferedWriter(new OutputStreamWriter(co));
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
				
				ci.read(buffer);	
			int i = 0;
			for(i=0; i < 1024;i++) {
				if(buffer[i] == (byte)0) {
					break;
				}
			}
			int size = i;
			byte[] tot = new byte[size];
			for(i=0; i < size;i++) {
				tot[i] = buffer[i];
			}
			buffer = null;
			String fin = new String(tot, "UTF-8");
	        return fin;
			} catch (Exception ex) {
				System.out.println("Eccezione nella ricezione dei dati! " + ex.getMessage());
				buffer = null;
				return null;
			}
			
	}
}
