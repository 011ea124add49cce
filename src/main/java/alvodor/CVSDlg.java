/*
 * Builds a modal dialog, owned by the given frame, that holds a "Media Source:" label, a four-item
 * combo box and two buttons. Each control is placed at fixed pixel bounds because the content pane
 * has no layout manager. The window is then sized by pack() from a fixed preferred size.
 */
package alvodor;

import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;

public class CVSDlg extends JDialog {

    public CVSDlg(Frame frame)
    {
        // Passing true makes the dialog modal, so setVisible(true) blocks the caller until the
        // dialog is hidden.
        super(frame, "Virtual Storage", true);
        initComponents();
    }

    private void initComponents()
    {
        jComboBox1 = new JComboBox();
        jButton1 = new JButton();
        jButton2 = new JButton();
        jLabel1 = new JLabel();

        // With no layout manager, the setBounds call after each add is the only thing that sizes
        // and places that control.
        getContentPane().setLayout(null);

        jComboBox1.setModel(new DefaultComboBoxModel(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        getContentPane().add(jComboBox1);
        jComboBox1.setBounds(120, 30, 80, 20);

        jButton1.setText("jButton1");
        getContentPane().add(jButton1);
        jButton1.setBounds(93, 120, 90, 23);

        jButton2.setText("jButton2");
        getContentPane().add(jButton2);
        jButton2.setBounds(200, 120, 100, 23);

        jLabel1.setText("Media Source:");
        getContentPane().add(jLabel1);
        jLabel1.setBounds(20, 20, 68, 14);

        // pack() takes this size, which a null layout cannot compute
        getContentPane().setPreferredSize(new Dimension(320, 163));
        pack();
    }

    private JButton jButton1;
    private JButton jButton2;
    private JComboBox jComboBox1;
    private JLabel jLabel1;

}
