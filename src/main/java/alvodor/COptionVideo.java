/*
 * Modal dialog for adjusting video on the connected client. Four direction buttons, an AutoSync
 * button and a quality slider each call m_rfb.sendVideoMsg with a fixed code and argument. The
 * constructor builds the widgets, then sets the slider from m_rfb.m_nVideoQuality while
 * m_bDisableSend mutes the change listener, so opening the dialog sends nothing. AutoSync also
 * starts a one-shot timer on m_rfb and opens a CAutoSync window. Close only hides the dialog, so
 * the same instance can be shown again.
 */
package alvodor;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class COptionVideo extends JDialog {

    /**
     * Client used by every handler. It stays null until the constructor assigns it after
     * initComponents, so no handler may fire before then.
     */
    public CRfbClient m_rfb = null;
    
    /**
     * While true, slider changes move the control without sending a message. It is raised only
     * around the programmatic setValue in the constructor.
     */
    boolean m_bDisableSend = false;

    public COptionVideo(java.awt.Frame parent, CRfbClient rfb) {
        super(parent,"Video Settings",true);
        initComponents();

        // suppress sending while the slider is set to the current quality
        m_bDisableSend = true;

        m_rfb = rfb;
        // JSlider clamps out-of-range values, so a stored quality above 7 or below 0 shows as 7 or
        // 0. A stored value equal to the current 4 fires no change event at all.
        jSlider1.setValue(m_rfb.m_nVideoQuality);
        m_bDisableSend = false;
        
        // Centres the dialog on the screen again, after the bounds set at the end of
        // initComponents.
        this.setLocationRelativeTo(null);
    }




    /**
     * Places every widget at absolute pixel positions in a null layout, then sizes the dialog to
     * 314 by 288 and centres it on the screen.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        jSlider1 = new JSlider();
        m_btnAutosync = new JButton();
        m_btnUp = new JButton();
        m_btnLeft = new JButton();
        m_btnRight = new JButton();
        m_btnDown = new JButton();
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        btnClose = new JButton();
        jLabel3 = new JLabel();
        jLabel4 = new JLabel();

        getContentPane().setLayout(null);

        setLocationByPlatform(true);
        setResizable(false);
        // The minimum is left at the JSlider default of 0, so positions run from 0 to 7.
        jSlider1.setMaximum(7);
        // The default 4 is set before the listener is attached. Attaching the listener first would
        // fire stateChanged while m_rfb is still null.
        jSlider1.setValue(4);
        jSlider1.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                jSlider1StateChanged(evt);
            }
        });

        getContentPane().add(jSlider1);
        jSlider1.setBounds(70, 190, 170, 25);

        m_btnAutosync.setText("AutoSync");
        m_btnAutosync.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                m_btnAutosyncActionPerformed(evt);
            }
        });

        getContentPane().add(m_btnAutosync);
        m_btnAutosync.setBounds(190, 130, 100, 23);

        m_btnUp.setText("Up");
        m_btnUp.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                m_btnUpActionPerformed(evt);
            }
        });

        getContentPane().add(m_btnUp);
        m_btnUp.setBounds(80, 40, 80, 23);

        m_btnLeft.setText("Left");
        m_btnLeft.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                m_btnLeftActionPerformed(evt);
            }
        });

        getContentPane().add(m_btnLeft);
        m_btnLeft.setBounds(20, 70, 80, 23);

        m_btnRight.setText("Right");
        m_btnRight.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                m_btnRightActionPerformed(evt);
            }
        });

        getContentPane().add(m_btnRight);
        m_btnRight.setBounds(130, 70, 80, 23);

        m_btnDown.setText("Down");
        m_btnDown.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                m_btnDownActionPerformed(evt);
            }
        });

        getContentPane().add(m_btnDown);
        m_btnDown.setBounds(80, 100, 80, 23);

        jLabel1.setText("Video quality:");
        getContentPane().add(jLabel1);
        jLabel1.setBounds(30, 170, 110, 14);

        jLabel2.setText("Screen position:");
        getContentPane().add(jLabel2);
        jLabel2.setBounds(20, 20, 130, 14);

        btnClose.setText("Close");
        btnClose.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnCloseActionPerformed(evt);
            }
        });

        getContentPane().add(btnClose);
        btnClose.setBounds(190, 220, 100, 23);

        jLabel3.setText("High");
        getContentPane().add(jLabel3);
        jLabel3.setBounds(244, 190, 50, 14);

        jLabel4.setText("Low");
        getContentPane().add(jLabel4);
        jLabel4.setBounds(40, 190, 40, 14);

                    Dimension scrdim = Toolkit.getDefaultToolkit().getScreenSize();
        // Centring is done by arithmetic: on a 1920 by 1080 screen the origin becomes (803, 396).
        this.setBounds((scrdim.width-314)/2,(scrdim.height-288)/2,314,288);                    
    }

    private void jSlider1StateChanged(ChangeEvent evt) {//GEN-FIRST:event_jSlider1StateChanged
        // Skipping while the thumb is dragged means a drag sends only its final value on release.
        // Keyboard steps send every intermediate value.
        if (jSlider1.getValueIsAdjusting()) return;
        if (m_bDisableSend) return;

        int pos = jSlider1.getValue();

        // Code 5 carries the slider position, from 0 to 7, as its argument.
        m_rfb.sendVideoMsg(5, pos);
    }//GEN-LAST:event_jSlider1StateChanged

    /**
     * The direction buttons send codes 1 (Up), 2 (Left), 3 (Right) and 4 (Down), each with
     * argument 0.
     */
    private void m_btnDownActionPerformed(ActionEvent evt) {//GEN-FIRST:event_m_btnDownActionPerformed
        m_rfb.sendVideoMsg(4, 0);
    }//GEN-LAST:event_m_btnDownActionPerformed

    private void m_btnRightActionPerformed(ActionEvent evt) {//GEN-FIRST:event_m_btnRightActionPerformed
        m_rfb.sendVideoMsg(3, 0);
    }//GEN-LAST:event_m_btnRightActionPerformed

    private void m_btnLeftActionPerformed(ActionEvent evt) {//GEN-FIRST:event_m_btnLeftActionPerformed
        m_rfb.sendVideoMsg(2, 0);
    }//GEN-LAST:event_m_btnLeftActionPerformed

    private void m_btnUpActionPerformed(ActionEvent evt) {//GEN-FIRST:event_m_btnUpActionPerformed
        m_rfb.sendVideoMsg(1, 0);
    }//GEN-LAST:event_m_btnUpActionPerformed

    /**
     * The timer is created and started before the message is sent, so the 20-second one-shot
     * counts from the click. Each click replaces the timer held in m_rfb.m_AutoSyncTimer. The
     * CAutoSync window and the timer's listener are both given this dialog, and the window is also
     * stored on m_rfb.
     */
    private void m_btnAutosyncActionPerformed(ActionEvent evt) {//GEN-FIRST:event_m_btnAutosyncActionPerformed
        m_rfb.m_AutoSyncTimer = new Timer(20000,new AutoSyncActionListener(this));

        m_rfb.m_AutoSyncTimer.setRepeats(false);
        m_rfb.m_AutoSyncTimer.start();
        m_rfb.sendVideoMsg(0, 0);

        m_rfb.m_AutoSync = new CAutoSync(this);
        m_rfb.m_AutoSync.setVisible(true);
    }//GEN-LAST:event_m_btnAutosyncActionPerformed

    /**
     * Hiding rather than disposing returns control from the modal dialog to its caller and lets
     * the same instance be shown again.
     */
    private void btnCloseActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnCloseActionPerformed
        this.setVisible(false);
    }//GEN-LAST:event_btnCloseActionPerformed




    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton btnClose;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JSlider jSlider1;
    private JButton m_btnAutosync;
    private JButton m_btnDown;
    private JButton m_btnLeft;
    private JButton m_btnRight;
    private JButton m_btnUp;
    // End of variables declaration//GEN-END:variables

}
