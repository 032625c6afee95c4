package Virtual;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class Comunication {
	//Mappa per i socket/ID utenti (online): SendAll la scorre mentre altri utenti entrano ed escono
	ConcurrentHashMap<Integer, OutputStream> id = new ConcurrentHashMap<Integer, OutputStream>();
// Registra l'ID di un utente connesso
	public void HashAddID(Integer ids, OutputStream socket) {
			id.put(ids,socket);
	}
	public void SendPacketID(Integer ids, String data) {
		OutputStream out = id.get(ids);
		if (out == null) return; //l'utente è appena uscito
		try {
			out.write(VirtualUser.StringToByte(data + (char)1));
			out.flush();
			System.out.println("O-[" + ids + "]->> " + data + (char)1);
		} catch (IOException ex) {
	        System.out.println("Eccezione nell'invio dei dati! " + ex.getMessage());
		}
	}
	public void Delete(Integer ids) {
			id.remove(ids);
	}
public boolean isOnline(Integer ids) {
	if(id.get(ids) == null) {
		return false;
	}
	return true;
}
	public void SendAll(String messaggio) {
		//Itera nella lista degli utenti online
	    Set<Integer> set = id.keySet();
	    Iterator<Integer> itr = set.iterator();
	   while(itr.hasNext()) {
	       SendPacketID(itr.next(),messaggio);
	    }
	}
}
