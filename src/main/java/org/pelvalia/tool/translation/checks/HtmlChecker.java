/*
 * Requires a translation to start with <html>, in any case, whenever its source does; other
 * sources pass.
 */
package org.pelvalia.tool.translation.checks;

public class HtmlChecker implements TranslationChecker {
	
	public boolean accept(String key, String source, String translation) {
		if( !source.toLowerCase().startsWith("<html>"))
			return true;
		return translation.toLowerCase().startsWith("<html>");
	}
	public String getHint() { return "Missing HTML"; }
}
