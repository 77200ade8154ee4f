/*
 * Tests four translation checkers, each judging a token, its default text and its translation, and
 * returning true when the translation passes or the rule does not apply.
 */
package org.pelvalia.tool.translation.checks;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TranslationCheckerTest
{
    @Test
    public void checkersAcceptRejectAndSkipWhereTheirRuleDoesNotApply()
    {
        TranslationChecker empty = new EmptyChecker();
        assertTrue(empty.accept("OK", "OK", "Gut"));
        assertFalse(empty.accept("OK", "OK", ""));

        TranslationChecker mnemonic = new MnemonicChecker();
        assertTrue(mnemonic.accept("FILE", "{File", "{Datei"));
        assertFalse(mnemonic.accept("FILE", "{File", "Datei"));
        // There is no "{" in the default, so the mnemonic rule does not apply.
        assertTrue(mnemonic.accept("FILE", "File", "Datei"));

        TranslationChecker accelerator = new AcceleratorChecker();
        assertTrue(accelerator.accept("OPEN_ACC", "CTRL-O", "CTRL-O"));
        assertFalse(accelerator.accept("OPEN_ACC", "CTRL-O", "STRG-O"));
        // The token OPEN is not checked as an accelerator, unlike OPEN_ACC.
        assertTrue(accelerator.accept("OPEN", "CTRL-O", "STRG-O"));

        TranslationChecker html = new HtmlChecker();
        // <html> matches regardless of case.
        assertTrue(html.accept("HELP", "<HTML>Help", "<html>Hilfe"));
        assertFalse(html.accept("HELP", "<html>Help", "Hilfe"));
        // <html> is not at the start of the default, so no match is required.
        assertTrue(html.accept("HELP", "Help <html>", "Hilfe"));
    }
}
