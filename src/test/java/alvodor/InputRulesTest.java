/*
 * Tests KeyboardDef's mapping of virtual keys to USB usage codes, which depends on the locale of
 * the key event's source. Also tests SimpleDocument's length limit and upper-casing. Neither test
 * needs a device or a window.
 */
package alvodor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Canvas;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.im.InputContext;
import java.util.Locale;

import org.junit.jupiter.api.Test;

class InputRulesTest {

    /** A key event from a component whose input method is set to the locale. */
    static KeyEvent key(Locale locale, int modifiers, int keyCode) {
        // An anonymous Canvas whose input context reports the given locale lets a test choose the
        // layout per event without touching the system's input method.
        Canvas source = new Canvas() {
            public InputContext getInputContext() {
                return new InputContext() {
                    public Locale getLocale() {
                        return locale;
                    }
                };
            }
        };
        return new KeyEvent(source, KeyEvent.KEY_PRESSED, 0, modifiers, keyCode, KeyEvent.CHAR_UNDEFINED,
                KeyEvent.KEY_LOCATION_STANDARD);
    }

    @Test
    void localeTableComesBeforeTheEnglishOneWhichStaysTheFallback() {
        KeyboardDef layout = new KeyboardDef();
        Locale german = new Locale("de", "DE");
        // 0x1c is the USB usage of Y, since a German keyboard swaps Y and Z. The same key under
        // the US locale gives 0x1d, the usage of Z.
        assertEquals(0x1c, layout.VK2USB(key(german, 0, KeyEvent.VK_Z)));
        assertEquals(0x1d, layout.VK2USB(key(Locale.US, 0, KeyEvent.VK_Z)));
        // A, which German does not move, still resolves to 0x04 under the German locale.
        assertEquals(0x04, layout.VK2USB(key(german, 0, KeyEvent.VK_A)));
    }

    @Test
    void japaneseEisuKanaWithShiftIsHiraganaKatakana() {
        KeyboardDef layout = new KeyboardDef();
        Locale japanese = new Locale("ja", "JP");
        assertEquals(57, layout.VK2USB(key(japanese, 0, 0xF2)));
        // The same key code gives 57 alone and 136 with Shift, so the modifiers take part in the
        // lookup.
        assertEquals(136, layout.VK2USB(key(japanese, InputEvent.SHIFT_DOWN_MASK, 0xF2)));
    }

    @Test
    void simpleDocumentDropsTooLongAnInsertWholeAndUpperCases() throws Exception {
        // The document holds at most 8 characters and upper-cases what it accepts.
        SimpleDocument doc = new SimpleDocument(8, true);
        doc.insertString(0, "abcdef", null);
        // Six characters plus three would make 9, so the whole insert is dropped rather than cut
        // down.
        doc.insertString(6, "xyz", null);
        assertEquals("ABCDEF", doc.getText(0, doc.getLength()));
        // Six plus two makes exactly 8, which is accepted and upper-cased.
        doc.insertString(6, "xy", null);
        assertEquals("ABCDEFXY", doc.getText(0, doc.getLength()));
    }
}
