/*
 * Provides the message board window for a CRfbClient session: a user list and a read-only message
 * log bound to a model and document the caller supplies, a send box, and a toolbar of chat and
 * lock buttons. Outgoing text and toolbar requests all go through m_rfb.writeMsg, and any
 * exception from it is shown in a message dialog rather than thrown. The toolbar handlers only
 * send requests; setButtonStyle reads the client's chat, occupancy and flag state and sets icons
 * and enabled states to match. Disposing the window clears m_rfb.m_frm.m_chat.
 */
package alvodor;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.text.Document;

/**
 * Message Board
 * 
 * 
 */
public class CChatFrame extends JFrame {

	// Variables declaration
	private javax.swing.JPanel jPanel1;
	private javax.swing.JPanel jPanel2;
	private javax.swing.JScrollPane jScrollPane1;
	private javax.swing.JScrollPane jScrollPane2;
	private javax.swing.JScrollPane jScrollPane3;
	private javax.swing.JSplitPane jSplitPane1;
	private javax.swing.JToolBar jToolBar1;
	private javax.swing.JButton m_btnEnable;
	private javax.swing.JButton m_btnKMLock;
	private javax.swing.JButton m_btnKVMLock;
	private javax.swing.JButton m_btnSend;
	private javax.swing.JList m_lstUser;
	private javax.swing.JTextArea m_txtMessage;
	private javax.swing.JTextArea m_txtSend;

	/**
	 * Assigned in the constructor right after initComponents; the toolbar, send and close handlers
	 * all dereference it, so it must not be null while the frame is up.
	 */
	CRfbClient m_rfb = null;

	/**
	 * new CChatFrame object
	 * 
	 * @param model
	 *            DefaultListModel object
	 * @param doc
	 *            Document object
	 * @param rfb
	 *            Rfb client
	 */
	public CChatFrame(DefaultListModel model, Document doc, CRfbClient rfb) {
		initComponents();
		m_rfb = rfb;
		// The list and the log share the caller's model and document, so whatever the caller adds
		// to them appears here without this frame being told.
		m_lstUser.setModel(model);
		m_lstUser.setCellRenderer(new CUserListRenderer());
		m_txtMessage.setDocument(doc);

		// Ctrl+Enter inserts a line break, Enter sends the message
		KeyStroke enter = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
		KeyStroke ctrlEnter = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, KeyEvent.CTRL_DOWN_MASK);
		// Read before Enter is rebound below; once that happens, the original Enter binding could
		// no longer be looked up for Ctrl+Enter.
		Object insertBreak = m_txtSend.getInputMap().get(enter);
		m_txtSend.getActionMap().get(insertBreak);
		m_txtSend.getInputMap().put(ctrlEnter, insertBreak);
		AbstractAction sendAction = new AbstractAction() {
			public void actionPerformed(ActionEvent ae) {
				sendMsg();
			}
		};
		m_txtSend.getInputMap().put(enter, sendAction);
	}

	/**
	 * init components
	 */
	private void initComponents()// GEN-BEGIN:initComponents
	{
		jSplitPane1 = new javax.swing.JSplitPane();
		jScrollPane2 = new javax.swing.JScrollPane();
		m_lstUser = new javax.swing.JList();
		jPanel1 = new javax.swing.JPanel();
		jScrollPane1 = new javax.swing.JScrollPane();
		m_txtMessage = new javax.swing.JTextArea();
		jPanel2 = new javax.swing.JPanel();
		jScrollPane3 = new javax.swing.JScrollPane();
		m_txtSend = new javax.swing.JTextArea();
		m_btnSend = new javax.swing.JButton();
		jToolBar1 = new javax.swing.JToolBar();
		m_btnEnable = new javax.swing.JButton();
		m_btnKVMLock = new javax.swing.JButton();
		m_btnKMLock = new javax.swing.JButton();

		getContentPane().setLayout(new java.awt.BorderLayout(2, 2));

		// windowClosed is delivered only when the frame is disposed, so this close operation is
		// what makes formWindowClosed run.
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Message board");
		setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
		addWindowListener(new java.awt.event.WindowAdapter() {
			public void windowClosed(java.awt.event.WindowEvent evt) {
				formWindowClosed(evt);
			}
		});

		// The message panel on the left starts 300 pixels wide, leaving the rest of the 488-pixel
		// window to the user list on the right.
		jSplitPane1.setDividerLocation(300);
		jSplitPane1.setForeground(java.awt.Color.white);
		jSplitPane1.setOneTouchExpandable(true);
		jScrollPane2.setViewportView(m_lstUser);

		jSplitPane1.setRightComponent(jScrollPane2);

		jPanel1.setLayout(new java.awt.BorderLayout(2, 2));

		m_txtMessage.setColumns(20);
		// Users cannot type into the log; its text changes only through the shared document.
		m_txtMessage.setEditable(false);
		m_txtMessage.setRows(5);
		jScrollPane1.setViewportView(m_txtMessage);

		jPanel1.add(jScrollPane1, java.awt.BorderLayout.CENTER);

		jPanel2.setLayout(new java.awt.BorderLayout(2, 2));

		m_txtSend.setColumns(10);
		m_txtSend.setRows(3);
		m_txtSend.addKeyListener(new java.awt.event.KeyAdapter() {
			public void keyPressed(java.awt.event.KeyEvent evt) {
				m_txtSendKeyPressed(evt);
			}
		});

		jScrollPane3.setViewportView(m_txtSend);

		jPanel2.add(jScrollPane3, java.awt.BorderLayout.CENTER);

		m_btnSend.setText("Send");
		m_btnSend.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				m_btnSendActionPerformed(evt);
			}
		});

		jPanel2.add(m_btnSend, java.awt.BorderLayout.EAST);

		jPanel1.add(jPanel2, java.awt.BorderLayout.SOUTH);

		jSplitPane1.setLeftComponent(jPanel1);

		getContentPane().add(jSplitPane1, java.awt.BorderLayout.CENTER);

		jToolBar1.setFloatable(false);
		jToolBar1.setBorderPainted(false);
		m_btnEnable.setIcon(new javax.swing.ImageIcon(getClass().getResource(
				"/res/chaten.PNG")));
		m_btnEnable.setToolTipText("Enable/Disable  Chat");
		m_btnEnable.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				m_btnEnableActionPerformed(evt);
			}
		});

		jToolBar1.add(m_btnEnable);

		m_btnKVMLock.setIcon(new javax.swing.ImageIcon(getClass().getResource(
				"/res/kvmlock.PNG")));
		m_btnKVMLock.setToolTipText("Occupy Keyboard/Mouse/Video");
		m_btnKVMLock.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				m_btnKVMLockActionPerformed(evt);
			}
		});

		jToolBar1.add(m_btnKVMLock);

		m_btnKMLock.setIcon(new javax.swing.ImageIcon(getClass().getResource(
				"/res/kmlock.PNG")));
		m_btnKMLock.setToolTipText("Occupy Keyboard/Mouse");
		m_btnKMLock.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				m_btnKMLockActionPerformed(evt);
			}
		});

		jToolBar1.add(m_btnKMLock);

		getContentPane().add(jToolBar1, java.awt.BorderLayout.NORTH);

		java.awt.Dimension screenSize = java.awt.Toolkit.getDefaultToolkit()
				.getScreenSize();
		// Centers the 488x411 window; on a 1024x768 screen its corner lands at (268, 178).
		setBounds((screenSize.width - 488) / 2, (screenSize.height - 411) / 2,
				488, 411);
	}// GEN-END:initComponents

	private void formWindowClosed(java.awt.event.WindowEvent evt)// GEN-FIRST:event_formWindowClosed
	{
		// Drops the reference that m_rfb.m_frm keeps to this frame once it has been disposed;
		// m_rfb.m_frm must be non-null here.
		m_rfb.m_frm.m_chat = null;
	}// GEN-LAST:event_formWindowClosed

	private void m_btnKMLockActionPerformed(java.awt.event.ActionEvent evt)// GEN-FIRST:event_m_btnKMLockActionPerformed
	{
		try {
			// Each toolbar request carries the same one-byte payload of 0xFF with a count of 1 and
			// empty text; only the message type differs.
			byte[] data = new byte[1];
			data[0] = (byte) 0xFF;
			// The lock state only picks which request is sent (lock or unlock). This handler does not
			// change m_bKMLock.
			if (!m_rfb.m_bKMLock) {
				m_rfb.writeMsg(CRfbClient.rfbMsgKMLock, data, 1, "");
			} else {
				m_rfb.writeMsg(CRfbClient.rfbMsgKMUnlock, data, 1, "");
			}
		} catch (Exception e) {
			JOptionPane.showMessageDialog(this, e.toString(), "Message",
					JOptionPane.INFORMATION_MESSAGE);
		}
	}// GEN-LAST:event_m_btnKMLockActionPerformed

	private void m_btnKVMLockActionPerformed(java.awt.event.ActionEvent evt)// GEN-FIRST:event_m_btnKVMLockActionPerformed
	{
		try {
			byte[] data = new byte[1];
			data[0] = (byte) 0xFF;
			// m_bKVMLock, like m_bKMLock, only picks lock or unlock here, so the request toggles
			// only after the client updates the flag.
			if (!m_rfb.m_bKVMLock) {
				m_rfb.writeMsg(CRfbClient.rfbMsgKVMLock, data, 1, "");
			} else {
				m_rfb.writeMsg(CRfbClient.rfbMsgKVMUnlock, data, 1, "");
			}
		} catch (Exception e) {
			JOptionPane.showMessageDialog(this, e.toString(), "Message",
					JOptionPane.INFORMATION_MESSAGE);
		}
	}// GEN-LAST:event_m_btnKVMLockActionPerformed

	private void m_btnEnableActionPerformed(java.awt.event.ActionEvent evt)// GEN-FIRST:event_m_btnEnableActionPerformed
	{
		try {
			byte[] data = new byte[1];
			data[0] = (byte) 0xFF;

			if (m_rfb.m_bEnabled) {
				m_rfb.writeMsg(CRfbClient.rfbMsgChatDisable, data, 1, "");
			} else {
				m_rfb.writeMsg(CRfbClient.rfbMsgChatEnable, data, 1, "");
			}
			// Unlike the lock buttons, this handler flips m_bEnabled itself, and only after
			// writeMsg returns, so a throwing write leaves the flag as it was.
			m_rfb.m_bEnabled = !m_rfb.m_bEnabled;
		} catch (Exception e) {
			JOptionPane.showMessageDialog(this, e.toString(), "Message",
					JOptionPane.INFORMATION_MESSAGE);
		}
	}// GEN-LAST:event_m_btnEnableActionPerformed

	private void m_txtSendKeyPressed(java.awt.event.KeyEvent evt)// GEN-FIRST:event_m_txtSendKeyPressed
	{
	}// GEN-LAST:event_m_txtSendKeyPressed

	/**
	 * Validates the text length, collects the selected users' IDs, indents and reformats the text,
	 * then writes one text message to all those users. The send box is cleared and refocused even
	 * when the write fails.
	 */
	private void sendMsg() {
		byte[] userid = new byte[256];

		int nUserCount = 0;

		String text = m_txtSend.getText();
		// Length is checked in chars before the indent and line endings are added below, so the
		// text actually sent may exceed 512 chars.
		if (text.length() == 0 || text.length() > 512) {
			JOptionPane
					.showMessageDialog(
							this,
							"Please input message with length from 1 to 512 characters.",
							"Message", JOptionPane.INFORMATION_MESSAGE);

			return;
		}

		Object[] users = m_lstUser.getSelectedValues();

		for (int i = 0; i < users.length; i++) {
			// The cast requires every entry in the list model to be a CUserInfo.
			CUserInfo info = (CUserInfo) users[i];

			// The cast keeps only the low 8 bits of each ID, so an m_nID of 300 is sent as 44.
			userid[nUserCount++] = (byte) info.m_nID;
		}

		// An empty selection leaves the count at 0, and nothing is sent.
		if (nUserCount == 0) {
			JOptionPane.showMessageDialog(this, "Please select user", "Message",
					JOptionPane.INFORMATION_MESSAGE);
			return;
		}

		text = "  "+ text;
		// Every line gets a two-space indent and ends in CRLF; for example, "hi\nyo" is sent as "
		// hi\r\n  yo\r\n".
		text = text.replaceAll("\n", "\r\n  ")+"\r\n";

		try {
			// The buffer is 256 bytes long, but only the first nUserCount bytes hold IDs, and that
			// count is passed along with it.
			m_rfb.writeMsg(CRfbClient.rfbMsgText, userid, nUserCount, text);
		} catch (Exception e) {
			JOptionPane.showMessageDialog(this, e.toString(), "Message",
					JOptionPane.INFORMATION_MESSAGE);
		}

		// Runs after the catch as well, so a failed send still discards what was typed.
		m_txtSend.setText("");
		m_txtSend.requestFocusInWindow();
	}

	private void m_btnSendActionPerformed(java.awt.event.ActionEvent evt)// GEN-FIRST:event_m_btnSendActionPerformed
	{
		sendMsg();
	}// GEN-LAST:event_m_btnSendActionPerformed

	/**
	 * scroll To End
	 */
	public void scrollToEnd() {
		Document doc = m_txtMessage.getDocument();
		// Putting the caret at the document's length scrolls the log so the last appended line is
		// visible.
		m_txtMessage.setCaretPosition(doc.getLength());
	}

	/**
	 * update user list
	 */
	public void updateUserList() {
	}

	/**
	 * seting ButtonStyle
	 */
	public void setButtonStyle() {
		// When the client reports isNull or is not in its normal protocol, the method returns
		// before touching any button.
		if (this.m_rfb.isNull())
			return;

		if (!this.m_rfb.inNormalProtocol)
			return;

		if (this.m_rfb.isChatEnable()) {
			// The chat toggle's icon reflects isChatEnable, not the local m_bEnabled flag that
			// m_btnEnableActionPerformed flips.
			this.m_rfb.m_frm.m_chat.m_btnEnable.setIcon(new ImageIcon(getClass().getResource("/res/chaten.PNG")));
		} else {
			this.m_rfb.m_frm.m_chat.m_btnEnable.setIcon(new ImageIcon(getClass().getResource("/res/nochaten.PNG")));
		}

		// Button states by occupied: 0 (with the KM flag) enables both locks, 1 or a clear KM flag
		// disables both, 3 allows only the KM unlock, 2 allows only the KVM unlock. Other values
		// leave the buttons as they are. m_btnVideo is enabled in cases 0, 2 and 3 and never
		// disabled here.
		int occupied = this.m_rfb.isKVMOccupied();

		int flag = this.m_rfb.m_dwFlag;

		// Because this test runs first, a set KM flag with occupied 0 always takes this branch.
		// For example, with the flag set and occupied 3, both of the first two tests fail and the
		// third branch handles case 3.
		if ((flag & CRfbClient.SYS_USER_FLAG_KM) == CRfbClient.SYS_USER_FLAG_KM && occupied == 0) {
			this.m_rfb.m_frm.m_btnVideo.setEnabled(true);
			
			this.m_rfb.m_frm.m_chat.m_btnKMLock.setEnabled(true);
			this.m_rfb.m_frm.m_chat.m_btnKVMLock.setEnabled(true);
			this.m_rfb.m_frm.m_chat.m_btnKVMLock.setIcon(new ImageIcon(getClass().getResource("/res/kvmlock.PNG")));
			this.m_rfb.m_frm.m_chat.m_btnKMLock.setIcon(new ImageIcon(getClass().getResource("/res/kmlock.PNG")));
			
		} else if (occupied == 1 || (flag & CRfbClient.SYS_USER_FLAG_KM) != CRfbClient.SYS_USER_FLAG_KM) {
			
			this.m_rfb.m_frm.m_chat.m_btnKMLock.setEnabled(false);
			this.m_rfb.m_frm.m_chat.m_btnKVMLock.setEnabled(false);
			
		} else if ((flag & CRfbClient.SYS_USER_FLAG_KM) == CRfbClient.SYS_USER_FLAG_KM) {
			if (occupied == 3) {

				this.m_rfb.m_frm.m_chat.m_btnKMLock.setEnabled(true);
				this.m_rfb.m_frm.m_chat.m_btnKMLock.setIcon(new ImageIcon(
						getClass().getResource("/res/kmunlock.PNG")));

				this.m_rfb.m_frm.m_chat.m_btnKVMLock.setEnabled(false);

				this.m_rfb.m_frm.m_btnVideo.setEnabled(true);
			}

			if (occupied == 2) {
				this.m_rfb.m_frm.m_btnVideo.setEnabled(true);

				this.m_rfb.m_frm.m_chat.m_btnKMLock.setEnabled(false);

				this.m_rfb.m_frm.m_chat.m_btnKVMLock.setEnabled(true);
				this.m_rfb.m_frm.m_chat.m_btnKVMLock.setIcon(new ImageIcon(
						getClass().getResource("/res/kvmunlock.PNG")));

			}
		}
	}

}
