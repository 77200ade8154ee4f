/*
 * Accepts or rejects a translation given its key and source, with a hint text for failures.
 */
package org.pelvalia.tool.translation.checks;

public interface TranslationChecker {

	public abstract boolean accept(String key, String source, String translation);

	public abstract String getHint();

}
