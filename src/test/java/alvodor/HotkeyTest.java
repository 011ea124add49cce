package alvodor;

import static alvodor.Harness.field;
import static alvodor.Harness.find;
import static alvodor.Harness.messages;
import static alvodor.Harness.onEdt;
import static alvodor.Harness.window;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class HotkeyTest {

    /**
     * Selects the row, starts capture, then calls the field's first key listener directly with a
     * synthetic press, so keyboard focus plays no part. All steps run together on the event
     * thread.
     */
    static void capture(CHotkeyDlg dialog, int row, int modifiers, int keyCode) throws Exception {
        JTextField keys = field(dialog, "jTextField1");
        onEdt(() -> {
            find(dialog, JTable.class).setRowSelectionInterval(row, row);
            ((JButton) field(dialog, "btnStart")).doClick();
            keys.getKeyListeners()[0].keyPressed(new KeyEvent(keys, KeyEvent.KEY_PRESSED, 0, modifiers, keyCode,
                    KeyEvent.CHAR_UNDEFINED));
        });
    }

    @Test
    void setupChangesAKeySavesItAndRefusesADuplicate() throws Exception {
        try (Harness device = new Harness()) {
            ClientFrame frame = device.session();
            // The click is queued rather than awaited, and window() then polls until the dialog is
            // showing.
            SwingUtilities.invokeLater(((JButton) field(frame, "m_btnKB"))::doClick);
            CHotkeyDlg dialog = window(CHotkeyDlg.class);
            // Row 0 starts at its default, Alt+F, so the capture below is a real change.
            assertEquals("Alt+F", find(dialog, JTable.class).getValueAt(0, 1));
            capture(dialog, 0, InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_K);
            assertEquals("Ctrl+K", ((JTextField) field(dialog, "txtKey")).getText());
            JButton set = field(dialog, "btnSet");
            onEdt(set::doClick);
            // Row 1 is given the combination just set on row 0, so the next Set meets a duplicate.
            capture(dialog, 1, InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_K);
            assertEquals(List.of("Duplicate Hotkey, Please try again."), messages(() -> onEdt(set::doClick)));
            onEdt(((JButton) field(dialog, "btnClose"))::doClick);
            Preferences prefs = ClientFrame.m_opt.m_pref;
            // The saved value is polled because it may be written after the close returns. The
            // expected number is the key code combined with a bit this test expects for Ctrl.
            Harness.waitFor(() -> prefs.getInt("full", 0) == (KeyEvent.VK_K | 0x2000000));
            assertEquals(KeyEvent.VK_V | 0x4000000, prefs.getInt("video", 0));
            // Removing the saved key and reloading puts the shared global hotkeys back to their
            // defaults for later tests.
            prefs.remove("full");
            CHotkey.g_hotkey.loadHotkey(prefs);
        }
    }

    @Test
    void checkHotkeyMatchesModifiersExactlyButTheAltSubstituteAlone() throws Exception {
        CHotkey hotkey = new CHotkey();
        // An emptied node has no saved keys, so loadHotkey falls back to the defaults.
        Preferences defaults = Preferences.userRoot().node("alvodor-hotkey-test");
        defaults.clear();
        hotkey.loadHotkey(defaults);
        assertEquals(0, hotkey.CheckHotkey(InputEvent.ALT_DOWN_MASK, KeyEvent.VK_F));
        assertEquals(6, hotkey.CheckHotkey(InputEvent.ALT_DOWN_MASK, KeyEvent.VK_E));
        // Adding Shift to Alt+F gives -1, so extra modifiers break a match.
        assertEquals(-1, hotkey.CheckHotkey(InputEvent.ALT_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK, KeyEvent.VK_F));
        assertEquals(-1, hotkey.CheckHotkey(0, KeyEvent.VK_F));
        // F12 gives 5 both alone and with Ctrl.
        assertEquals(5, hotkey.CheckHotkey(0, KeyEvent.VK_F12));
        assertEquals(5, hotkey.CheckHotkey(InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_F12));
        assertEquals(-1, hotkey.CheckHotkey(InputEvent.ALT_DOWN_MASK, KeyEvent.VK_S));
    }
}
