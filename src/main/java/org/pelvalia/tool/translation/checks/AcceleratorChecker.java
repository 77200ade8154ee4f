/*
 * Rejects accelerator translations, for keys ending in _ACC, that fit none of the listed key
 * forms; other keys always pass.
 */
package org.pelvalia.tool.translation.checks;

public class AcceleratorChecker implements TranslationChecker {
	
	public boolean accept(String key, String source, String translation) {
		if( !key.endsWith("_ACC"))
			return true;
		// Matching is case-sensitive and must cover the whole string, so F12 passes while a bare F
		// fails.
		return translation.startsWith("SHIFT-") || translation.startsWith("CTRL-")
		|| translation.startsWith("ALT-") || translation.matches("F[0-9]+") || translation.equals("ENTER")
		|| translation.equals("DELETE");
	}
	public String getHint() { return "Invalid accelerator"; }
}
