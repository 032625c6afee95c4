/*
 * Moves one user across a room on its own thread, one tile per half second toward the target. At
 * each step it sends the room a movement packet and stores the new position, then sends a final
 * packet with the resting position.
 */
package Manager;

import Encoding.vl64;

public class Pathfinding implements Runnable {
	
	public Room rm;
	int idroom;
	int iduser;
	int x;
	int y;
	int xold;
	int yold;
	int cx;
	int cy;
	int rotation;
	
	public Pathfinding(int x, int y, Room rm, int idroom, int iduser) {
		this.x = x;
		this.y = y;
		this.rm = rm;
		this.idroom = idroom;
		this.iduser = iduser;
		rm.getposizione(iduser);
		this.xold = rm.getx();
		this.yold = rm.gety();
		this.cx = xold;
		this.cy = yold;
	}
	
	public void path(int x, int y) {
		// Both axes step at once while they differ, so from (2,2) to (4,3) the first step goes to
		// (3,3) with rotation 3 and the second to (4,3) with rotation 2.
		while (cx != x || cy != y) {
			if (cy < y) {cy++;}
			if (cx < x) {cx++;}
			if (cy > y) {cy--;}
			if (cx > x) {cx--;}
			
			if (xold > cx && yold > cy) {
				rotation = 7;
			} else if (xold < cx && yold < cy) {
				rotation = 3;
			} else if (xold > cx && yold < cy) {
				rotation = 5;
			} else if (xold < cx && yold > cy) {
				rotation = 1;
			} else if (xold > cx) {
				rotation = 6;
			} else if (xold < cx) {
				rotation = 2;
			} else if (yold < cy) {
				rotation = 4;
			} else if (yold > cy) {
				rotation = 0;
			}
			
			rm.sendroom(idroom, "@bI" + vl64.Encode(rm.getidusroom(iduser)) + vl64.Encode(xold) + vl64.Encode(yold) + "0.0" + (char)2 + 
					vl64.Encode(rotation) + vl64.Encode(rotation) + "//mv " + cx + "," + cy + ",0.0" + "//" + (char)2);
			rm.posizione(iduser, cx, cy, rotation);
			
			try{Thread.sleep(500);} catch(Exception con){con.printStackTrace();}
			
			xold = cx;
			yold = cy;
		}
		
		// If the user already stands on the target, the loop is skipped and rotation keeps its
		// default of 0.
		rm.sendroom(idroom, "@bI" + vl64.Encode(rm.getidusroom(iduser)) + vl64.Encode(x) + vl64.Encode(y) + "0.0" + (char)2 + 
				vl64.Encode(rotation) + vl64.Encode(rotation) + "///" + (char)2);
		rm.posizione(iduser, x, y, rotation);
	}
	
	public void run() {
	      path(x, y);
	}
	
}
