/*
 * Returns the library version name, built by joining three fixed parts with dots.
 */
package epic.mychart.android.library.utilities;

public final class AppVersion {

	public static String getVersionName() {
		return "10.5" + "." + "3";
	}
}
