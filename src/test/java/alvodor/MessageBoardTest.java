package alvodor;

import static alvodor.Harness.field;
import static alvodor.Harness.messages;
import static alvodor.Harness.onEdt;
import static alvodor.Harness.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JTextArea;
import javax.swing.text.PlainDocument;

import org.junit.jupiter.api.Test;

class MessageBoardTest {

    /**
     * Linear search of the model for the entry with this id; -1 when absent.
     */
    static int indexOf(DefaultListModel<?> users, int id) {
        for (int i = 0; i < users.size(); i++) {
            if (((CUserInfo) users.get(i)).m_nID == id) {
                return i;
            }
        }
        return -1;
    }

    @Test
    void messageToASelectedUserArrivesAndOccupyingShowsTheLockText() throws Exception {
        try (Harness device = new Harness()) {
            ClientFrame sender = device.session();
            ClientFrame receiver = device.session();
            int to = receiver.m_rfb.m_nUID;
            // Waits until the receiver shows up in the sender's list past the first entry, so the
            // selection below has a real target.
            waitFor(() -> indexOf(sender.m_Users, to) > 0);
            onEdt(((JButton) field(sender, "m_btnChat"))::doClick);
            // The board exists only after the chat button has been clicked.
            CChatFrame board = sender.m_chat;
            onEdt(() -> {
                ((JList<?>) field(board, "m_lstUser")).setSelectedIndex(indexOf(sender.m_Users, to));
                ((JTextArea) field(board, "m_txtSend")).setText("hello");
                ((JButton) field(board, "m_btnSend")).doClick();
            });
            // The device logs each message as its code, the target ids in brackets and the text.
            device.expect("message 0 to [" + to + "]: hello");
            waitFor(() -> receiver.m_rfb.m_Msg.getLength() > 0);
            // The received text is stored as the sender's name, a line break, the indented text
            // and another line break.
            assertEquals("admin:\r\n  hello\r\n", receiver.m_rfb.m_Msg.getText(0, receiver.m_rfb.m_Msg.getLength()));
            // the receiver's board is closed: the message scrolls across its toolbar
            waitFor(() -> "admin:  hello".equals(field(receiver.m_rfb.m_Tool, "m_sText2")));
            // plain Enter in the send box sends too
            JTextArea text = field(board, "m_txtSend");
            // Plain Enter with no modifiers is dispatched to the send box, and it sends like the
            // button.
            onEdt(() -> {
                text.setText("bye");
                text.dispatchEvent(new KeyEvent(text, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
            });
            device.expect("message 0 to [" + to + "]: bye");

            // The lock shows the lock view on the receiver with the locking user's text, and marks
            // the sender as holder.
            onEdt(((JButton) field(board, "m_btnKVMLock"))::doClick);
            waitFor(() -> receiver.m_Video.m_nViewMode == CVideoPane.VIEW_MODE_KVMLOCK);
            assertEquals("admin occupied keyboard, video and mouse", receiver.m_rfb.m_sLockUser);
            waitFor(() -> sender.m_rfb.m_bKVMLock);
        }
    }

    @Test
    void emptyOrTooLongTextAndNoSelectedUserAreRefused() throws Exception {
        // A board built on empty models and an unconnected client needs no device.
        CChatFrame board = new CChatFrame(new DefaultListModel<>(), new PlainDocument(), new CRfbClient());
        JTextArea text = field(board, "m_txtSend");
        JButton send = field(board, "m_btnSend");
        // The first click has empty text and the second 513 characters, so both fail the length
        // check. The third has 512, which passes, but no user is selected.
        List<String> texts = messages(() -> {
            onEdt(send::doClick);
            onEdt(() -> text.setText("x".repeat(513)));
            onEdt(send::doClick);
            onEdt(() -> text.setText("x".repeat(512)));
            onEdt(send::doClick);
        });
        String length = "Please input message with length from 1 to 512 characters.";
        assertEquals(List.of(length, length, "Please select user"), texts);
    }

    /**
     * Only the own entry (id 2) and the other user's entry set the results. Own flags 5 give 3 and
     * turn chat off, and own flags 2 give 2. With own flags still 2 and the other user's flags 4,
     * the result is 1. An id missing from the list turns chat off.
     */
    @Test
    void occupiedAndChatStatesComeFromTheUserList() {
        CRfbClient rfb = new CRfbClient();
        rfb.m_nUID = 2;
        rfb.m_Users = new DefaultListModel<>();
        rfb.m_Users.addElement(new CUserInfo(1, "other", 0));
        rfb.m_Users.addElement(new CUserInfo(2, "me", 0));
        assertEquals(0, rfb.isKVMOccupied());
        assertTrue(rfb.isChatEnable());
        rfb.m_Users.set(1, new CUserInfo(2, "me", 4 | 1));
        assertEquals(3, rfb.isKVMOccupied());
        assertFalse(rfb.isChatEnable());
        rfb.m_Users.set(1, new CUserInfo(2, "me", 2));
        assertEquals(2, rfb.isKVMOccupied());
        rfb.m_Users.set(0, new CUserInfo(1, "other", 4));
        assertEquals(1, rfb.isKVMOccupied());
        rfb.m_nUID = 3;
        assertFalse(rfb.isChatEnable());
    }
}
