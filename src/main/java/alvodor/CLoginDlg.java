/*
 * Modal login dialog that pre-fills the username from the shared ClientFrame.m_opt preferences,
 * and the password too when saving is on. On OK it copies the entered values into public fields
 * for the caller, saves the username and the save-password choice, and saves the password only
 * when the box is ticked. Cancel and closing the window leave m_bCancel true. The caller reads
 * m_bCancel, m_sUser and m_sPass after the modal setVisible call returns.
 */
package alvodor;

public class CLoginDlg extends javax.swing.JDialog {

    /** Creates new form CLoginDlg */
    public CLoginDlg(java.awt.Frame parent) {
        super(parent, "Login", true);
        initComponents();
        
        // ClientFrame.m_opt is read here, so it must be set before this dialog is constructed.
        m_txtUser.setText(ClientFrame.m_opt.getUsername());   
        
        // getSavePassword returns true when nothing is stored, so on first use the box starts
        // ticked and the password field holds an empty string.
        if(ClientFrame.m_opt.getSavePassword())
        {
            m_txtPass.setText(ClientFrame.m_opt.getPassword());  
            m_chkSavePass.setSelected(true);
        }
        
        setLocationRelativeTo(null);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {

        jLabel1 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        m_txtUser = new javax.swing.JTextField();
        m_txtPass = new javax.swing.JPasswordField();
        m_btnOK = new javax.swing.JButton();
        m_btnCancel = new javax.swing.JButton();
        m_chkSavePass = new javax.swing.JCheckBox();

        getContentPane().setLayout(null);

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setLocationByPlatform(true);
        setResizable(false);
        jLabel1.setText("Username:");
        getContentPane().add(jLabel1);
        jLabel1.setBounds(40, 20, 80, 14);

        jLabel2.setText("Password:");
        getContentPane().add(jLabel2);
        jLabel2.setBounds(40, 50, 80, 14);

        m_txtUser.setDocument(new SimpleDocument(32, false));
        getContentPane().add(m_txtUser);
        m_txtUser.setBounds(130, 20, 110, 20);

        m_txtPass.setDocument(new SimpleDocument(16, false));
        getContentPane().add(m_txtPass);
        m_txtPass.setBounds(130, 50, 110, 20);

        m_btnOK.setText("OK");
        // Pressing Enter anywhere in the dialog triggers OK.
        getRootPane().setDefaultButton(m_btnOK);
        m_btnOK.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                m_btnOKActionPerformed(evt);
            }
        });

        getContentPane().add(m_btnOK);
        m_btnOK.setBounds(60, 110, 90, 23);

        m_btnCancel.setText("Cancel");
        m_btnCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                m_btnCancelActionPerformed(evt);
            }
        });

        getContentPane().add(m_btnCancel);
        m_btnCancel.setBounds(160, 110, 100, 23);

        m_chkSavePass.setText("Remember password");
        m_chkSavePass.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        m_chkSavePass.setMargin(new java.awt.Insets(0, 0, 0, 0));
        getContentPane().add(m_chkSavePass);
        m_chkSavePass.setBounds(70, 80, 170, 15);

        java.awt.Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
        setBounds((screenSize.width-293)/2, (screenSize.height-182)/2, 293, 182);
    }

    private void m_btnCancelActionPerformed(java.awt.event.ActionEvent evt) {                                            
        // Only hides the dialog. m_bCancel keeps its initial true, which is how the caller tells a
        // cancel from OK.
        setVisible(false);
    }                                           

    private void m_btnOKActionPerformed(java.awt.event.ActionEvent evt) {
        // Cleared first, so once setVisible returns the caller sees a confirmed login.
        m_bCancel=false;
        m_sUser=m_txtUser.getText();
        // getPassword returns a char array, which is turned into a String for the field and for
        // preferences.
        m_sPass=new String(m_txtPass.getPassword());
        ClientFrame.m_opt.putUsername(m_sUser);
        if(m_chkSavePass.isSelected())
        {
            ClientFrame.m_opt.putPassword(m_sPass);
            ClientFrame.m_opt.putSavePassword(true);
        } 
        else
        {
            // Unticking only clears the flag. A password saved earlier stays in preferences, but
            // the constructor no longer loads it.
            ClientFrame.m_opt.putSavePassword(false);
        }
        setVisible(false);
    }

    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JButton m_btnCancel;
    private javax.swing.JButton m_btnOK;
    private javax.swing.JCheckBox m_chkSavePass;
    private javax.swing.JPasswordField m_txtPass;
    private javax.swing.JTextField m_txtUser;
    
    /**
     * Stays true unless OK is pressed, including when the window is closed from its frame.
     */
    public boolean m_bCancel = true;
    public String m_sUser;
    public String m_sPass;
}
