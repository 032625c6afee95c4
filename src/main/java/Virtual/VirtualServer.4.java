package Virtual;

import Database.DatabaseClient;

import Encoding.base64;
import Encoding.vl64;
import Manager.Room;

import Server.Utility;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Random;

public class VirtualServer implements Runnable
{
    // CLASSI UTENTE
    public DatabaseClient DB;
    public Packet X;
    public Utility Utility;
    public Room rm;

    // INCOMING DATA
    public String[] user;
    public String data;

    // VARIABILI
    boolean roomstats = false;
    int idroom;

    // VARIABILI TELEPORT
    boolean waiteleport = false;
    int telecopy_id = 0;

    private void PacketFH() // UTILIZZA FURNI
    {
        try
        {
            var furno_id = vl64.Decode(data.substring(2));

            var datas = DB.Query("SELECT extra_data,base_item,x,y,rot FROM room_items WHERE id = '" + furno_id + "'"); // RECUPERO DATI FURNI ATTUALE
            datas.next();

            int sprite_id = datas.getInt("base_item");
            var extra = datas.getString("extra_data");
            int fx = datas.getInt("x");
            int fy = datas.getInt("y");
            int frot = datas.getInt("rot");

            var interactions = DB.Query("SELECT interaction_modes_count,interaction_type,vending_ids FROM furniture WHERE sprite_id = '" + sprite_id + "'"); // RECUPERO RELAZIONE
            interactions.next();

            int interaction = interactions.getInt("interaction_modes_count");
            String int_type = interactions.getString("interaction_type");
            String vending_ids = interactions.getString("vending_ids");

            if (int_type.equals("default")) // SE SONO ODRTINARI
            {
                int status = Integer.parseInt(extra);

                if (Integer.parseInt(extra) == interaction - 1)
                {
                    status = 0;
                }
                else
                {
                    status += 1;
                }

                DB.Update("UPDATE room_items SET extra_data = '" + status + "' WHERE id = '" + furno_id + "'"); // UPDATE STATO FURNI

                rm.sendroom(idroom, "AX" + furno_id + (char) 2 + status + (char) 2); // SPEDIAMO LO STATO AG
            }
            else if (int_type.equals("vendingmachine")) // SE SONO MACCHINETTE
            {
                rm.getposizione(Integer.parseInt(user[0])); // POSIZIONE

                if ((fx + 1 == rm.getx() && frot == 2) || (fy + 1 == rm.gety() && frot == 4)) // CONTROLLO ADIACENZA
                {
                    String[] vend = vending_ids.split(","); // SPLITTIAMO TUTTE LE PRODUCT DATA
                    int rot = 0;

                    if (frot == 4)
                    {
                        rot = 0;
                    }
                    else if (frot == 2)
                    {
                        rot = 6;
                    }

                    Random vend_rand = new Random(); // RANDOM DI ESTRAZIONE
                    int rand_num = vend_rand.nextInt(vend.length); // CALCOLIAMO LA PRODUCT DATA CASUALE

                    rm.sendroom(idroom, "@bI" + vl64.Encode(rm.getidusroom(Integer.parseInt(user[0]))) + vl64.Encode(rm.getx()) + vl64.Encode(rm.gety()) + "0.0" + (char) 2 + vl64.Encode(rot) + vl64.Encode(rot) + "///" + (char) 2); // ROTAZIONE
                    rm.posizione(Integer.parseInt(user[0]), rm.getx(), rm.gety(), rot); // ROTAZIONE

                    rm.sendroom(idroom, "AX" + furno_id + (char) 2 + 1); // APERTURA ANIMAZIONE
                    Thread.sleep(500);
                    rm.sendroom(idroom, "Gb" + vl64.Encode(rm.getidusroom(Integer.parseInt(user[0]))) + vl64.Encode(Integer.parseInt(vend[rand_num]))); // COMPARSA OGGETTO
                    rm.addUserVending(Integer.parseInt(user[0]), Integer.parseInt(vend[rand_num])); // ADD INVENTORY
                    rm.sendroom(idroom, "AX" + furno_id + (char) 2 + 0); // CHIUSURA ANIMAZIONE
                }
            }
            else if (int_type.equals("teleport")) // SE SONO TELETRASPORTI
            {
                rm.getposizione(Integer.parseInt(user[0])); // POSIZIONE

                if ((fx + 1 == rm.getx() && frot == 0) || (fy + 1 == rm.gety() && frot == 2) || (fx + 1 == rm.getx() && frot == 2) || (fy + 1 == rm.gety() && frot == 4)) // CONTROLLO ADIACENZA
                {
                    // ICONE
                    rm.sendroom(idroom, "AX" + furno_id + (char) 2 + 1);

                    // ROTAZIONE
                    int rotf = 0;

                    if (sprite_id == 2476)
                    {
                        if (frot == 0)
                        {
                            rotf = 4;
                        }
                        else if (frot == 2)
                        {
                            rotf = 6;
                        }
                        else if (frot == 4)
                        {
                            rotf = 0;
                        }
                        else if (frot == 6)
                        {
                            rotf = 2;
                        }
                    }
                    else
                    {
                        if (frot == 0)
                        {
                            rotf = 6;
                        }
                        else if (frot == 2)
                        {
                            rotf = 0;
                        }
                    }

                    rm.sendroom(idroom, "@bI" + vl64.Encode(rm.getidusroom(Integer.parseInt(user[0]))) + vl64.Encode(rm.getx()) + vl64.Encode(rm.gety()) + "0.0" + (char) 2 + vl64.Encode(rotf) + vl64.Encode(rotf) + "//mv " + fx + "," + fy + ",0.0//" + (char) 2); // MOVIMENTO
                    Thread.sleep(500);
                    rm.sendroom(idroom, "@bI" + vl64.Encode(rm.getidusroom(Integer.parseInt(user[0]))) + vl64.Encode(fx) + vl64.Encode(fy) + "0.0" + (char) 2 + vl64.Encode(rotf) + vl64.Encode(rotf) + "///" + (char) 2); // ROTAZIONE

                    // ICONE
                    rm.sendroom(idroom, "AX" + furno_id + (char) 2 + 0);

                    // ESTRAGGO ID
                    var telecopy = Integer.parseInt(extra.substring(1));

                    // VERIFICO SE IL TRASPORTO E' NELLA STANZA
                    var query = DB.Query("SELECT COUNT(id) AS is_inroom FROM room_items WHERE id = '" + telecopy + "'");
                    query.next();

                    if (query.getInt("is_inroom") == 1) // SE TROVA IL TELEPORT NELLA STANZA
                    {
                        var teleport = DB.Query("SELECT * FROM room_items WHERE id = '" + telecopy + "'");
                        teleport.next();

                        if (idroom != teleport.getInt("room_id"))
                        {
                            // ICONE
                            rm.sendroom(idroom, "AX" + furno_id + (char) 2 + 0);
                            rm.sendroom(idroom, "AX" + furno_id + (char) 2 + 2);
                            Thread.sleep(1000);
                            rm.sendroom(idroom, "AX" + furno_id + (char) 2 + 0);

                            // RIMOZIONE UTENTE
                            if (roomstats)
                            {
                                rm.deleteuseroom(Integer.parseInt(user[0]));
                            }

                            roomstats = false;

                            data = "FG" + vl64.Encode(teleport.getInt("room_id")) + "@@M";
                            PacketFG();
                            PacketCf();

                            waiteleport = true;
                            telecopy_id = telecopy;
                        }
                        else
                        {
                            // ICONE
                            rm.sendroom(idroom, "AX" + furno_id + (char) 2 + 0);
                            rm.sendroom(idroom, "AX" + furno_id + (char) 2 + 2);
                            Thread.sleep(1000);
                            rm.sendroom(idroom, "AX" + furno_id + (char) 2 + 0);

                            // ESTRAGGO DATI DEL NUOVO TELEPORT
                            int f1rot = teleport.getInt("rot");
                            int f1x = teleport.getInt("x");
                            int f1y = teleport.getInt("y");
                            int newfurno = teleport.getInt("id");

                            int xt = 0;
                            int yt = 0;

                            if (teleport.getInt("base_item") == 2476)
                            {
                                if (f1rot == 0)
                                {
                                    xt = f1x;
                                    yt = f1y - 1;
                                }
                                else if (f1rot == 2)
                                {
                                    xt = f1x + 1;
                                    yt = f1y;
                                }
                                else if (f1rot == 4)
                                {
                                    xt = f1x;
                                    yt = f1y + 1;
                                }
                                else if (f1rot == 6)
                                {
                                    xt = f1x - 1;
                                    yt = f1y;
                                }
                            }
                            else
                            {
                                if (f1rot == 0)
                                {
                                    xt = f1x + 1;
                                    yt = f1y;
                                    f1rot = 2;
                                }
                                else if (f1rot == 2)
                                {
                                    xt = f1x;
                                    yt = f1y - 1;
                                    f1rot = 4;
                                }
                            }

                            // ICONE
                            rm.sendroom(idroom, "AX" + newfurno + (char) 2 + 2);
                            Thread.sleep(1000);
                            rm.sendroom(idroom, "AX" + newfurno + (char) 2 + 1);

                            // MOVIMENTO NELL'ENTRATA
                            rm.sendroom(idroom, "@bI" + vl64.Encode(rm.getidusroom(Integer.parseInt(user[0]))) + vl64.Encode(f1x) + vl64.Encode(f1y) + "0.0" + (char) 2 + vl64.Encode(f1rot) + vl64.Encode(f1rot) + "///" + (char) 2); // ROTAZIONE
                            Thread.sleep(500);
                            rm.sendroom(idroom, "@bI" + vl64.Encode(rm.getidusroom(Integer.parseInt(user[0]))) + vl64.Encode(f1x) + vl64.Encode(f1y) + "0.0" + (char) 2 + vl64.Encode(f1rot) + vl64.Encode(f1rot) + "//mv " + xt + "," + yt + ",0.0//" + (char) 2); // MOVIMENTO
                            Thread.sleep(500);

                            // TELEPORT ELIMINAZIONE ENTRATA
                            rm.sendroom(idroom, "@bI" + vl64.Encode(rm.getidusroom(Integer.parseInt(user[0]))) + vl64.Encode(xt) + vl64.Encode(yt) + "0.0" + (char) 2 + vl64.Encode(f1rot) + vl64.Encode(f1rot) + "///" + (char) 2); // ROTAZIONE
                            rm.posizione(Integer.parseInt(user[0]), xt, yt, f1rot);

                            // ICONE TERMINE
                            rm.sendroom(idroom, "AX" + newfurno + (char) 2 + 0);
                        }
                    }
                }
            }
        }
        catch (Exception con)
        {
            con.printStackTrace();
        }
    }

    private void TeleportComplete()
    {
        try
        {
            var teleport = DB.Query("SELECT * FROM room_items WHERE id = '" + telecopy_id + "'");
            teleport.next();

            // ESTRAGGO DATI DEL NUOVO TELEPORT
            int f1rot = teleport.getInt("rot");
            int f1x = teleport.getInt("x");
            int f1y = teleport.getInt("y");
            int newfurno = teleport.getInt("id");

            int xt = 0;
            int yt = 0;

            if (teleport.getInt("base_item") == 2476)
            {
                if (f1rot == 0)
                {
                    xt = f1x;
                    yt = f1y - 1;
                }
                else if (f1rot == 2)
                {
                    xt = f1x + 1;
                    yt = f1y;
                }
                else if (f1rot == 4)
                {
                    xt = f1x;
                    yt = f1y + 1;
                }
                else if (f1rot == 6)
                {
                    xt = f1x - 1;
                    yt = f1y;
                }
            }
            else
            {
                if (f1rot == 0)
                {
                    xt = f1x + 1;
                    yt = f1y;
                    f1rot = 2;
                }
                else if (f1rot == 2)
                {
                    xt = f1x;
                    yt = f1y - 1;
                    f1rot = 4;
                }
            }

            // ICONE
            rm.sendroom(idroom, "AX" + newfurno + (char) 2 + 2);
            Thread.sleep(1000);
            rm.sendroom(idroom, "AX" + newfurno + (char) 2 + 1);

            // MOVIMENTO NELL'ENTRATA
            rm.sendroom(idroom, "@bI" + vl64.Encode(rm.getidusroom(Integer.parseInt(user[0]))) + vl64.Encode(f1x) + vl64.Encode(f1y) + "0.0" + (char) 2 + vl64.Encode(f1rot) + vl64.Encode(f1rot) + "///" + (char) 2); // ROTAZIONE
            Thread.sleep(500);
            rm.sendroom(idroom, "@bI" + vl64.Encode(rm.getidusroom(Integer.parseInt(user[0]))) + vl64.Encode(f1x) + vl64.Encode(f1y) + "0.0" + (char) 2 + vl64.Encode(f1rot) + vl64.Encode(f1rot) + "//mv " + xt + "," + yt + ",0.0//" + (char) 2); // MOVIMENTO
            Thread.sleep(500);

            // TELEPORT ELIMINAZIONE ENTRATA
            rm.sendroom(idroom, "@bI" + vl64.Encode(rm.getidusroom(Integer.parseInt(user[0]))) + vl64.Encode(xt) + vl64.Encode(yt) + "0.0" + (char) 2 + vl64.Encode(f1rot) + vl64.Encode(f1rot) + "///" + (char) 2); // ROTAZIONE
            rm.posizione(Integer.parseInt(user[0]), xt, yt, f1rot);

            // ICONE TERMINE
            rm.sendroom(idroom, "AX" + newfurno + (char) 2 + 0);

            waiteleport = true;
            telecopy_id = 0;
        }
        catch (Exception con)
        {
            con.printStackTrace();
        }
    }

    private void PacketFI() // CAMBIA STATO MOBIS A PARETE
    {
        try
        {
            var furno_id = vl64.Decode(data.substring(2));

            var datas = DB.Query("SELECT extra_data,base_item FROM room_items WHERE id = '" + furno_id + "'"); // RECUPERO DATI FURNI ATTUALE
            datas.next();

            int sprite_id = datas.getInt("base_item");
            int extra = datas.getInt("extra_data");

            var interactions = DB.Query("SELECT interaction_modes_count FROM furniture WHERE sprite_id = '" + sprite_id + "'"); // RECUPERO RELAZIONE
            interactions.next();

            int interaction = interactions.getInt("interaction_modes_count");

            int status = extra;

            if (extra == interaction)
            {
                status = 0;
            }
            else
            {
                status += 1;
            }

            DB.Update("UPDATE room_items SET extra_data = '" + status + "' WHERE id = '" + furno_id + "'"); // AGGIORNAMENTO MOBIS

            // RECUPERO DATI MOBIS
            var id = DB.Query("SELECT * FROM room_items WHERE id = '" + furno_id + "'");
            id.next();

            // SEND REPLY
            rm.sendroom(idroom, "AU" + id.getInt("id") + (char) 2 + vl64.Encode(id.getInt("base_item")) + id.getString("wall_pos") + (char) 2 + status + (char) 2);
        }
        catch (Exception con)
        {
            con.printStackTrace();
        }
    }

    private void PacketEY() // VERIFICA SE SI PUO' CREARE UN EVENTO
    {
        try
        {
            var query = DB.Query("SELECT room_id FROM utenti WHERE id = '" + user[0] + "'");
            query.next();

            int room = query.getInt("room_id");

            var roomq = DB.Query("SELECT is_closed,owner FROM rooms WHERE id = '" + room + "'");
            roomq.next();

            if (!roomq.getString("owner").equals(user[1]))
            {
                X.SendPacket("Eo" + vl64.Encode(0) + vl64.Encode(2) + (char) 1);
            }
            else if (roomq.getInt("is_closed") != 0)
            {
                X.SendPacket("Eo" + vl64.Encode(0) + vl64.Encode(3) + (char) 1);
            }
            else
            {
                X.SendPacket("Eo" + vl64.Encode(1) + vl64.Encode(0) + (char) 1);
            }
        }
        catch (Exception con)
        {
            con.printStackTrace();
        }
    }

    private void PacketEZ() // SALVATAGGIO NUOVO EVENTO
    {
        try
        {
            // DICHIARAZIONE VARIABILI
            String[] divide = data.substring(2).split("@");
            int category = vl64.Decode(divide[0]);
            String tag1 = "";
            String tag2 = "";
            String nome = divide[1].substring(1);
            String desc = divide[2].substring(1, divide[2].substring(1).length());

            if (vl64.Decode(divide[2].substring(divide[2].substring(1).length())) == 2)
            {
                tag1 = divide[3].substring(1);
                tag2 = divide[4].substring(1);
            }
            else if (vl64.Decode(divide[2].substring(divide[2].substring(1).length())) == 1)
            {
                tag1 = divide[3].substring(1);
            }

            // DATA ATTUALE
            Calendar cal = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("H:mm");
            String time = sdf.format(cal.getTime());

            // CREAZIONE TAG
            String tags = "";
            String tagsc = "";

            if (vl64.Decode(divide[2].substring(divide[2].substring(1).length())) == 1)
            {
                tags += tag1;
                tagsc += tag1 + (char) 2;
            }

            if (vl64.Decode(divide[2].substring(divide[2].substring(1).length())) == 2)
            {
                tags += tag1 + "," + tag2;
                tagsc += tag1 + (char) 2 + tag2 + (char) 2;
            }

            // SALVATAGGIO DATI
            DB.Update("INSERT INTO rooms_events (title,description,tag,room_id,category_id,start_time) VALUES ('" + nome.replace("\\", "\\\\").replace("'", "''") + "', '" + desc.replace("\\", "\\\\").replace("'", "''") + "', '" + tags.replace("\\", "\\\\").replace("'", "''") + "', '" + idroom + "', '" + category + "', '" + time + "')");

            // QUERY
            var event_id = DB.Query("SELECT id FROM rooms_events WHERE room_id = '" + idroom + "'");
            event_id.next();

            // SEND REPLLY
            X.SendPacket("Er" + event_id.getInt("id") + (char) 2 + user[1] + (char) 2 + idroom + (char) 2 + vl64.Encode(category) + nome + (char) 2 + desc + (char) 2 + time + (char) 2 + (tagsc.isEmpty() ? vl64.Encode(0) : "J" + tagsc) + (char) 1);

        }
        catch (Exception con)
        {
            con.printStackTrace();
        }
    }

    private void PacketESl() // MODIFICA DEL VECCHIO EVENTO
    {
        try
        {
            // DICHIARAZIONE VARIABILI
            String[] divide = data.substring(2).split("@");
            int category = vl64.Decode(divide[0]);
            String tag1 = "";
            String tag2 = "";
            String nome = divide[1].substring(1);
            String desc = divide[2].substring(1, divide[2].substring(1).length());

            if (vl64.Decode(divide[2].substring(divide[2].substring(1).length())) == 2)
            {
                tag1 = divide[3].substring(1);
                tag2 = divide[4].substring(1);
            }
            else if (vl64.Decode(divide[2].substring(divide[2].substring(1).length())) == 1)
            {
                tag1 = divide[3].substring(1);
            }

            // CREAZIONE TAG
            String tags = "";
            String tagsc = "";

            if (vl64.Decode(divide[2].substring(divide[2].substring(1).length())) == 1)
            {
                tags += tag1;
                tagsc += tag1 + (char) 2;
            }

            if (vl64.Decode(divide[2].substring(divide[2].substring(1).length())) == 2)
            {
                tags += tag1 + "," + tag2;
                tagsc += tag1 + (char) 2 + tag2 + (char) 2;
            }

            // SALVATAGGIO DATI
            DB.Update("UPDATE rooms_events SET category_id = '" + category + "', title = '" + nome.replace("\\", "\\\\").replace("'", "''") + "', description = '" + desc.replace("\\", "\\\\").replace("'", "''") + "', tag = '" + tags.replace("\\", "\\\\").replace("'", "''") + "' WHERE room_id = '" + idroom + "'");

            // QUERY
            var event_id = DB.Query("SELECT id,start_time FROM rooms_events WHERE room_id = '" + idroom + "'");
            event_id.next();

            // SEND REPLY
            X.SendPacket("Er" + event_id.getInt("id") + (char) 2 + user[1] + (char) 2 + idroom + (char) 2 + vl64.Encode(category) + nome + (char) 2 + desc + (char) 2 + event_id.getString("start_time") + (char) 2 + (tagsc.isEmpty() ? vl64.Encode(0) : "J" + tagsc) + (char) 1);
        }
        catch (Exception con)
        {
            con.printStackTrace();
        }
    }

    private void PacketEPq() // CANCELLAZIONE EVENTO
    {
        try
        {
            DB.Update("DELETE FROM rooms_events WHERE room_id = '" + idroom + "'"); // DELETE

            X.SendPacket("Er" + "-1"); // SEND REPLLY
        }
        catch (Exception con)
        {
            con.printStackTrace();
        }
    }

    private void PacketHl() // CAMBIA LOOK
    {
        // DICHIARAZIONE VARIABILI
        String figure = data.substring(data.length() - base64.Decode(data.substring(5, 7)));
        String sex = data.substring(4, 5).toLowerCase();

        // SEND REPLLY
        rm.sendroom(idroom, "DJ" + vl64.Encode(rm.getidusroom(Integer.parseInt(user[0]))) + figure + (char) 2 + sex + (char) 2 + (char) 2);
        X.SendPacket("DJ" + vl64.Encode(-1) + figure + (char) 2 + sex + (char) 2 + (char) 2);

        // AGGIORNA VALORI
        user[2] = figure;
        user[4] = sex;

        DB.Update("UPDATE utenti SET figure = '" + figure.replace("\\", "\\\\").replace("'", "''") + "', sex = '" + sex.replace("\\", "\\\\").replace("'", "''") + "' WHERE id = '" + user[0] + "'"); // UPDATE
    }

    private void PacketAS()
    {
        rm.sendroom(idroom, "Ga" + vl64.Encode(rm.getidusroom(Integer.parseInt(user[0]))));
    }

    private void PacketDP()
    {
        rm.sendroom(idroom, "Ei" + vl64.Encode(rm.getidusroom(Integer.parseInt(user[0]))) + "I");
    }

    private void PacketDO()
    {
        rm.sendroom(idroom, "Ei" + vl64.Encode(rm.getidusroom(Integer.parseInt(user[0]))) + "H");
    }

    private void PacketHt()
    {
        // MESSAGGIO
        var messaggio = data.substring(4);

        if (messaggio.substring(0, 1).equals(":") && Integer.parseInt(user[3]) >= 6) // COMANDO
        {
            CM(messaggio.substring(1));
        }
        else
        {
            rm.sendroom(idroom, "@X" + vl64.Encode(rm.getidusroom(Integer.parseInt(user[0]))) + messaggio + (char) 2 + vl64.Encode(0)); // SEND REPLY
            DB.Update("INSERT INTO chatlogs (user_id,room_id,full_date,timestamp,message) VALUES ('" + user[0] + "','" + idroom + "','" + Utility.Date() + "','" + System.currentTimeMillis() + "','" + messaggio.replace("\\", "\\\\").replace("'", "''") + "')");
        }
    }

    public void PacketHw()
    {
        // MESSAGGIO
        var messaggio = data.substring(4);

        // SEND REPLY
        rm.sendroom(idroom, "@Z" + vl64.Encode(rm.getidusroom(Integer.parseInt(user[0]))) + messaggio + (char) 2 + vl64.Encode(0));

        // UPDATE
        DB.Update("INSERT INTO chatlogs (user_id,room_id,full_date,timestamp,message) VALUES ('" + user[0] + "','" + idroom + "','" + Utility.Date() + "','" + System.currentTimeMillis() + "','" + messaggio.replace("\\", "\\\\").replace("'", "''") + "')");
    }
}
