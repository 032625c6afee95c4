/*
 * Looks up users and rooms by building SQL text for DatabaseClient.Query, and adds helpers for
 * joining and counting array entries and formatting the current time. Each lookup catches any
 * exception, prints or drops it, and returns a fallback: an empty string, 0, false, or a fixed
 * placeholder name.
 */
package Server;

import Database.DatabaseClient;

import java.sql.ResultSet;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class Utility {
	private DatabaseClient db;
	
	public GregorianCalendar D;
	/**
	 * Replaced on each Date() call, so it holds the moment of the latest formatted timestamp.
	 */
	public Calendar DA;

public Utility(DatabaseClient dbc) {
	this.db = dbc;
	D= new GregorianCalendar();
	DA = Calendar.getInstance();
}
	// Escapes backslashes and quotes so the value can sit inside a quoted SQL literal
	private String escape(String value) {
		if (value == null) {
			return null;
		}
		// Backslashes are doubled before quotes are escaped, so the backslash put in front of a
		// quote is not doubled again: O'Hara becomes O\'Hara.
		return value.replace("\\", "\\\\").replace("'", "\\'");
	}
public String getUserNamefromID(String id) {
		String name = new String();
		try {
			ResultSet query = db.Query("SELECT username FROM utenti WHERE id = '"+escape(id)+"'");
			// If several rows match, the last one wins; with no match the empty string is
			// returned.
			while(query.next()) {
			name = query.getString("username");
			}
		} catch (Exception exp) {
			System.out.println(exp);
		}
		return name;
	}
	public String getUserNamefromID(int id) {
		String name = new String();
		try {
			ResultSet query = db.Query("SELECT username FROM utenti WHERE id = "+id);
			while(query.next()) {
			name = query.getString("username");
			}
		} catch (Exception exp) {
			System.out.println(exp);
		}
		return name;
	}
	public int getIDfromUserName(String name) {
		// Stays 0 when no user matches or the query fails, so callers see the same value in both
		// cases.
		int id = 0;
		try {
			ResultSet query = db.Query("SELECT id FROM utenti WHERE username = '"+escape(name)+"'");
			while(query.next()) {
			id = query.getInt("id");
			}
		} catch (Exception exp) {
			System.out.println(exp);
		}
		return id;
	}
public String implode(String[] ary, String delim)
  {
    String out = "";
    for(int i=0; i<ary.length; i++)
    {
      if(i!=0){ out += delim; }
      out += ary[i];
    }
    return out;
  }
/**
 * Returns how many entries equal the value, not a position: "x" in {"x","y","x"} gives 2, and no
 * match gives 0.
 */
public  int array_search(String searched, String[] elements){
	  int k=0; 
	  if(elements.length!=0){
		  for (int j=0;j<elements.length;j++) {
		    	if(elements[j].equals(searched)) {
		    		k++;
		    	}
		    }
	  }
	  return k;
 }
public  int array_search(int searched, int[] elements){
	  int k=0; 
	  if(elements.length!=0){
		  for (int j=0;j<elements.length;j++) {
		    	if(elements[j] == searched) {
		    		k++;
		    	}
		    }
	  }
	  return k;
}
public  int array_search(int searched, String[] elements){
	  int k=0; 
	  if(elements.length!=0){
		  for (int j=0;j<elements.length;j++) {
		    	// Empty entries are skipped; any other non-numeric entry makes parseInt throw.
		    	// Searching 5 in {"5","","7","5"} gives 2.
		    	if(!"".equals(elements[j]) && Integer.parseInt(elements[j]) == searched) {
		    		k++;
		    	}
		    }
	  }
	  return k;
}
    public boolean is_event(int id) {
    	boolean bool = false;
    	try {
    		int rows = 0;
    		ResultSet query = db.Query("SELECT * FROM rooms_events WHERE room_id = '"+id+"'");
    		while(query.next()) {
    			rows++;
    		}
    		if (rows == 0){
    			bool = false;
    		} else {
    			bool = true;
    		}
    	} catch (Exception exp) {
    		System.out.println(exp);
    	}
    	return bool;
    }
    public String getRoomsRightUsers(int roomid) {
			String users = "";
	        try {
	        	ResultSet query = db.Query("SELECT * FROM rooms_rights WHERE room_id = '"+roomid+"'");
	            while (query.next()) {
	                // Each id is followed by a comma, so users 3 and 8 give "3,8," with a trailing
	                // comma.
	                users = users + query.getString("user_id")+",";
	            }
	        } catch (Exception exp) {
	            return "";
	        }
	        return users;   	
	}
    public String getnamebyid(int id) {
    	try { 
    		ResultSet queryname = db.Query("SELECT username FROM utenti WHERE id = '"+id+"'");
  			// Only the first row is read; with no row getString throws and the placeholder name is
  			// returned.
  			queryname.next();
    		return queryname.getString("username");
  		} catch (Exception e) {
  			return "UTENTE SCONOSCIUTO";
  		}
    }
    public String Date() {
  		DA = Calendar.getInstance();
  		// MONTH is zero-based, hence the +1; fields are not zero-padded, so minute 7 prints as 7.
  		return DA.get(Calendar.DATE) + "-" + (DA.get(Calendar.MONTH) + 1) + "-" + DA.get(Calendar.YEAR) + " " + DA.get(Calendar.HOUR_OF_DAY) + ":" + DA.get(Calendar.MINUTE) + ":" + DA.get(Calendar.SECOND);
  }
}
