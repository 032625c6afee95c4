/*
 * Builds the text payloads for a catalogue: one page with its layout fields and item list, and the
 * section tree visible to a rank. Values come from SQL built around the numeric argument and are
 * written either through vl64.Encode or as strings ended by character 2. The shared DatabaseClient
 * Statement keeps one ResultSet open at a time, so rows are copied into arrays before any
 * follow-up query runs. On error a method prints the trace and returns a marker string instead of
 * throwing.
 */
package Manager;

import Database.DatabaseClient;

import Encoding.vl64;

import java.sql.ResultSet;

public class Catalogo {
	
	public DatabaseClient DB;
	
	public Catalogo(DatabaseClient db) {
		DB = db;
	}
	
	public String catapage(int idpage) {
		try{
			StringBuffer pagedata = new StringBuffer();
			ResultSet catapage = DB.Query("SELECT * FROM catalog_pages WHERE id = '" + idpage + "' LIMIT 1");
			// With no matching row, next() returns false, the getString calls throw, and the catch
			// returns the literal "null".
			catapage.next();
			pagedata.append(vl64.Encode(idpage));
			// Each layout writes a name, then an encoded count followed by that many strings ended
			// by character 2, then a second count and its strings; for frontpage that is 3 then 6.
			if (catapage.getString("page_layout").equals("frontpage")) {
				// This branch writes the fixed text "frontpage3" rather than the stored layout
				// value.
				pagedata.append("frontpage3" + (char)2);
				pagedata.append(vl64.Encode(3));
				pagedata.append(catapage.getString("page_headline") + (char)2);
				pagedata.append(catapage.getString("page_teaser") + (char)2);
				pagedata.append("" + (char)2);
				pagedata.append(vl64.Encode(6));
				pagedata.append(catapage.getString("page_text2") + (char)2);
				pagedata.append(catapage.getString("page_text_details") + (char)2);
				pagedata.append("#FAF8CC" + (char)2);
				pagedata.append("#FAF8CC" + (char)2);
				pagedata.append("Other ways to get more credits >" + (char)2);
				pagedata.append("magic.credits" + (char)2);
			} else if (catapage.getString("page_layout").equals("pets")) {
				pagedata.append("pets" + (char)2);
				pagedata.append(vl64.Encode(2));
				pagedata.append(catapage.getString("page_headline") + (char)2);
				pagedata.append(catapage.getString("page_teaser") + (char)2);
				pagedata.append(vl64.Encode(4));
				pagedata.append(catapage.getString("page_text1") + (char)2);
				pagedata.append("Give a name:" + (char)2);
				pagedata.append("Give a name:" + (char)2);
				pagedata.append("Pick a race:" + (char)2);
			} else if (catapage.getString("page_layout").equals("trophies")) {
				pagedata.append("trophies" + (char)2);
				pagedata.append(vl64.Encode(1));
				pagedata.append(catapage.getString("page_headline") + (char)2);
				pagedata.append(vl64.Encode(2));
				pagedata.append(catapage.getString("page_text1") + (char)2);
				pagedata.append(catapage.getString("page_text_details") + (char)2);
			} else if (catapage.getString("page_layout").equals("spaces")) {
				pagedata.append(catapage.getString("page_layout") + (char)2);
				pagedata.append(vl64.Encode(1));
				pagedata.append(catapage.getString("page_headline") + (char)2);
				pagedata.append(vl64.Encode(1));
				pagedata.append(catapage.getString("page_text1") + (char)2);
			} else { //Layout - Normal
				pagedata.append(catapage.getString("page_layout") + (char)2);
				pagedata.append(vl64.Encode(3));
				pagedata.append(catapage.getString("page_headline") + (char)2);
				pagedata.append(catapage.getString("page_teaser") + (char)2);
				pagedata.append(catapage.getString("page_special") + (char)2);
				pagedata.append(vl64.Encode(3));
				pagedata.append(catapage.getString("page_text1") + (char)2);
				pagedata.append(catapage.getString("page_text_details") + (char)2);
				pagedata.append(catapage.getString("page_text_teaser") + (char)2);
			}
			// Item catches its own errors, so a failure there embeds "null" after an otherwise
			// complete page.
			pagedata.append(Item(idpage));
			return pagedata.toString(); 
		} catch(Exception con){
			con.printStackTrace();
			return "null";
		}
	}
	
	public String Item(int idpage) {
		try{
			StringBuffer item = new StringBuffer();
		    ResultSet itemcount = DB.Query("SELECT COUNT(id) AS iteco FROM catalog_items WHERE page_id = '" + idpage + "'");
		    itemcount.next();
		    // An empty page returns "H" alone, with no item records after it.
		    if (itemcount.getInt("iteco") < 1) {
		    	return "H";
		    }
		    // The array is sized from the count query; if more rows exist when the second query
		    // runs, indexing past the end throws and the method returns "null".
		    String [][] items = new String [itemcount.getInt("iteco")][6];
		    int i = 0;
		    // All rows are copied out before the loop below, because each furniture query reuses
		    // the Statement and would close this ResultSet.
		    ResultSet cataitem = DB.Query("SELECT id,item_ids,catalog_name,cost_credits,cost_pixels,amount FROM catalog_items WHERE page_id = '" + idpage + "'");
		    while (cataitem.next()) {
		    	items[i][0] = cataitem.getString("id");
		    	items[i][1] = cataitem.getString("catalog_name");
		    	items[i][2] = cataitem.getString("cost_credits");
		    	items[i][3] = cataitem.getString("cost_pixels");
		    	items[i][4] = cataitem.getString("amount");
		    	items[i][5] = cataitem.getString("item_ids");
		    	i++;
		    }
		    for (int j = 0; j<i; j++) {
				// item_ids is used as one furniture id; a missing furniture row makes getString
				// throw, and the whole list becomes "null".
				ResultSet furniture = DB.Query("SELECT type,sprite_id FROM furniture WHERE id = '" + items[j][5] + "'");
				furniture.next();
				// Each item is written as id, name, credit cost, pixel cost, the constant 1,
				// furniture type, sprite id, an empty string, amount and -1.
				item.append(vl64.Encode(Integer.parseInt(items[j][0])));
				item.append(items[j][1] + (char)2);
				item.append(vl64.Encode(Integer.parseInt(items[j][2])));
				item.append(vl64.Encode(Integer.parseInt(items[j][3])));
				item.append(vl64.Encode(1));
				item.append(furniture.getString("type") +  (char)2);
				item.append(vl64.Encode(furniture.getInt("sprite_id")));
				item.append("" + (char)2);
				item.append(vl64.Encode(Integer.parseInt(items[j][4]))); //quantita
				item.append(vl64.Encode(-1));
			}
		    // The item count goes in front of the items, so two items give vl64.Encode(2) followed
		    // by both records.
		    return vl64.Encode(i) + item.toString();
		} catch(Exception con){
			con.printStackTrace();
			return "null";
		}
	}
	
    public String catasection(int rank) {
        try {
        	StringBuffer catasection = new StringBuffer();
            ResultSet catacont = DB.Query("SELECT COUNT(id) AS countcat FROM catalog_pages WHERE min_rank <= '" + rank + "'");
            catacont.next();
	    	int countcategories = catacont.getInt("countcat");
	    	// Columns per row: 0 id, 1 parent_id, 2 caption, 3 visible, 4 icon_color, 5
	    	// icon_image, 6 coming_soon.
	    	String[][] categoriedata = new String[countcategories][7];
	    	int i = 0;
	    	int toplevel = 0;
	        ResultSet section = DB.Query("SELECT id,parent_id,caption,visible,icon_color,icon_image,coming_soon FROM catalog_pages WHERE min_rank <= '" + rank + "'");
	        while (section.next()) {
	        	categoriedata[i][0] = section.getString("id");
	        	categoriedata[i][1] = section.getString("parent_id");
	        	categoriedata[i][2] = section.getString("caption");
	        	categoriedata[i][3] = section.getString("visible");
	        	categoriedata[i][4] = section.getString("icon_color");
	        	categoriedata[i][5] = section.getString("icon_image");
	        	categoriedata[i][6] = section.getString("coming_soon");
	        	i++;
	        }
	        for (i = 0; i<countcategories; i++) {
		        // Only pages whose parent is -1 start an entry, and their children are written
		        // inside it, so pages nested deeper never appear.
		        if (categoriedata[i][1].equals("-1")) {
		        	toplevel++;
		        	// This count runs after section is fully read, so reusing the Statement loses
		        	// no rows; it applies the same parent and rank filter as the in-memory scan
		        	// below.
		        	ResultSet catapage = DB.Query("SELECT COUNT(parent_id) AS count FROM catalog_pages WHERE parent_id = '" + categoriedata[i][0] + "' AND min_rank <= '" + rank + "'");
		        	catapage.next();
		        	catasection.append(vl64.Encode(Integer.parseInt(categoriedata[i][3])));
			      	catasection.append(vl64.Encode(Integer.parseInt(categoriedata[i][4])));
			      	catasection.append(vl64.Encode(Integer.parseInt(categoriedata[i][5])));
			      	// A page with children sends -1 in place of its id: a top-level page 5 with
			      	// two children writes -1 and count 2, while a childless one writes 5 and count
			      	// 0.
			      	if (catapage.getInt("count") > 0) {
			      		catasection.append(vl64.Encode(-1));
			      	} else {
			      		catasection.append(vl64.Encode(Integer.parseInt(categoriedata[i][0]))); //ID PAGINA
			      	}
			      	catasection.append(categoriedata[i][2] +  (char)2);
			      	catasection.append(vl64.Encode(Integer.parseInt(categoriedata[i][6])));
			        catasection.append(vl64.Encode(catapage.getInt("count")));
			        // Children are found by scanning the copied rows, so they keep query order,
			        // and each one closes with a child count of 0.
			        for (int j = 0; j<countcategories; j++) {
			        	if (categoriedata[j][1].equals(categoriedata[i][0])) {
			        		catasection.append(vl64.Encode(Integer.parseInt(categoriedata[j][3])));
					      	catasection.append(vl64.Encode(Integer.parseInt(categoriedata[j][4])));
					      	catasection.append(vl64.Encode(Integer.parseInt(categoriedata[j][5])));
					      	catasection.append(vl64.Encode(Integer.parseInt(categoriedata[j][0]))); //ID PAGINA
					      	catasection.append(categoriedata[j][2] +  (char)2);
					      	catasection.append(vl64.Encode(Integer.parseInt(categoriedata[j][6])));
					        catasection.append(vl64.Encode(0));
			        	}
			        }
		        }
	        }        
	        // The root count is the number of top-level pages written above.
	        return "A~" + vl64.Encode(0) + vl64.Encode(0) + vl64.Encode(0) + vl64.Encode(-1) + "" + (char)2 + vl64.Encode(0) + vl64.Encode(toplevel) + catasection;
        } catch(Exception con) {
            con.printStackTrace();
            // On any failure the whole section tree is replaced by "H".
            return "H";
        }
    }

}
