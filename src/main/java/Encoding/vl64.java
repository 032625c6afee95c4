package Encoding;

public class vl64 {

	/**
	 * Writes i as a variable-length signed number. The first char is 64 plus the low 2 bits of |i|,
	 * plus 4 when i is negative, plus 8 times the number of chars; each further char is 64 plus the
	 * next 6 bits of |i|, lowest first: 0 gives "H", -1 gives "M", 50 gives "RL".
	 */
	public static String Encode(int i) {
        try {
            long n = Math.abs((long) i);
            String s = "" + (char) (64 + (n & 3));
            n >>= 2;
            int chars = 1;
            while (n != 0) {
                s = s + (char) (64 + (n & 0x3f));
                n >>= 6;
                chars++;
            }
            return (char) (s.charAt(0) + (i < 0 ? 4 : 0) + 8 * chars) + s.substring(1);
        } catch (Exception e) {
            System.out.println(e.toString());
            return "";
        }
    }

    /**
     * Reverses Encode for the number at the start of s and ignores what follows: "RLxyz" gives 50.
     * An empty string gives 0.
     */
    public static int Decode(String s) {
        try {
            char[] val = s.toCharArray();
            int chars = (val[0] >> 3) & 7;
            int intTot = val[0] & 3;
            int shift = 2;
            for (int x = 1; x < chars; x++) {
                intTot |= (val[x] & 0x3f) << shift;
                shift += 6;
            }
            return (val[0] & 4) != 0 ? -intTot : intTot;
        } catch (Exception e) {
            System.out.println(e.toString());
            return 0;
        }
    }

}
