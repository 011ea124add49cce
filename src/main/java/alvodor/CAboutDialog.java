package alvodor;

import java.awt.Dialog;
import java.awt.Frame;

public class CAboutDialog extends Dialog {

    /** Creates new form AboutDialog */
    public CAboutDialog(Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        // Must come after initComponents, because that is where jLabel1 is created.
        if (ClientFrame.m_bAP) 
            jLabel1.setText("IP8000 JavaClient Version V1.0.082");
        else
            jLabel1.setText("IP8000 JavaApplet Version V1.0.082");
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        jLabel1 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        jButton1 = new javax.swing.JButton();
        jButton2 = new javax.swing.JButton();

        // With no layout manager, each child gets its size and place only from its setBounds call
        // below; a component added without one stays zero-sized.
        setLayout(null);

        setLocationByPlatform(true);
        setResizable(false);
        setTitle("About");
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                closeDialog(evt);
            }
        });

        jLabel1.setFont(new java.awt.Font("Tahoma", 0, 12));
        jLabel1.setText("IP8000 WinClient Version V1.0.082");
        add(jLabel1);
        jLabel1.setBounds(80, 40, 270, 30);

        jLabel2.setFont(new java.awt.Font("Tahoma", 0, 12));
        jLabel2.setText("Copyright (C) 2006 Example Corp.");
        add(jLabel2);
        jLabel2.setBounds(80, 70, 310, 30);

        jButton1.setIcon(new javax.swing.ImageIcon(getClass().getResource("/res/aten.PNG")));
        jButton1.setAlignmentY(0.0F);
        jButton1.setBorder(null);
        jButton1.setBorderPainted(false);
        jButton1.setContentAreaFilled(false);
        jButton1.setRequestFocusEnabled(false);
        jButton1.setRolloverEnabled(false);
        add(jButton1);
        jButton1.setBounds(20, 50, 40, 40);

        jButton2.setText("Ok");
        jButton2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton2ActionPerformed(evt);
            }
        });
        add(jButton2);
        jButton2.setBounds(150, 110, 90, 23);

        java.awt.Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
        // Centers the 394x180 window; on a 1024x768 screen its corner lands at (315, 294).
        setBounds((screenSize.width-394)/2, (screenSize.height-180)/2, 394, 180);
    }//GEN-END:initComponents

	private void jButton2ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton2ActionPerformed
	    setVisible(false);
	    // Disposing releases the window's native resources; closeDialog performs the same two
	    // steps for the close box.
	    dispose();
	}//GEN-LAST:event_jButton2ActionPerformed

    /** Closes the dialog */
    private void closeDialog(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_closeDialog
        setVisible(false);
        dispose();
    }//GEN-LAST:event_closeDialog


    /**
    * @param args the command line arguments
    */
    public static void main(String args[]) {
        // Built on the event dispatch thread, as Swing components require; the new Frame only
        // serves as the owner of the modal dialog.
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                CAboutDialog dialog = new CAboutDialog(new java.awt.Frame(), true);
                dialog.setVisible(true);
            }
        });
    }

    // Variables declaration//GEN-BEGIN:variables
    private javax.swing.JButton jButton1;
    private javax.swing.JButton jButton2;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    // End of variables declaration//GEN-END:variables

}
