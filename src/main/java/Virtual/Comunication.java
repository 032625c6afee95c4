package Virtual;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

public class Comunication {
	public OutputStream ce;
	public OutputStream co;
	
	//Hashtable per i socket/ID utenti (online)
	Hashtable<Integer, OutputStream> id = new Hashtable<Integer, OutputStream>();
// Registra l'ID di un utente connesso
	public void HashAddID(Integer ids, OutputStream socket) {
			id.put(ids,socket);
	}
	public void SendPacketID(Integer ids, String data) {
		try {
			id.get(ids).write(VirtualUser.StringToByte(data + (char)1));
			id.get(ids).flush();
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
