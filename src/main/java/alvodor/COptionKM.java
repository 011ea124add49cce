/*
 * Options panel with a fixed list of four hotkey labels and an Edit button that opens the hotkey
 * dialog. The frame passed to the constructor is kept only to own CHotkeyDlg. Each Edit press
 * builds a new dialog, and because the dialog is modal the call blocks until it closes.
 */
package alvodor;

import java.awt.event.KeyEvent;

public class COptionKM extends javax.swing.JPanel {

    /** Creates new form COptionKM */
    public COptionKM(java.awt.Frame frame) {
        initComponents();
        m_frame=frame;
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {

        jScrollPane1 = new javax.swing.JScrollPane();
        jList1 = new javax.swing.JList<>();
        m_btnStart = new javax.swing.JButton();
        jLabel1 = new javax.swing.JLabel();

        // Null layout: each child is placed by its setBounds call.
        setLayout(null);

        addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyTyped(java.awt.event.KeyEvent evt) {
                formKeyTyped(evt);
            }
        });

        // The list is fixed text with no selection listener. Picking an entry does not change what
        // the dialog shows, which is always every hotkey in the store.
        jList1.setModel(new javax.swing.AbstractListModel() {
            String[] strings = { "Full Mode", "Stretch Mode", "Mouse Sync", "Option" };
            public int getSize() { return strings.length; }
            public Object getElementAt(int i) { return strings[i]; }
        });
        jScrollPane1.setViewportView(jList1);

        add(jScrollPane1);
        jScrollPane1.setBounds(0, 20, 68, 130);

        m_btnStart.setText("Edit");
        m_btnStart.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                m_btnStartActionPerformed(evt);
            }
        });

        add(m_btnStart);
        m_btnStart.setBounds(80, 20, 51, 23);

        jLabel1.setText("Hotkeys:");
        add(jLabel1);
        jLabel1.setBounds(0, 0, 43, 14);
    }

    private void m_btnStartActionPerformed(java.awt.event.ActionEvent evt) {
        // A new dialog each time, so its table reads the current hotkeys from the store.
        new CHotkeyDlg(m_frame).setVisible(true);
    }

    private void formKeyTyped(java.awt.event.KeyEvent evt) {
        // Debug output only.
        System.out.println(evt.getKeyChar());
    }

    private javax.swing.JLabel jLabel1;
    private javax.swing.JList jList1;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JButton m_btnStart;
    private java.awt.Frame m_frame;
}
