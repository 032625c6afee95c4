/*
 * ByteToString maps each byte to a char 0–255; StringToByte uses the platform default charset.
 */
package Virtual;

public class VirtualUser {
	public VirtualUser() {
	}
public static String ByteToString(byte[] dati) {
	String result = "";
	for(int i = 0; i < (dati.length);i++) {
		result += (char)(dati[i] & 0xFF);
	}
	return result;
}
public static byte[] StringToByte(String dati) {
	return dati.getBytes();
}
}
