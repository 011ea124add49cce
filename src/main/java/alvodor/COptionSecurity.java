/*
 * Options panel with an "Encrypt video data" box and two password fields that both start from
 * ClientFrame.m_opt.m_sPass. Its owner checks isPasswordMatch before reading getPassword. Neither
 * method writes the value back, and no method here reads the check box state.
 */
package alvodor;

public class COptionSecurity extends javax.swing.JPanel {

    /** Creates new form COptionSecurity */
    public COptionSecurity() {
        initComponents();
        // Both fields start with the same value, so isPasswordMatch is true until the user edits
        // one of them.
        jPasswordField1.setText(ClientFrame.m_opt.m_sPass);
        jPasswordField2.setText(ClientFrame.m_opt.m_sPass);
    }
    
    public boolean isPasswordMatch()
    {
        // An exact, case-sensitive comparison, equivalent to equals; two empty fields match.
        return (new String(jPasswordField1.getPassword())).compareTo( new String(jPasswordField2.getPassword()) )==0;
    }   
    public String getPassword()
    {
        // Returns the first field only; call isPasswordMatch first to know the confirmation field
        // agrees.
        return new String(jPasswordField1.getPassword());
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {

        jCheckBox1 = new javax.swing.JCheckBox();
        jSeparator1 = new javax.swing.JSeparator();
        jPasswordField1 = new javax.swing.JPasswordField();
        jPasswordField2 = new javax.swing.JPasswordField();
        jLabel1 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();

        setLayout(null);

        jCheckBox1.setText("Encrypt video data");
        jCheckBox1.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        jCheckBox1.setMargin(new java.awt.Insets(0, 0, 0, 0));
        add(jCheckBox1);
        jCheckBox1.setBounds(0, 0, 160, 15);
        add(jSeparator1);
        jSeparator1.setBounds(0, 0, 0, 2);
        add(jPasswordField1);
        jPasswordField1.setBounds(100, 37, 130, 20);

        add(jPasswordField2);
        jPasswordField2.setBounds(100, 67, 130, 20);

        jLabel1.setText("Password:");
        add(jLabel1);
        jLabel1.setBounds(0, 40, 50, 14);

        jLabel2.setText("Confirm password:");
        add(jLabel2);
        jLabel2.setBounds(0, 70, 90, 14);
    }

    private javax.swing.JCheckBox jCheckBox1;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JPasswordField jPasswordField1;
    private javax.swing.JPasswordField jPasswordField2;
    private javax.swing.JSeparator jSeparator1;
}
