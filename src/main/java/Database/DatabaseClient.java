/*
 * Opens its own MySQL connection with the database name, user and password stored in a Database_2,
 * then runs raw SQL text through one shared Statement.
 */
package Database;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

public class DatabaseClient {
	
	public Statement stmt;
	
	public DatabaseClient(Database_2 db) {
		try
		{
	    	
			Class.forName("org.gjt.mm.mysql.Driver");
	    	
	    	Connection conn = DriverManager.getConnection("jdbc:mysql:///" + db.get_db_name(), db.get_db_user(), db.get_db_password());
	    		    	
		    // If the connection fails, stmt stays null, so every later Update or Query fails
		    // inside its own catch and Query returns null.
		    stmt = conn.createStatement(); 

	    }
		catch(Exception exc)
		{    	
	    	System.out.println("Errore JDBC : " + exc.getMessage());
	    }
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
			return null;
		}
	}

}
