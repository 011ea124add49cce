/*
 * Builds a small modal "Please wait" dialog owned by another dialog, with one label at a fixed
 * spot and the window centered on screen.
 */
package alvodor;

import java.awt.Dialog;

import javax.swing.JDialog;

/**
 * AutoSync dialog
 * 
 * 
 */
public class CAutoSync extends JDialog {

	// Variables declaration
	private javax.swing.JLabel jLabel1;

	/**
	 * new CAutoSync object
	 * 
	 * @param parent
	 *            Dialog object
	 */
	public CAutoSync(Dialog parent) {
		// Modal, so setVisible(true) blocks its caller until something else hides the dialog.
		super(parent, "Auto Sync", true);
		initComponents();
	}

	/**
	 * init components
	 */
	private void initComponents() {
		jLabel1 = new javax.swing.JLabel();

		getContentPane().setLayout(null);

		setTitle("Auto Sync");
		setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
		setLocationByPlatform(true);
		setResizable(false);

		jLabel1.setText("Please wait ...");
		getContentPane().add(jLabel1);
		jLabel1.setBounds(0, 0, 170, 14);

		java.awt.Dimension screenSize = java.awt.Toolkit.getDefaultToolkit()
				.getScreenSize();
		// On a 1280x1024 screen the 208x70 window's corner lands at (536, 477).
		setBounds((screenSize.width - 208) / 2,
				(screenSize.height - 70) / 2, 208, 70);
	}

}
