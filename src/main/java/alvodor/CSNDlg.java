/*
 * Modal dialog that collects a 20-character serial number from four text fields and validates it
 * before storing it. OK joins the fields and checks the length and a checksum through the static
 * CheckSN and CheckSum. Only on success does it save the number via ClientFrame.m_opt.putSN, clear
 * m_bCancel and hide. Cancel and the close box only hide the dialog, leaving m_bCancel true, so
 * the caller reads that flag after its modal setVisible call returns.
 */
package alvodor;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class CSNDlg extends JDialog {

    /**
     * Stays true until a serial passes validation and is saved. Only the constructor sets it back
     * to true.
     */
    public boolean m_bCancel;

    public CSNDlg(Frame parent) {
        super(parent,"Serial Number",true);
        initComponents();
   
        m_bCancel = true;

        this.setLocationRelativeTo(null);
        Dimension scrdim = Toolkit.getDefaultToolkit().getScreenSize();
        // These bounds override both pack() and the centring above: on a 1920 by 1080 screen the
        // 450 by 180 dialog lands at (735, 450).
        this.setBounds((scrdim.width-450)/2,(scrdim.height-180)/2,450,180);
    }

    private void initComponents() {//GEN-BEGIN:initComponents
        jButton1 = new JButton();
        jButton2 = new JButton();
        jTextField1 = new JTextField();
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        jTextField2 = new JTextField();
        jTextField3 = new JTextField();
        jTextField4 = new JTextField();
        jLabel3 = new JLabel();
        jLabel4 = new JLabel();

        getContentPane().setLayout(null);

        // Closing is routed to formWindowClosing instead of a default action, so the close box
        // behaves like Cancel.
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        jButton1.setText("OK");
        jButton1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });

        getContentPane().add(jButton1);
        jButton1.setBounds(130, 90, 90, 23);

        jButton2.setText("Cancel");
        jButton2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton2ActionPerformed(evt);
            }
        });

        getContentPane().add(jButton2);
        jButton2.setBounds(230, 90, 100, 23);

        // From left to right the fields are jTextField1, 2, 3 and 4 at x 40, 140, 240 and 340. OK
        // joins them in that order.
        jTextField1.setDocument(new SimpleDocument(5, true));
        jTextField1.setHorizontalAlignment(JTextField.CENTER);
        jTextField1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jTextField1ActionPerformed(evt);
            }
        });
        jTextField1.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent evt) {
                jTextField1KeyTyped(evt);
            }
        });

        getContentPane().add(jTextField1);
        jTextField1.setBounds(40, 50, 70, 20);

        jLabel1.setText("---");
        getContentPane().add(jLabel1);
        jLabel1.setBounds(320, 50, 12, 14);

        jLabel2.setText("---");
        getContentPane().add(jLabel2);
        jLabel2.setBounds(220, 50, 12, 14);

        jTextField2.setDocument(new SimpleDocument(5, true));
        jTextField2.setHorizontalAlignment(JTextField.CENTER);
        getContentPane().add(jTextField2);
        jTextField2.setBounds(140, 50, 70, 20);

        jTextField3.setDocument(new SimpleDocument(5, true));
        jTextField3.setHorizontalAlignment(JTextField.CENTER);
        getContentPane().add(jTextField3);
        jTextField3.setBounds(240, 50, 70, 20);

        jTextField4.setDocument(new SimpleDocument(5, true));
        jTextField4.setHorizontalAlignment(JTextField.CENTER);
        getContentPane().add(jTextField4);
        jTextField4.setBounds(340, 50, 70, 20);

        jLabel3.setText("---");
        getContentPane().add(jLabel3);
        jLabel3.setBounds(120, 50, 12, 14);

        jLabel4.setText("Serial Number:");
        getContentPane().add(jLabel4);
        jLabel4.setBounds(20, 20, 110, 14);

        pack();
    }

    private void jTextField1KeyTyped(KeyEvent evt) {

    }

    private void jTextField1ActionPerformed(ActionEvent evt) {

    }

    private void jButton2ActionPerformed(ActionEvent evt) {
        setVisible(false);
    }

    private void formWindowClosing(WindowEvent evt) {//GEN-FIRST:event_formWindowClosing
        setVisible(false);
    }//GEN-LAST:event_formWindowClosing

    private void jButton1ActionPerformed(ActionEvent evt) {
        // Four fields of five characters each give the 20 characters that CheckSN requires.
        String sn = jTextField1.getText()+jTextField2.getText()+jTextField3.getText()+jTextField4.getText();
        if (!CheckSN(sn)){
            JOptionPane.showMessageDialog(null,"The serial number is incorrect, please check the serial number and try again.","Message",JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        
        // The serial is stored only after it passes the check.
        ClientFrame.m_opt.putSN(sn);

        m_bCancel = false;
        setVisible(false);
    }


    /**
     * The length test runs first so that CheckSum can index bytes 0 to 19. For ASCII input, one
     * character is one byte.
     */
    public static boolean CheckSN(String s){
        if (s.length()!=20) return false;
        if (CheckSum(s.getBytes(), 0x2221)!=0) return false;
        return true;
    }
//---------------------------------------------------------------------------
    // rotates left within 16 bits, carrying bit 15 into bit 0
    private static int Rotate(int value, int shift){
        int i;
        int r;

        // Bits shifted past bit 15 stay in the int, which is why CheckSum masks the result with
        // 0xFFFF. For example, 0x8001 rotated by 1 gives 0x10003, whose low 16 bits 0x0003 are the
        // rotated value.
        for(i=0;i<shift;i++) {
            r = value & 0x00008000;
            if (r != 0) {
                value <<= 1;
                value |= 1;
            } else
                value <<= 1;
    	}
    	return value;
    }
//---------------------------------------------------------------------------
    // checks the last five characters as hex digits of the sum over the first fifteen
    public static int CheckSum(byte[] buf, int seed){
	int i;
	byte c;
	int sum=0;
	int value;

        // Byte i-1 is rotated by i, so the first character turns by 1 bit and the fifteenth by 15.
        // Masking with 0xFF treats each byte as 0 to 255.
        for(i=1;i<16;i++){
            sum += Rotate(buf[i-1]&0xFF,i) & 0xFFFF;
    	}
    	// The sum of fifteen 16-bit values plus the seed stays far inside int range.
    	value = sum + seed;

    	// Nibbles are compared least significant first and encoded as uppercase hex, so lowercase
    	// a to f never match. For example, a value ending in 0x3B expects 'B' at byte 15 and '3'
    	// at byte 16.
    	for(i=0;i<5;i++){
            c=(byte)(value & 0xF);
            if (c<10) c+=0x30; else c+=0x41-10;
            value >>= 4;
            // Returns 1 at the first mismatching digit. It returns 0 only when all five digits
            // match.
            if (c!=buf[15+i]) return 1;
    	}

        return 0;
    }
 





    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton jButton1;
    private JButton jButton2;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JTextField jTextField1;
    private JTextField jTextField2;
    private JTextField jTextField3;
    private JTextField jTextField4;
    // End of variables declaration//GEN-END:variables

}
