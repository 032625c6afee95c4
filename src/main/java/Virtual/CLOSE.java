/*
 * A timer task that ends the whole JVM with status 0 when run.
 */
package Virtual;

import java.util.TimerTask;

class CLOSE extends TimerTask {
	@Override
	public void run() {
		System.exit(0);
	}
}
