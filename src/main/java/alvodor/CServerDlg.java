/*
 * Modal dialog that asks for a server host and port, prefilled with the values last saved in
 * ClientFrame.m_opt. Connect saves the entries, parses the port and calls m_rfb.connect itself.
 * Only a successful connection clears m_bCancel and hides the dialog, leaving m_sHost and m_nPort
 * for the caller to read. Cancel and the close box hide it with m_bCancel still true.
 */
package alvodor;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class CServerDlg extends JDialog {
    /**
     * Connect sets this even when the connection attempt then fails.
     */
    public String m_sHost;
    public int m_nPort;
    public boolean m_bCancel;

    public CRfbClient m_rfb = null;

    public CServerDlg(Frame parent, CRfbClient rfb){
        super(parent,"Connect",true);
        m_rfb = rfb;
        // Starts as cancelled, so any exit other than a successful connect reports cancel.
        m_bCancel = true;
        initComponents();

        String host,port;
        host = ClientFrame.m_opt.loadServer();
        port = ClientFrame.m_opt.loadPort();

        m_txtServer.setText(host);
        m_txtPort.setText(port);

       this.setLocationRelativeTo(null);        
    }

    private void initComponents() {//GEN-BEGIN:initComponents
        m_btnConnect = new JButton();
        jLabel1 = new JLabel();
        m_btnCancel = new JButton();
        m_txtServer = new JTextField();
        jLabel2 = new JLabel();
        m_txtPort = new JTextField();

        getContentPane().setLayout(null);

        // The windowClosing listener runs before this default action, so the title-bar close hides
        // and then disposes the window, while Cancel only hides it.
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setLocationByPlatform(true);
        setResizable(false);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        m_btnConnect.setText("Connect");
        // Making Connect the default button lets Enter in either text field start a connection
        // attempt.
        getRootPane().setDefaultButton(m_btnConnect);
        m_btnConnect.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                m_btnConnectActionPerformed(evt);
            }
        });

        getContentPane().add(m_btnConnect);
        m_btnConnect.setBounds(50, 100, 110, 23);

        jLabel1.setText("Server:");
        getContentPane().add(jLabel1);
        jLabel1.setBounds(20, 30, 60, 14);

        m_btnCancel.setText("Cancel");
        m_btnCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                m_btnCancelActionPerformed(evt);
            }
        });

        getContentPane().add(m_btnCancel);
        m_btnCancel.setBounds(170, 100, 110, 23);

        m_txtServer.setDocument(new SimpleDocument(256, false));
        getContentPane().add(m_txtServer);
        m_txtServer.setBounds(90, 30, 170, 20);

        jLabel2.setText("Port:");
        getContentPane().add(jLabel2);
        jLabel2.setBounds(20, 60, 70, 14);

        m_txtPort.setDocument(new SimpleDocument(5, false));
        getContentPane().add(m_txtPort);
        m_txtPort.setBounds(90, 60, 170, 20);

                    Dimension scrdim = Toolkit.getDefaultToolkit().getScreenSize();
        // Fixed at 320 by 172 and centred. The constructor later centres it again with
        // setLocationRelativeTo.
        this.setBounds((scrdim.width-320)/2,(scrdim.height-172)/2,320,172);        
    }

    private void m_btnCancelActionPerformed(ActionEvent evt) {//GEN-FIRST:event_m_btnCancelActionPerformed
        this.setVisible(false);
    }

    private void m_btnConnectActionPerformed(ActionEvent evt) {
        String host,port;

        host = m_txtServer.getText();
        port = m_txtPort.getText();

        // The host is saved before anything is checked, so even a failed attempt is remembered for
        // the next opening.
        ClientFrame.m_opt.saveServer(host);

        m_sHost = host;
        // An empty or non-numeric port is not saved; -1 makes connect fail with its message.
        try {
            // For example, "5900" gives 5900 and is saved, while " 5900" with a leading space
            // throws and gives -1.
            m_nPort = Integer.parseInt(port);
            ClientFrame.m_opt.savePort(port);
        } catch (NumberFormatException e) {
            m_nPort = -1;
        }

        // A failed connect leaves the dialog open so the entry can be corrected.
        if (m_rfb.connect(m_sHost, m_nPort)){
            m_bCancel = false;
            setVisible(false);
        }
    }

    private void formWindowClosing(WindowEvent evt) {
        setVisible(false);
    }//GEN-LAST:event_formWindowClosing


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JButton m_btnCancel;
    private JButton m_btnConnect;
    private JTextField m_txtPort;
    private JTextField m_txtServer;
    // End of variables declaration//GEN-END:variables
   

}
