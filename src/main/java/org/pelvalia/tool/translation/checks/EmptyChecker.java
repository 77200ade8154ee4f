/*
 * Flags translations that are null or empty; a whitespace-only string still passes.
 */
package org.pelvalia.tool.translation.checks;

public class EmptyChecker implements TranslationChecker {
	
	public boolean accept(String key, String source, String translation) {
		return translation != null && translation.length() > 0;
	}
	public String getHint() { return "Missing translation"; }
}
