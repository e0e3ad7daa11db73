// Stand-in for an outside, obfuscated hook that AndroidPlugin calls before Unity starts. Its
// original can't be had; this does nothing.
package unnamed;

import android.app.Activity;

public class u5104 {

	public static void 三(Activity activity) {
	}
}
