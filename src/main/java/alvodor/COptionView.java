/*
 * Panel showing two view options as checkboxes, preset from ClientFrame.m_opt when it is built.
 * Nothing is written back here, so the owner must read the current choices through getAutoHide and
 * getShowCursor.
 */
package alvodor;

import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class COptionView extends JPanel {
     
    /**
     * initComponents must run first so that the checkboxes exist before they are set from the
     * shared options.
     */
    public COptionView() {
        initComponents();
        m_chkToolbar.setSelected(ClientFrame.m_opt.m_bAutoHide);
        m_chkShowCursor.setSelected(ClientFrame.m_opt.m_bShowCursor);
      
    }
    
    public boolean getAutoHide(){
        return m_chkToolbar.isSelected();
    }
    public boolean getShowCursor(){
        return m_chkShowCursor.isSelected();
    }

    /**
     * Uses a null layout with fixed bounds. The panel gets no preferred size here, so its
     * container must size it.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        m_chkToolbar = new JCheckBox();
        m_chkShowCursor = new JCheckBox();

        setLayout(null);

        m_chkToolbar.setText("Auto-hide the OSD toolbar ");
        m_chkToolbar.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        m_chkToolbar.setMargin(new Insets(0, 0, 0, 0));
        add(m_chkToolbar);
        m_chkToolbar.setBounds(0, 0, 230, 15);

        m_chkShowCursor.setText("Show the local cursor");
        m_chkShowCursor.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        m_chkShowCursor.setMargin(new Insets(0, 0, 0, 0));
        add(m_chkShowCursor);
        m_chkShowCursor.setBounds(0, 60, 230, 15);

    }//GEN-END:initComponents



    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JCheckBox m_chkShowCursor;
    private JCheckBox m_chkToolbar;
    // End of variables declaration//GEN-END:variables

}
