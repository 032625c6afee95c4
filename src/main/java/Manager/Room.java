/*
 * Keeps an in-memory table of which user sits in which room, with position, dance, carry and
 * vending values per row, and mirrors joins and leaves into the rooms, utenti and rooms_chronology
 * tables through Database_2. Packets for room members go out by user id through
 * Comunication.SendPacketID, and the string builders encode users, floor and wall items, votes and
 * inventory items with vl64. getposizione copies one row's coordinates into shared fields that
 * getx, gety and getrotation then read, so it must run first, and each later call overwrites the
 * previous result. Every scan walks rows 0 through usroom, and a row counts as free when its
 * column 0 is 0.
 */
package Manager;

import Database.Database_2;

import Encoding.vl64;

import Virtual.Comunication;

import java.sql.ResultSet;

public class Room {

    public Database_2 DB;
    public Comunication TH;

    public Room(Database_2 db, Comunication TH) {
        this.DB = db;
        this.TH = TH;
    }

    // 0 Idroom;1 iduser;2 idusroomm;3 xposizione;4 yposizione;5 rotationposizione;6 DANCE;7 CARRY;8 VENDING
    int maxuseroom = 500;
    /**
     * Rows are reused in place: a leave zeroes columns 0, 6 and 7, and adduser writes only columns
     * 0 to 2, so columns 3 to 5 and 8 keep the previous occupant's values until they are set
     * again.
     */
    public int[][] room = new int[maxuseroom][9];
    /**
     * Rises by one when an add fills the top slot and is never lowered, so every filled row lies
     * below it. All scans run up to and including this index.
     */
    int usroom = 0;

    /**
     * Filled by getposizione and read back by getx, gety and getrotation; a lookup that finds no
     * row leaves the previous values in place.
     */
    private int xmap;
    private int ymap;
    private int rotationmap;

    // Questo serve per aggiungere un utente alla stanza in questione e restituisce l'id in stanza dell'utente.
    public int adduser(int idroom, int iduser) {
        // In-room ids are numbered per room as the highest id among rows of idroom plus one: with
        // rows holding ids 1 and 3 in room 7, the new user gets 4, and an empty room starts at 1.
        // Freed rows have column 0 set to 0, so they no longer count.
        int idusroom = 0;
        int i;

        for (i = 0; i <= usroom; i++) {
            if (room[i][0] == idroom && room[i][2] > idusroom) {
                idusroom = room[i][2];
            }
        }

        idusroom++;

        // i stays on the slot that was filled
        for (i = 0; i <= usroom; i++) {
            // Takes the lowest free row; when that is the top row usroom, the mark moves up so
            // that the next empty row stays inside the scan range.
            if (room[i][0] == 0) {
                room[i][0] = idroom;
                room[i][1] = iduser;
                room[i][2] = idusroom;
                if (i == usroom) usroom++;

                DB.Update("UPDATE rooms SET users_active = users_active + 1 WHERE id = '" + idroom + "'");
                break;
            }
        }

        // Runs once per call, after the loop, and writes the stored room and user ids, which equal
        // the arguments once a row was filled.
        DB.Update("UPDATE utenti SET room_id = '" + room[i][0] + "' WHERE id = '" + room[i][1] + "'");
        DB.Update("INSERT INTO rooms_chronology (room_id, user_id) VALUES ('" + room[i][0] + "', '" + room[i][1] + "')");
        return idusroom;
    }

    /**
     * Returns column 2 of the first row whose column 1 matches, or 0 when none does; it matches on
     * column 1 alone.
     */
    public int getidusroom(int iduser) {
        int idus = 0;

        for (int i = 0; i <= usroom; i++) {
            if (room[i][1] == iduser) {
                idus = room[i][2];
                break;
            }
        }

        return idus;
    }

    /**
     * Sends the same message once for each row whose room is idroom.
     */
    public void sendroom(int idroom, String message) {
        for (int i = 0; i <= usroom; i++) {
            if (room[i][0] == idroom) {
                TH.SendPacketID(room[i][1], message);
            }
        }
    }

    public String generateuser(int idroom, int iduser) {
        try {
            ResultSet myroomuser = DB.Query("SELECT id,username,mission,figure FROM utenti WHERE id = '" + iduser + "' LIMIT 1");
            myroomuser.next();

            // getposizione must precede getx and gety here, since they read the fields it sets;
            // the joining user's entry is built now, so the loop's later getposizione calls do not
            // change its coordinates.
            getposizione(myroomuser.getInt("id"));
            String myuser = "@\\I" + vl64.Encode(myroomuser.getInt("id")) + myroomuser.getString("username") + (char) 2 + myroomuser.getString("mission") + (char) 2 + myroomuser.getString("figure") + (char) 2 + vl64.Encode(getidusroom(myroomuser.getInt("id"))) + vl64.Encode(getx()) + vl64.Encode(gety()) + "0.0" + (char) 2 + "JIm" + (char) 2 + "MMM" + (char) 2;
            int c = 0;
            StringBuffer mapuser = new StringBuffer();

            // For each other user in the room, appends that user's entry to the reply and sends
            // the joiner's entry to that user, so both sides learn of each other; c counts the
            // others, and the result is their count followed by their entries.
            for (int i = 0; i <= usroom; i++) {
                if (room[i][0] == idroom) {
                    if (room[i][1] != iduser) {
                        c++;
                        ResultSet roomuser = DB.Query("SELECT id,username,mission,figure FROM utenti WHERE id = '" + room[i][1] + "' LIMIT 1");
                        roomuser.next();
                        getposizione(room[i][1]);
                        mapuser.append(vl64.Encode(roomuser.getInt("id")) + roomuser.getString("username") + (char) 2 + roomuser.getString("mission") + (char) 2 + roomuser.getString("figure") + (char) 2 + vl64.Encode(getidusroom(roomuser.getInt("id"))) + vl64.Encode(getx()) + vl64.Encode(gety()) + "0.0" + (char) 2 + "JIm" + (char) 2 + "MMM" + (char) 2);
                        //invio
                        TH.SendPacketID(room[i][1], myuser);
                    }
                }
            }
            if(c==0)
            return vl64.Encode(0);
            return vl64.Encode(c)+mapuser.toString();

        } catch (Exception u) {
            u.printStackTrace();
        }
        // Reached only after an exception, which yields an empty string.
        return "";
    }

    /**
     * Only the first row with this user id is cleared.
     */
    public void deleteuseroom(int iduser) {
        for (int i = 0; i <= usroom; i++) {
            if (room[i][1] == iduser) {
                // The leave notice goes out before column 0 is cleared, so the leaving user is
                // still among the room's rows and receives it too; the in-room id is appended as
                // decimal text, not vl64.
                sendroom(room[i][0], "@]" + room[i][2] + (char) 2);
                DB.Update("UPDATE rooms SET users_active = users_active - 1 WHERE id = '" + room[i][0] + "'");
                // Clearing column 0 frees the row for adduser; column 1 is kept, and the update
                // below still reads it.
                room[i][0] = 0;
                room[i][6] = 0;
                room[i][7] = 0;
                DB.Update("UPDATE utenti SET room_id = '0' WHERE id = '" + room[i][1] + "'");
                break;
            }
        }

    }

    //Posizione utente
    public void posizione(int iduser, int x, int y, int rotation) {
        // Updates only the first row whose user id matches; an unknown user changes nothing.
        for (int i = 0; i <= usroom; i++) {
            if (room[i][1] == iduser) {
                room[i][3] = x;
                room[i][4] = y;
                room[i][5] = rotation;
                break;
            }
        }

    }

    public void getposizione(int iduser) {
        for (int i = 0; i <= usroom; i++) {
            if (room[i][1] == iduser) {
                this.xmap = room[i][3];
                this.ymap = room[i][4];
                this.rotationmap = room[i][5];
                break;
            }
        }
    }

    public int getx() {
        return xmap;
    }

    public int gety() {
        return ymap;
    }

    public int getrotation() {
        return rotationmap;
    }

    /**
     * Makes two passes over the rows: the first counts members of idroom to size the result, and
     * the second copies each member's values in the column order labelled below. A room of 3 users
     * yields a 3 by 8 array, and an empty room yields a 0 by 8 one.
     */
    public int[][] SendUserActions(int idroom) {

        int k = 0;

        for (int a = 0; a <= usroom; a++) {
            if (room[a][0] == idroom) {
                k++;
            }
        }

        int[][] usersact = new int[k][8];
        int j = 0;

        for (int i = 0; i <= usroom; i++) {
            if (room[i][0] == idroom) {
                usersact[j][0] = room[i][2]; //idusroom
                usersact[j][1] = room[i][6]; //dance
                usersact[j][2] = room[i][7]; //carry
                usersact[j][3] = room[i][3]; //x
                usersact[j][4] = room[i][4]; //y
                usersact[j][5] = room[i][5]; //rotation
                usersact[j][6] = room[i][1]; //iduser
                usersact[j][7] = room[i][8]; //vending
                j++;
            }
        }

        return usersact;
    }

    /**
     * Sets column 6 of the first row with this user, as addUserVending does for column 8; an
     * unknown user changes nothing.
     */
    public void addUserDance(int iduser, int dance) {
        for (int i = 0; i <= usroom; i++) {
            if (room[i][1] == iduser) {
                room[i][6] = dance;
                break;
            }
        }
    }

    public void addUserVending(int iduser, int vending) {

        for (int i = 0; i <= usroom; i++) {
            if (room[i][1] == iduser) {
                room[i][8] = vending;
                break;
            }
        }

    }

    /**
     * Reads every item of the room and keeps the floor items, those with an empty wall_pos;
     * getWallItemRoom runs the same query and keeps the rest, so the two split the room's items
     * between them.
     */
    public String getItemRoom(int idroom) {
        try {
            StringBuffer furniroom = new StringBuffer();
            int i = 0;

            ResultSet furni = DB.Query("SELECT * FROM room_items WHERE room_id = '" + idroom + "'");

            while (furni.next()) {

                if (furni.getString("wall_pos").equals("")) {
                    furniroom.append(
                            vl64.Encode(furni.getInt("id"))
                            + vl64.Encode(furni.getInt("base_item"))
                            + vl64.Encode(furni.getInt("x"))
                            + vl64.Encode(furni.getInt("y"))
                            + vl64.Encode(furni.getInt("rot"))
                            + furni.getString("z") + ".0" + (char) 2 + "H"
                            + furni.getString("extra_data")
                            + (char) 2 + "M"
                    );
                    i++;
                }

            }

            // The count is only known after the loop, so the buffer is rebuilt with the encoded
            // count in front; a room with no floor items gives just the encoded 0.
            furniroom = new StringBuffer(
                    vl64.Encode(i)
                    + furniroom
            );

            return furniroom.toString();
        } catch (Exception u) {
            u.printStackTrace();
        }

        // Returned only when an exception interrupts the build.
        return "H";
    }
    
    public String getWallItemRoom(int idroom) {
        try {
            StringBuffer furniroom = new StringBuffer();
            int i = 0;

            ResultSet furni = DB.Query("SELECT * FROM room_items WHERE room_id = '" + idroom + "'");

            while (furni.next()) {

                // A wall_pos of one or more characters marks a wall item.
                if (furni.getString("wall_pos").length() > 0) {

                    // Here the id goes out as decimal text, unlike the floor item layout.
                    furniroom.append(
                            furni.getString("id") + (char) 2
                            + vl64.Encode(furni.getInt("base_item"))
                            + furni.getString("wall_pos") + (char) 2
                            + furni.getString("extra_data") + (char) 2
                    );

                    i++;
                }

            }

            // As with floor items, the encoded count is put in front once the loop has counted the
            // entries.
            furniroom = new StringBuffer(
                    vl64.Encode(i)
                    + furniroom);

            return furniroom.toString();
        } catch (Exception u) {
            u.printStackTrace();
        }

        return "H";
    }
    
    /**
     * The total is only shown to a user who already has a vote row for this room; otherwise, and
     * on any exception, the reply is M.
     */
    public String LoadVotes(int idroom, int iduser) {
        try {
            ResultSet votes;
            int voti = 0;
            ResultSet checkvotes = DB.Query("SELECT * FROM room_votes WHERE roomid = '" + idroom + "' AND userid = '" + iduser + "' LIMIT 1");
            if(checkvotes.next() == false)
                return "M";
            // Sums every vote for the room and floors the total at 0: votes of 1, 1 and -1 give 1,
            // and votes of -1 and -1 give 0.
            votes = DB.Query("SELECT vote FROM room_votes WHERE roomid = '" + idroom + "'");
            while (votes.next()) {
                voti += votes.getInt("vote");
            }
            if(voti < 0) voti = 0;
            return vl64.Encode(voti);
        } catch (Exception u) {
            u.printStackTrace();
        }
        return "M";
    }

    /**
     * Builds the inventory list in two steps: the user's items are first copied into an array,
     * then each one is looked up in furniture by base_item and encoded. The reply starts with the
     * encoded number of items collected.
     */
    public String getUserItem(int iduser) {
        StringBuilder packet = new StringBuilder();
        int j = 0;

        try {
            // Sizes the array by the row count of the whole user_items table, which is at least as
            // large as any one user's share.
            ResultSet items_count = DB.Query("SELECT COUNT(id) AS count FROM user_items");
            items_count.next();
            int count = items_count.getInt("count");

            String[][] items = new String[count][3];

            ResultSet user_items = DB.Query("SELECT * FROM user_items WHERE user_id = '" + iduser + "'");
            while (user_items.next()) {
                items[j][0] = user_items.getString("id");
                items[j][1] = user_items.getString("base_item");
                items[j][2] = user_items.getString("extra_data");
                j++;
            }

            for (int i = 0; i < j; i++) {
                ResultSet item = DB.Query("SELECT * FROM furniture WHERE id = '" + items[i][1] + "'");
                item.next();

                packet.append(vl64.Encode(Integer.parseInt(items[i][0])));
                packet.append(vl64.Encode(0));
                packet.append(item.getString("type").toUpperCase());
                packet.append((char) 2);
                packet.append(vl64.Encode(Integer.parseInt(items[i][1])));
                packet.append(vl64.Encode(item.getInt("sprite_id")));
                // The checks run in this order, so a name containing both a2 and wallpaper gets 3,
                // and a name matching none of them gets 1.
                if (item.getString("item_name").contains("a2")) {
                    packet.append(vl64.Encode(3));
                } else if (item.getString("item_name").contains("wallpaper")) {
                    packet.append(vl64.Encode(2));
                } else if (item.getString("item_name").contains("landscape")) {
                    packet.append(vl64.Encode(4));
                } else {
                    packet.append(vl64.Encode(1));
                }
                packet.append(items[i][2]);
                packet.append((char) 2);
                packet.append(vl64.Encode(item.getInt("allow_recycle")));
                packet.append(vl64.Encode(item.getInt("allow_trade")));
                packet.append(vl64.Encode(item.getInt("allow_inventory_stack")));
                packet.append(vl64.Encode(item.getInt("allow_marketplace_sell")));
                packet.append(vl64.Encode(-1));
                // Items whose type is s, in either case, get one more field: a separator and an
                // encoded 0.
                if (item.getString("type").toLowerCase().equals("s")) {
                    packet.append((char) 2);
                    packet.append(vl64.Encode(0));
                }

            }
        } catch (Exception con) {
            con.printStackTrace();

        }
        return vl64.Encode(j) + packet.toString();
    }

    /**
     * Encodes one inventory item with the same field layout as each entry of getUserItem, but with
     * no count in front; the id written is item_id itself.
     */
    public String getSingularItem(int item_id) {
        StringBuilder packet = new StringBuilder();
        int j = 0;

        try {
            ResultSet user_items = DB.Query("SELECT * FROM user_items WHERE id = '" + item_id + "'");
            user_items.next();
            String furni_id = user_items.getString("base_item");
            String extra_data = user_items.getString("extra_data");

            ResultSet item = DB.Query("SELECT * FROM furniture WHERE id = '" + furni_id + "'");
            item.next();

            packet.append(vl64.Encode(item_id));
            packet.append(vl64.Encode(0));
            packet.append(item.getString("type").toUpperCase());
            packet.append((char) 2);
            packet.append(vl64.Encode(Integer.parseInt(furni_id)));
            packet.append(vl64.Encode(item.getInt("sprite_id")));
            if (item.getString("item_name").contains("a2")) {
                packet.append(vl64.Encode(3));
            } else if (item.getString("item_name").contains("wallpaper")) {
                packet.append(vl64.Encode(2));
            } else if (item.getString("item_name").contains("landscape")) {
                packet.append(vl64.Encode(4));
            } else {
                packet.append(vl64.Encode(1));
            }
            packet.append(extra_data);
            packet.append((char) 2);
            packet.append(vl64.Encode(item.getInt("allow_recycle")));
            packet.append(vl64.Encode(item.getInt("allow_trade")));
            packet.append(vl64.Encode(item.getInt("allow_inventory_stack")));
            packet.append(vl64.Encode(item.getInt("allow_marketplace_sell")));
            packet.append(vl64.Encode(-1));
            if (item.getString("type").toLowerCase().equals("s")) {
                packet.append((char) 2);
                packet.append(vl64.Encode(0));
            }

        } catch (Exception con) {
            con.printStackTrace();
        }
        // After an exception, the partly built or empty string is returned.
        return packet.toString();
    }
}
