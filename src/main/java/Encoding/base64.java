/*
 * Converts integers to and from strings whose characters each carry six bits plus 64.
 */
package Encoding;

public class base64 {
	
	public static String Encode(int i) {
        try {
            String s = "";
            for (int x = 1; x <= 2; x++) {
                // Emits exactly two characters, high six bits first, so only the low 12 bits
                // survive; 65 gives 64+1 twice, which is "AA".
                s = s + (char) (64 + (i >> 6 * (2 - x) & 0x3f));
            }
            return s;
        } catch (Exception e) {
            System.out.println(e.toString());
            return "";
        }
    }

    public static int Decode(String s) {
        try {
            char[] val = s.toCharArray();
            int intTot = 0;
            int y = 0;
            // Walks right to left and weights each digit by a power of 64, so "AA" gives 1*64 + 1
            // = 65.
            for (int x = val.length - 1; x >= 0; x--) {
                int intTmp = (byte) (val[x] - 64);
                if (y > 0) {
                	intTmp *= (int) Math.pow(64, y);
                }
                intTot += intTmp;
                y++;
            }
            return intTot;
        } catch (Exception e) {
            System.out.println(e.toString());
            return 0;
        }
    }

}
