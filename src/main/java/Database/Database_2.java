/*
 * Connects to a local MySQL database when constructed and runs raw SQL through a single shared
 * Statement. It keeps the credentials so a DatabaseClient can open a second connection with them.
 * A failed connection ends the whole process.
 */
package Database;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

public class Database_2 {
	
	public Statement stmt;
	
	String db_name;
	
	String db_user;
	
	String db_password;
	
	public Database_2(String db_name, String db_user, String db_password) {
		try
		{
	    	
			Class.forName("org.gjt.mm.mysql.Driver");
	    	
	    	Connection conn = DriverManager.getConnection("jdbc:mysql:///" + db_name, db_user, db_password);
	    	
	    	System.out.println("->Connessione con Database " + db_name + " effettuata!");
	    	
		    stmt = conn.createStatement(); 
		    
		    // The credentials are stored only after the connection succeeds, because on failure
		    // the process exits in the catch first.
		    setdata(db_name, db_user, db_password);

	    }
		catch(Exception exc)
		{    	
	    	System.out.println("Errore JDBC : " + exc.getMessage()); 
	    	System.exit(0);
	    }
	}
	
	public void setdata(String db_name, String db_user, String db_password){
		this.db_name = db_name;
		this.db_user = db_user;
		this.db_password = db_password;
	}
	
	public String get_db_name(){
		return db_name;
	}
	
	public String get_db_user(){
		return db_user;
	}
	
	public String get_db_password(){
		return db_password;
	}
	
	public void Update(String query) {
		try{
			stmt.executeUpdate(query);
		} catch(Exception sqlex){
			sqlex.printStackTrace();			
		}
	}
	
	public ResultSet Query(String query) {
		try{
			return stmt.executeQuery(query);
		} catch(Exception sqlex){
			sqlex.printStackTrace();
			// Null means the query failed, and callers must test for it before calling next().
			return null;
		}
	}

}
