/*
 * Requires the translation to contain a '{' when the source does; the brace's position and count
 * are not compared.
 */
package org.pelvalia.tool.translation.checks;

public class MnemonicChecker implements TranslationChecker {
	
	public boolean accept(String key, String source, String translation) {
		boolean hasMnemonic = source.indexOf('{') >= 0;
		if( !hasMnemonic)
			return true;
		return translation.indexOf('{') >= 0;
	}
	public String getHint() { return "Missing mnemonic"; }
}
