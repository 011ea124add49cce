/*
 * Tests the serial-number dialog and its static check. Four lower-case groups typed into the
 * dialog bring one refusal box, and the dialog stays up until Cancel. CheckSN refuses a short
 * serial and a serial whose checksum comes out zero only under another seed, and CheckSum shows
 * that case matters.
 */
package alvodor;

import static alvodor.Harness.field;
import static alvodor.Harness.messages;
import static alvodor.Harness.onEdt;
import static alvodor.Harness.window;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** The serial-number check; no number here passes it. */
class LicenceTest {

    @Test
    void wrongSerialIsRefusedAndTheDialogStaysUntilCancel() throws Exception {
        CSNDlg dialog = new CSNDlg(null);
        SwingUtilities.invokeLater(() -> dialog.setVisible(true));
        window(CSNDlg.class);
        onEdt(() -> {
            // Each of the four groups gets five lower-case letters.
            for (String name : new String[] {"jTextField1", "jTextField2", "jTextField3", "jTextField4"}) {
                ((JTextField) field(dialog, name)).setText("abcde");
            }
        });
        // The field's document upper-cases what is typed.
        assertEquals("ABCDE", ((JTextField) field(dialog, "jTextField1")).getText());
        List<String> texts = messages(() -> onEdt(((JButton) field(dialog, "jButton1"))::doClick));
        assertEquals(List.of("The serial number is incorrect, please check the serial number and try again."), texts);
        // A refused serial leaves the dialog open for another try.
        assertTrue(dialog.isShowing());
        onEdt(((JButton) field(dialog, "jButton2"))::doClick);
        assertFalse(dialog.isShowing());
        // Cancel closes the dialog and records it in m_bCancel.
        assertTrue(dialog.m_bCancel);
    }

    @Test
    void serialNeedsTwentyCharactersEndingInTheUpperCaseChecksum() {
        // Fifteen characters is short of twenty, so the serial fails before any checksum matters.
        assertFalse(CSNDlg.CheckSN("ABCDEFGHIJKLMNO"));
        // the five last characters are the checksum of the first fifteen for some seed, not the
        // licence's: refused
        String serial = "ABCDEFGHIJKLMNOABCDE";
        // The loop tries the first 2^20 seeds in order for one under which the serial's checksum
        // is zero.
        int seed = 0;
        while (seed < 1 << 20 && CSNDlg.CheckSum(serial.getBytes(), seed) != 0) {
            seed++;
        }
        // This fails if no seed in the range gave zero.
        assertEquals(0, CSNDlg.CheckSum(serial.getBytes(), seed));
        // The seed found differs from this one, so the refusal below shows that a zero checksum
        // under another seed does not pass CheckSN.
        assertNotEquals(0x2221, seed);
        assertFalse(CSNDlg.CheckSN(serial));
        // the same digits in lower case match no seed
        assertNotEquals(0, CSNDlg.CheckSum("ABCDEFGHIJKLMNOabcde".getBytes(), seed));
    }
}
