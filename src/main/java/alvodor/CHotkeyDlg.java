/*
 * Modal dialog that lists hotkey actions from the shared CHotkey.g_hotkey store in a two-column
 * table and lets the user record a new key combination for the selected row. Selecting a row
 * stores its index in m_nCurIndex and shows that row's key text in txtKey. Start swaps txtKey for
 * the tiny jTextField1, which takes focus; its key handler encodes the pressed key plus
 * Ctrl/Alt/Shift flags into m_nKey and then swaps txtKey back. Set rejects a code already held by
 * another row; otherwise it writes the code through the table model into the store, and in both
 * cases it clears m_nKey. Close only hides the dialog.
 */
package alvodor;

import java.awt.event.KeyEvent;

import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

public class CHotkeyDlg extends javax.swing.JDialog {

    /** Creates new form CHotkeyDlg */
    public CHotkeyDlg(java.awt.Frame parent) {
        // Modal, so the caller's setVisible(true) blocks until this dialog is hidden or disposed.
        super(parent, "Hotkey Setup", true);
        initComponents();
        // The capture field stays hidden until Start is pressed, so txtKey is the only key field
        // the user sees at first.
        jTextField1.setVisible(false);
        
        setLocationRelativeTo(null);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        // The table and its scroll pane are built here, after initComponents. They are placed by
        // absolute bounds because the content pane uses a null layout.
        jScrollPane2 = new javax.swing.JScrollPane();
        listHotkey = new javax.swing.JTable();
        
        //листы
        AbstractTableModel dtm = new AbstractTableModel()
        { 
            public String getColumnName(int col) {if(col==0){return "Action";} return "Hotkey";}
            public int getRowCount() { return CHotkey.g_hotkey.GetKeyCount(); } //кол-во
            public int getColumnCount() { return 2;} //по сколько в строке
            public Object getValueAt(int row, int col) {
                if(col==0) //нчадали с 0
                    return CHotkey.g_hotkey.GetName(row); //достаем данные из котейнеров
                else
                    return CHotkey.g_hotkey.GetKeyString(row); //второй массив по индексу что пришел, со строк
            }
            // Users can never edit cells; the only write comes from btnSetActionPerformed calling
            // setValueAt.
            public boolean isCellEditable(int row, int col)
            { 
                return false; //всегда запрещаем редачить 
            }
            public void setValueAt(Object aValue, int row, int col)
            {
                // aValue must be an Integer (the autoboxed m_nKey), or the cast throws
                // ClassCastException. col is not checked, so a write to either column stores the
                // key code.
                CHotkey.g_hotkey.SetKeyCode(row, (Integer)aValue);
                // Makes the table call getValueAt again for this cell, so the new key string is
                // shown.
                fireTableCellUpdated( row, col);
            }
        };
        listHotkey.setModel(dtm);
        jScrollPane2.setViewportView(listHotkey);
        getContentPane().add(jScrollPane2);
        jScrollPane2.setBounds(10, 10, 320, 150);

        listHotkey.getSelectionModel().addListSelectionListener(
            new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // Skips the in-between events of a mouse drag, so the handler runs once for each
                // settled selection.
                if(e.getValueIsAdjusting()){ return;}
                ListSelectionModel lsm = (ListSelectionModel)e.getSource();
                if (lsm.isSelectionEmpty()) 
                    System.out.println("No rows are selected.");
                else
                {
                    // If several rows are selected, the lowest one becomes the row that Set will
                    // change.
                    m_nCurIndex = lsm.getMinSelectionIndex();                
                    // Column 1 is the key text, so txtKey shows the selected row's current hotkey.
                    String str=(String)(listHotkey.getModel().getValueAt(m_nCurIndex,1));
                    // Hides the capture field, so after a new selection, keys no longer reach
                    // jTextField1 until Start is pressed again.
                    jTextField1.setVisible(false);
                    txtKey.setVisible(true);
                    txtKey.setText(str);
                }
            }
        }
        );

    } //ctor

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {

        btnStart = new javax.swing.JButton();
        btnSet = new javax.swing.JButton();
        btnClose = new javax.swing.JButton();
        jLabel1 = new javax.swing.JLabel();
        txtKey = new javax.swing.JTextField();
        jTextField1 = new javax.swing.JTextField();

        // Null layout: every component below is placed by its setBounds call.
        getContentPane().setLayout(null);

        setLocationByPlatform(true);
        setResizable(false);
        // The dialog-level key listener only prints keys to standard output.
        addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                formKeyPressed(evt);
            }
            public void keyTyped(java.awt.event.KeyEvent evt) {
                formKeyTyped(evt);
            }
        });

        btnStart.setLabel("Start");
        btnStart.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnStartActionPerformed(evt);
            }
        });

        getContentPane().add(btnStart);
        btnStart.setBounds(10, 200, 80, 23);

        btnSet.setLabel("Set");
        btnSet.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnSetActionPerformed(evt);
            }
        });

        getContentPane().add(btnSet);
        btnSet.setBounds(100, 200, 80, 23);

        btnClose.setLabel("Close");
        btnClose.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnCloseActionPerformed(evt);
            }
        });

        getContentPane().add(btnClose);
        btnClose.setBounds(240, 200, 80, 23);

        jLabel1.setText("Keys:");
        getContentPane().add(jLabel1);
        jLabel1.setBounds(10, 170, 50, 14);

        // txtKey is read-only and shows the captured combination. Its own keyPressed handler still
        // records keys while m_bCapture is true.
        txtKey.setEditable(false);
        txtKey.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                txtKeyActionPerformed(evt);
            }
        });
        txtKey.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                txtKeyKeyPressed(evt);
            }
            public void keyReleased(java.awt.event.KeyEvent evt) {
                txtKeyKeyReleased(evt);
            }
            public void keyTyped(java.awt.event.KeyEvent evt) {
                txtKeyKeyTyped(evt);
            }
        });

        getContentPane().add(txtKey);
        txtKey.setBounds(70, 170, 120, 20);

        jTextField1.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                jTextField1KeyPressed(evt);
            }
        });

        getContentPane().add(jTextField1);
        // Six pixels wide, because this field only has to hold focus and receive key events. Start
        // moves it onto txtKey's bounds.
        jTextField1.setBounds(190, 170, 6, 20);

        java.awt.Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
        // Centers a 346x269 window on the screen. The constructor later calls
        // setLocationRelativeTo(null), which centers it again.
        setBounds((screenSize.width-346)/2, (screenSize.height-269)/2, 346, 269);
    }

    /**
     * Capture handler. It builds m_nKey from the raw key code, sets one flag bit per held modifier
     * and writes a matching label, then hands display and focus back to txtKey. Example:
     * Ctrl+Shift+A gives 0x41|0x2000000|0x8000000 = 0xA000041 and the text "Ctrl+Shift+A".
     */
    private void jTextField1KeyPressed(KeyEvent evt) {
            // Ignores keys unless Start, or a rejected duplicate, has turned capture on.
            if(!m_bCapture){ return;}                                   
            int key=evt.getKeyCode();
            // A modifier pressed alone is not a hotkey. The handler waits for the next
            // non-modifier key pressed while the modifier is held.
            if((key==KeyEvent.VK_SHIFT) || (key==KeyEvent.VK_ALT) || (key==KeyEvent.VK_CONTROL) )
                return;
                    
        	int ex=evt.getModifiersEx();
            String str=new String();
            // Starts from the bare key code. The flag bits are ORed above the low 16 bits, which
            // the mask below recovers for the label.
            m_nKey=evt.getKeyCode();
            // getModifiersEx reports the extended *_DOWN_MASK bits, so each test compares against
            // those constants.
            if((ex&KeyEvent.CTRL_DOWN_MASK)==KeyEvent.CTRL_DOWN_MASK)
            {
                str+="Ctrl+";
                m_nKey|=0x2000000;
            }
            
            if((ex&KeyEvent.ALT_DOWN_MASK)==KeyEvent.ALT_DOWN_MASK)
            {
                str+="Alt+";
                m_nKey|=0x4000000;
            }
            
            if((ex&KeyEvent.SHIFT_DOWN_MASK)==KeyEvent.SHIFT_DOWN_MASK)
            {
                str+="Shift+";
                m_nKey|=0x8000000;
            }
            
            // The label order is always Ctrl, Alt, Shift, whatever order the keys were pressed in.
            str += KeyEvent.getKeyText(m_nKey&0x0000FFFF);
            txtKey.setText(str);
            txtKey.setVisible(true);
            // Focus moves to txtKey before jTextField1 is hidden, so focus does not drift
            // elsewhere in the dialog.
            txtKey.requestFocus();
            
            jTextField1.setVisible(false);
    }
    private void txtKeyKeyTyped(java.awt.event.KeyEvent evt) {
    }

    private void txtKeyActionPerformed(java.awt.event.ActionEvent evt) {
    }

    private void btnCloseActionPerformed(java.awt.event.ActionEvent evt) {
        setVisible(false);
    }

    /**
     * Commits the captured code to the selected row. Nothing is written unless a row has been
     * selected and a key has been captured (m_nKey nonzero).
     */
    private void btnSetActionPerformed(java.awt.event.ActionEvent evt) {
        TableModel model=listHotkey.getModel();
        if(m_nCurIndex!=-1 && m_nKey!=0)
        {
            // Scans the store's raw code array for every row except the one being changed. Only an
            // identical code, flags included, counts as a duplicate, so Ctrl+A and plain A do not
            // clash.
            for(int i=0;i<model.getRowCount();i++)
            {
                int nKey=CHotkey.g_hotkey.m_hotkeycode[i];
                if(m_nCurIndex!=i && m_nKey==nKey)
                {
                    JOptionPane.showMessageDialog(null, "Duplicate Hotkey, Please try again.", "Message", JOptionPane.INFORMATION_MESSAGE);
                    // On a duplicate, the dialog repeats Start's steps to go straight back into
                    // capture mode and leaves the stored code unchanged. m_nKey keeps the rejected
                    // value until the next key press replaces it.
                    m_bCapture=true;    
                    txtKey.setText("");
                    txtKey.setVisible(false);
                    jTextField1.setBounds(txtKey.getBounds());
                    jTextField1.setVisible(true);
                    jTextField1.requestFocus();
                    return;
                }
            }
                         
            // Writing through the table model updates the store and repaints the cell in one step.
            model.setValueAt(m_nKey,m_nCurIndex,1);
        }
        // Reset on every Set, even when nothing was written, so pressing Set again does nothing
        // until a new key is captured.
        m_nKey=0;
        txtKey.setBackground(getContentPane().getBackground());
    }

    private void txtKeyKeyReleased(KeyEvent evt) {
        // Pulls focus back to txtKey after every key release in it.
        txtKey.requestFocus();
    }

    /**
     * Uses the same encoding as jTextField1KeyPressed, for keys pressed while txtKey has focus
     * after a capture. It updates m_nKey and the text without moving focus, so the user can retry
     * until Set is pressed.
     */
    private void txtKeyKeyPressed(java.awt.event.KeyEvent evt) {
        if(!m_bCapture)
            return;
       
        int key=evt.getKeyCode();
        if((key==KeyEvent.VK_SHIFT) || (key==KeyEvent.VK_ALT) || (key==KeyEvent.VK_CONTROL) )
            return;
                
    	int ex=evt.getModifiersEx();
        String str=new String();
        m_nKey=evt.getKeyCode();
        if((ex&KeyEvent.CTRL_DOWN_MASK)==KeyEvent.CTRL_DOWN_MASK)
        {
            str+="Ctrl+";
            m_nKey|=0x2000000;
        }
        
        if((ex&KeyEvent.ALT_DOWN_MASK)==KeyEvent.ALT_DOWN_MASK)
        {
            str+="Alt+";
            m_nKey|=0x4000000;
        }
        
        if((ex&KeyEvent.SHIFT_DOWN_MASK)==KeyEvent.SHIFT_DOWN_MASK)
        {
            str+="Shift+";
            m_nKey|=0x8000000;
        }
        
        str += KeyEvent.getKeyText(m_nKey&0x0000FFFF);
        txtKey.setText(str);
    }

    /**
     * Enters capture mode. It hides txtKey and lays jTextField1 over the same bounds, so the next
     * key press goes to jTextField1KeyPressed.
     */
    private void btnStartActionPerformed(java.awt.event.ActionEvent evt) {
        m_bCapture=true;
        txtKey.setText("");
        txtKey.setVisible(false);
        jTextField1.setBounds(txtKey.getBounds());
        jTextField1.setVisible(true);
        jTextField1.requestFocus();
    }

    private void formKeyPressed(java.awt.event.KeyEvent evt) {
        // Debug output only; nothing here changes state.
        System.out.println(KeyEvent.getKeyText(evt.getKeyCode()));
    }

    private void formKeyTyped(java.awt.event.KeyEvent evt) {
        System.out.println(evt.getKeyChar());
    }

    private javax.swing.JButton btnClose;
    private javax.swing.JButton btnSet;
    private javax.swing.JButton btnStart;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JTextField jTextField1;
    private javax.swing.JTextField txtKey;
    private javax.swing.JTable listHotkey;
    private javax.swing.JScrollPane jScrollPane2;
    /**
     * Stays -1 until a row is selected; btnSetActionPerformed does nothing while it is -1.
     */
    public int m_nCurIndex = -1; //тек индекс
    /**
     * 0 means nothing has been captured. Otherwise the key code sits in the low 16 bits, plus
     * 0x2000000 for Ctrl, 0x4000000 for Alt and 0x8000000 for Shift.
     */
    public int m_nKey; //что юзер нажал
    /**
     * Turned on by Start and by a rejected duplicate. Both key handlers ignore input while it is
     * false.
     */
    private boolean m_bCapture; //режим захвата хоткея какой
}
