/*
 * Shows the remote screen and sends local mouse, wheel and keyboard input to the CRfbClient held
 * in m_rfb. initComponents attaches listeners that route each event to a private handler. The
 * handlers then call processLocalKeyEvent, processLocalKeyEvent2 or processLocalMouseEvent, and
 * these send only while m_rfb.inNormalProtocol is true. Key presses and releases are first checked
 * against CHotkey.g_hotkey, so matching combinations go to the hotkey code instead of being sent.
 * paintComponent uses m_nViewMode: a KVM lock blanks the view and shows the lock user's name, and
 * a KM lock draws that name over the remote image.
 */
package alvodor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.Locale;

import javax.swing.JPanel;
import javax.swing.Timer;

public class CVideoPane extends JPanel
{
    public CRfbClient m_rfb;
    public ClientFrame m_frm;
    /**
     * Holds one of the VIEW_MODE_* constants; paintComponent reads it on every repaint.
     */
    public int          m_nViewMode;
    /**
     * Time of the last mouse move actually sent; it is used to throttle moves.
     */
    private long m_tPrev;
    static final int VIEW_MODE_NONE = 0;
    static final int VIEW_MODE_KVMLOCK = 1;
    static final int VIEW_MODE_KMLOCK = 2;
    
    private Timer m_Timer;
    /**
     * When false, key events are still consumed but not sent; mouse and wheel input are not
     * affected.
     */
    public boolean inputEnabled = true;
    public char inputKeyChar = KeyEvent.CHAR_UNDEFINED;
    /**
     * Character of the last key press; formKeyTyped compares the typed character against it.
     */
    public char PressKeyChar = KeyEvent.CHAR_UNDEFINED;

    public CVideoPane(ClientFrame frm, CRfbClient rfb)
    {
        m_frm = frm;
        m_rfb = rfb;
        m_nViewMode = VIEW_MODE_NONE;

        // Starting the clock at construction means a move within 10 ms of creation is dropped.
        m_tPrev = System.currentTimeMillis();
        initComponents();

        // Key listeners only fire on the focus owner, so the pane must be focusable to receive
        // keys.
        setFocusable(true);
    }

    
    private void initComponents()
    {
        setLayout(null);

        setBackground(new Color(0, 0, 0));
        setPreferredSize(new Dimension(100, 100));

        addMouseWheelListener(new java.awt.event.MouseWheelListener()
        {
            public void mouseWheelMoved(java.awt.event.MouseWheelEvent evt)
            {
                formMouseWheelMoved(evt);
            }
        });

        addMouseListener(new java.awt.event.MouseAdapter()
        {
            public void mouseReleased(java.awt.event.MouseEvent evt) { formMouseReleased(evt); }
            public void mousePressed(java.awt.event.MouseEvent evt) {  formMousePressed(evt); }
        });

        addMouseMotionListener(new java.awt.event.MouseMotionAdapter()
        {
            public void mouseDragged(java.awt.event.MouseEvent evt) { formMouseDragged(evt); }
            public void mouseMoved(java.awt.event.MouseEvent evt) { formMouseMoved(evt); }
        });

        addFocusListener(new java.awt.event.FocusAdapter()
        {
            public void focusGained(java.awt.event.FocusEvent evt) { formFocusGained(evt); }
            public void focusLost(java.awt.event.FocusEvent evt) { formFocusLost(evt); }
        });

        addKeyListener(new java.awt.event.KeyAdapter()
        {
            public void keyPressed(java.awt.event.KeyEvent evt) { formKeyPressed(evt); }
            public void keyReleased(java.awt.event.KeyEvent evt) { formKeyReleased(evt); }
            public void keyTyped(java.awt.event.KeyEvent evt) { formKeyTyped(evt); }
        });
    }

    private void formKeyTyped(KeyEvent evt)
    {//GEN-FIRST:event_formKeyTyped
        inputKeyChar = evt.getKeyChar();
        // Locale.toString gives language and country, such as "de_DE", so only those exact pairs
        // match below; "de" alone or "de_AT" does not.
        String locale = evt.getComponent().getInputContext().getLocale().toString();

        // DE IT ES locale, keydown - keypress - keypress single unicode key event
        if ((locale.equalsIgnoreCase("de_DE") || locale.equalsIgnoreCase("it_IT") ||
             locale.equalsIgnoreCase("es_ES")) &&
            evt.getKeyCode() == KeyEvent.VK_UNDEFINED && PressKeyChar != inputKeyChar)
        {
            evt.setKeyChar(inputKeyChar);
            evt.setKeyCode(KeyEvent.VK_UNDEFINED);
            processLocalKeyEvent2(evt);
        }
    }//GEN-LAST:event_formKeyTyped

    private void formFocusLost(FocusEvent evt)
    {//GEN-FIRST:event_formFocusLost
        System.out.println("focus lost");
        // Key releases that happen after focus leaves never reach this pane, so the client's key
        // flush runs here.
        m_rfb.flushKeyEvent();
    }//GEN-LAST:event_formFocusLost

    private void formFocusGained(FocusEvent evt)
    {//GEN-FIRST:event_formFocusGained
        System.out.println("focus gained");
        this.setFocusable(true);
        this.requestFocus();
    }//GEN-LAST:event_formFocusGained

    private void formMouseWheelMoved(MouseWheelEvent evt)
    {//GEN-FIRST:event_formMouseWheelMoved
        // Only unit (line) scrolls are sent; block scrolls are ignored.
        if (evt.getScrollType() == MouseWheelEvent.WHEEL_UNIT_SCROLL)
        {                
            int notches = evt.getUnitsToScroll();
            
            if (m_rfb.inNormalProtocol)
            {
                try {
                    // Only the sign decides the flag: a unit count of 3 passes true, and -3 passes
                    // false.
                    m_rfb.writeWheelEvent(evt, notches > 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }//GEN-LAST:event_formMouseWheelMoved

    private void formMouseDragged(MouseEvent evt)
               {//GEN-FIRST:event_formMouseDragged
        processLocalMouseEvent(evt, true);
    }//GEN-LAST:event_formMouseDragged

    private void formMouseMoved(MouseEvent evt)
    {//GEN-FIRST:event_formMouseMoved
        // The frame is told about every move, including moves throttled below.
        m_frm.onVideoMouseMove(evt);
        long tCurrent = System.currentTimeMillis();
        long diff = tCurrent - m_tPrev;
        // Moves less than 10 ms after the last sent one are dropped, and m_tPrev changes only when
        // a move is sent. For example, with m_tPrev at 1000, a move at 1006 is dropped, and a move
        // at 1012 is sent and sets m_tPrev to 1012. Drags are not throttled.
        if( diff < 10 )
            return;
        processLocalMouseEvent(evt, true);
        m_tPrev = tCurrent;
    }//GEN-LAST:event_formMouseMoved

    private void formMouseReleased(MouseEvent evt)
    {//GEN-FIRST:event_formMouseReleased
        processLocalMouseEvent(evt, false);
    }//GEN-LAST:event_formMouseReleased

    private void formMousePressed(MouseEvent evt)
    {//GEN-FIRST:event_formMousePressed
        // Clicking takes focus so that the key events that follow come to this pane.
        requestFocus();
        processLocalMouseEvent(evt, false);
    }//GEN-LAST:event_formMousePressed

    private void formKeyReleased(KeyEvent evt)
    {//GEN-FIRST:event_formKeyReleased
        // CheckHotkey returns -1 when no hotkey matches. On release, only hotkey 5 goes to
        // ProcessHotkey (with false). Every other key, hotkeys included, is sent unless it is the
        // Windows key.
        int hk = CHotkey.g_hotkey.CheckHotkey(evt.getModifiersEx(), evt.getKeyCode());
        if(hk == 5)
        {
            CHotkey.g_hotkey.ProcessHotkey(m_frm, hk, false);
        }

        else if (evt.getKeyCode()!=KeyEvent.VK_WINDOWS)
        processLocalKeyEvent(evt);
        
        inputKeyChar = '\u30a8';
        
    }//GEN-LAST:event_formKeyReleased

    private void formKeyPressed(KeyEvent evt)
    {//GEN-FIRST:event_formKeyPressed
        // Recorded before the hotkey check, so it is set for every press, including presses the
        // hotkey code handles.
        PressKeyChar = evt.getKeyChar();
        int hk = CHotkey.g_hotkey.CheckHotkey(evt.getModifiersEx(), evt.getKeyCode());
        if(hk != -1)
        {
            CHotkey.g_hotkey.ProcessHotkey(m_frm, hk, true);
        }
        else if(evt.getKeyCode() != KeyEvent.VK_WINDOWS)
        {     
           // Windows key presses, like releases, are never sent.
           processLocalKeyEvent(evt);
       }
    }//GEN-LAST:event_formKeyPressed
    
    protected void paintComponent(Graphics g)
    {//GEN-FIRST:event_formPaint
        Dimension sz = getSize();
        // Drawing goes to a copy, so color changes do not alter the Graphics passed in; it is
        // disposed afterwards.
        g = g.create();
        
        if(m_nViewMode == VIEW_MODE_KVMLOCK)
        {
            g.setColor(Color.BLACK);
            g.fillRect(0, 0, sz.width, sz.height);
            
            g.setColor(Color.WHITE);
            // The name box is the string width plus 2 wide and the font ascent plus 4 high; the
            // baseline at ascent plus 2 leaves a 2-pixel margin above the text.
            g.fillRect(0, 0, g.getFontMetrics().stringWidth(m_rfb.m_sLockUser)+2, g.getFontMetrics().getAscent()+4);
            g.setColor(Color.BLACK);            
            g.drawString(m_rfb.m_sLockUser, 0, 0+g.getFontMetrics().getAscent()+2);
        }
        else
        {   
            // When the client reports no image, the pane is filled black instead of drawn.
            if (m_rfb.isNull())
            {
                g.setColor(Color.BLACK);
                g.fillRect(0, 0, sz.width, sz.height);
            }
            else
            {
                m_rfb.drawImage(g, getSize());
            }
            
            if(m_nViewMode == VIEW_MODE_KMLOCK)
            {
                g.setColor(Color.WHITE);
                g.fillRect(0, 0, g.getFontMetrics().stringWidth(m_rfb.m_sLockUser)+2, g.getFontMetrics().getAscent()+4);
                g.setColor(Color.BLACK);            
                g.drawString(m_rfb.m_sLockUser, 0, 0+g.getFontMetrics().getAscent()+2);
            }
        }
        g.dispose();
    }//GEN-LAST:event_formPaint

    public void processLocalKeyEvent(KeyEvent evt)
    {
        
        // The language code alone, for example "de", is passed here, unlike the full "de_DE" form
        // that formKeyTyped checks.
        if (m_rfb.inNormalProtocol && inputEnabled)
        {
            try {
            Locale l = this.getInputContext().getLocale();
            m_rfb.writeKeyEvent2(evt, l.getLanguage());
            } catch (Exception e) {
            e.printStackTrace();
            }
        }
        // Consumed whether or not it was sent, so later AWT processing skips the event.
        evt.consume();
        
    }

    /**
     * Same as processLocalKeyEvent except that it uses writeKeyEvent3; formKeyTyped calls it for
     * single typed characters.
     */
    public void processLocalKeyEvent2(KeyEvent evt)
    {
        
        if (m_rfb.inNormalProtocol && inputEnabled)
        {
            try {
            Locale l = this.getInputContext().getLocale();
            m_rfb.writeKeyEvent3(evt, l.getLanguage());
            } catch (Exception e) {
            e.printStackTrace();
            }
        }
        evt.consume();
        
    }

    public void processLocalMouseEvent(MouseEvent evt, boolean moved)
    {
        if (m_rfb.inNormalProtocol)
        {
            try {
                // Send failures are printed and swallowed, so an exception never escapes into the
                // event dispatch thread.
                m_rfb.writePointerEvent(evt);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
