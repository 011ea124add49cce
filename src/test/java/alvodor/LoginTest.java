package alvodor;

import static alvodor.Harness.field;
import static alvodor.Harness.find;
import static alvodor.Harness.messages;
import static alvodor.Harness.onEdt;
import static alvodor.Harness.window;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** Connecting to the device and logging in, and the ways a login ends. */
class LoginTest {

    @Test
    void serverDialogConnectsAndSavesTheServerOrSaysItCannot() throws Exception {
        // A server socket bound to port 0 gets a free port and is closed at once, leaving a port
        // with nothing listening.
        int closed;
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        try (Harness device = new Harness()) {
            // Saved settings prefill the dialog, which the two assertions below confirm.
            ClientFrame.m_opt.saveServer("localhost");
            ClientFrame.m_opt.savePort("" + closed);
            CServerDlg dialog = new CServerDlg(null, new CRfbClient());
            // Shown via invokeLater so the test thread is not held while the dialog is up;
            // window() then waits for it.
            SwingUtilities.invokeLater(() -> dialog.setVisible(true));
            window(CServerDlg.class);
            JTextField port = field(dialog, "m_txtPort");
            assertEquals("localhost", ((JTextField) field(dialog, "m_txtServer")).getText());
            assertEquals("" + closed, port.getText());
            JButton connect = field(dialog, "m_btnConnect");
            // The failed connect shows exactly one message and leaves the dialog open.
            assertEquals(List.of("Cannot connect to server."), messages(() -> onEdt(connect::doClick)));
            assertTrue(dialog.isShowing());
            // With the device's real port the same button connects, closes the dialog without
            // cancel and saves the port.
            onEdt(() -> port.setText("" + device.device.getPort()));
            onEdt(connect::doClick);
            assertFalse(dialog.isShowing());
            assertFalse(dialog.m_bCancel);
            assertEquals("" + device.device.getPort(), ClientFrame.m_opt.loadPort());
        }
    }

    @Test
    void wrongPasswordIsToldAndAskedAgain() throws Exception {
        try (Harness device = new Harness()) {
            CRfbClient rfb = device.connect();
            boolean[] result = new boolean[1];
            // login() runs on its own thread because it waits on the message box, which this
            // thread answers.
            Thread login = new Thread(() -> result[0] = rfb.login(Harness.USER, "wrong"));
            login.start();
            JDialog box = window(JDialog.class);
            assertEquals("Invalid Username or Password. Please try again.", find(box, JOptionPane.class).getMessage());
            // the user gives the right password for the next try
            rfb.m_sPass = Harness.PASS;
            // The password is changed before the box is dismissed, so the retry that follows sends
            // the right one.
            box.setVisible(false);
            login.join();
            assertTrue(result[0]);
            // The device gives this first session the id 1.
            assertEquals(1, rfb.m_nUID);
            // Ends the session so that closing the harness finds no open login.
            rfb.writeExit();
        }
    }

    @Test
    void rememberedPasswordFillsTheLoginDialogNextTime() throws Exception {
        // A dialog accepted with the save box ticked stores the user and password, and a fresh
        // dialog reads them back.
        CLoginDlg dialog = new CLoginDlg(null);
        onEdt(() -> {
            ((JTextField) field(dialog, "m_txtUser")).setText("operator");
            ((JPasswordField) field(dialog, "m_txtPass")).setText("pw1");
            ((JCheckBox) field(dialog, "m_chkSavePass")).setSelected(true);
            ((JButton) field(dialog, "m_btnOK")).doClick();
        });
        CLoginDlg next = new CLoginDlg(null);
        assertEquals("operator", ((JTextField) field(next, "m_txtUser")).getText());
        assertEquals("pw1", new String(((JPasswordField) field(next, "m_txtPass")).getPassword()));
    }

    @Test
    void threeWrongPasswordsEndTheLogin() throws Exception {
        try (Harness device = new Harness()) {
            CRfbClient rfb = device.connect();
            // Only two retry messages appear; the third failure returns false with no further box.
            List<String> texts = messages(() -> assertFalse(rfb.login(Harness.USER, "wrong")));
            String wrong = "Invalid Username or Password. Please try again.";
            assertEquals(List.of(wrong, wrong), texts);
        }
    }

    @Test
    void blockedDeviceEndsTheLogin() throws Exception {
        // The --blocked option makes the device refuse every login.
        try (Harness device = new Harness("--blocked")) {
            CRfbClient rfb = device.connect();
            assertEquals(List.of("This computer is currently blocked by the system."),
                    messages(() -> assertFalse(rfb.login())));
        }
    }

    @Test
    void userWithoutTheJavaClientRightIsDenied() throws Exception {
        // This rights word lacks the Java client right.
        try (Harness device = new Harness("--flags", "0x7F")) {
            CRfbClient rfb = device.connect();
            // The no-argument login() is called with the credentials already in place, so no login
            // dialog comes into it.
            rfb.m_sUser = Harness.USER;
            rfb.m_sPass = Harness.PASS;
            assertEquals(List.of("Access is denied. You might not have permission to use this system."),
                    messages(() -> assertFalse(rfb.login())));
        }
    }

    @Test
    void secondUserOfASingleUserDeviceIsRefused() throws Exception {
        try (Harness device = new Harness("--single")) {
            // The first session occupies the single-user device before the second login.
            device.session();
            CRfbClient rfb = device.connect();
            assertEquals(List.of("Multiuser operation is disabled."),
                    messages(() -> assertFalse(rfb.login(Harness.USER, Harness.PASS))));
        }
    }

    @Test
    void userWithoutTheKeyboardMouseRightSeesViewOnly() throws Exception {
        try (Harness device = new Harness("--flags", "0xFD")) {
            ClientFrame frame = device.session();
            // The status text shows the harness picture's 160x128 size and the view-only mark.
            assertEquals("160x128@60 (View Only)", field(frame.m_rfb.m_Tool, "m_sText"));
        }
    }
}
