/*
 * Reacts to an action on a COptionVideo by reporting a failed sync, then hiding and dropping the
 * sender's auto-sync dialog if one is still set.
 */
package alvodor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

/**
 * AutoSync action listener
 * 
 * 
 */
public class AutoSyncActionListener implements ActionListener {

	public COptionVideo sender;

	/**
	 * new AutoSyncActionListener
	 * 
	 * @param sender
	 *            COptionVideo object
	 */
	public AutoSyncActionListener(COptionVideo sender) {
		super();

		this.sender = sender;
	}

	/**
	 * action
	 * 
	 * @param ae
	 *            ActionEvent object
	 */
	public void actionPerformed(ActionEvent ae) {

		// The message dialog is modal, so the auto-sync dialog stays on screen until the user
		// dismisses the message.
		JOptionPane.showMessageDialog(sender, "Sync failed !", "Message",
				JOptionPane.INFORMATION_MESSAGE);
		if (sender.m_rfb.m_AutoSync != null) {
			sender.m_rfb.m_AutoSync.setVisible(false);
			sender.m_rfb.m_AutoSync = null;
		}
	}

}
