/*
 * Custom-painted toolbar panel: a grip of dots at the top left, a black area below y 25 and a line
 * of white status text. showText sets the steady text. showText2 starts a 100 ms timer that
 * scrolls a second text from the right edge until it has fully left on the left, after which the
 * steady text returns. Each paint also copies the client's user list into m_rfb.m_Users when
 * m_rfb.m_nUserVersion has changed, then calls m_rfb.updateUI.
 */
package alvodor;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.Timer;

public class CToolbar extends JPanel
{
   private ImageIcon m_imgCaps;
   private ImageIcon m_imgNum;
   private ImageIcon m_imgScr;
   private Timer m_Timer;
   private Action timerAction;
   private String m_sText = "0x0";
   private String m_sText2 = "";
   private int m_nXPos = 0;
   /**
    * Starts at -1, so the first paint copies the list unless the client's version is also -1.
    */
   private int m_nUserVersion = -1;

    public CRfbClient m_rfb = null;

    public CToolbar(CRfbClient rfb)
    {
        m_rfb = rfb;
        initComponents();

        m_imgCaps = new ImageIcon(getClass().getResource("/res/caps.PNG"));
        m_imgNum = new ImageIcon(getClass().getResource("/res/num.PNG"));
        m_imgScr = new ImageIcon(getClass().getResource("/res/scr.PNG"));
        // scrolls the secondary text to the left
        timerAction = new AbstractAction(){
            public void actionPerformed(ActionEvent e){
                m_nXPos -= 3;
                repaint();
            }
        };
        m_Timer = new Timer(100,timerAction);
    }    

    private void initComponents() {
        setLayout(null);
    }
    
    /**
     * The three lines in each row overlap by one pixel, so the later colour wins. A dot is
     * therefore 4 pixels wide and 3 high, with the last colour of each row covering two pixels.
     */
    void DrawDot(Graphics2D g, int x, int y){
        g.setColor(new Color(214,207,198));
        g.drawLine(x,y,x+1,y);
        g.setColor(new Color(181,178,173));
        g.drawLine(x+1,y,x+2,y);
        g.setColor(new Color(231,231,231));
        g.drawLine(x+2,y,x+3,y);

        g.setColor(new Color(181,178,165));
        g.drawLine(x,y+1,x+1,y+1);
        g.setColor(new Color(140,138,123));
        g.drawLine(x+1,y+1,x+2,y+1);
        g.setColor(new Color(255,255,255));
        g.drawLine(x+2,y+1,x+3,y+1);

        g.setColor(new Color(231,231,231));
        g.drawLine(x,y+2,x+1,y+2);
        g.setColor(new Color(255,255,255));
        g.drawLine(x+1,y+2,x+2,y+2);
        g.setColor(new Color(255,251,255));
        g.drawLine(x+2,y+2,x+3,y+2);

    }

    @Override
    protected void paintComponent(Graphics g) {
        if(this.isOpaque()){
            g.setColor(this.getBackground());
            g.fillRect(0,0,this.getWidth(),this.getHeight());

            g.setColor(new Color(0,0,0));
            g.fillRect(1,25,this.getWidth()-2,this.getHeight()-26);

 
            g.setColor(new Color(255,255,255));
            if (m_Timer.isRunning()){
                // Scrolling stops once the text's right edge has passed the left edge. With a
                // 300-pixel panel and a 96-pixel string, m_nXPos must fall below -100, which takes
                // 134 ticks, about 13.4 seconds.
                if (m_nXPos<-(g.getFontMetrics().stringWidth(m_sText2)+4)){
                    m_Timer.stop();
                    g.drawString(m_sText, 4, 24+g.getFontMetrics().getAscent());
                }
                g.drawString(m_sText2, 4+m_nXPos, 24+g.getFontMetrics().getAscent());
            } else {
                g.drawString(m_sText, 4, 24+g.getFontMetrics().getAscent());
            }           

        }

        Graphics2D g2d = (Graphics2D)g.create();
        
        int x = 5;
        int y = 5;
        // Draws four dots stacked 4 pixels apart, at y 5, 9, 13 and 17.
        for (int i=0;i<4;i++){
            DrawDot(g2d,x,y);
            y+=4;
        }
        g2d.dispose();

        // refresh the shown user list when the client's list has changed
        if (m_nUserVersion!=m_rfb.m_nUserVersion){
            // The list is rebuilt from copies of each entry, so later changes to m_UserList
            // entries do not appear until the version changes again.
            m_rfb.m_Users.removeAllElements();
            for (int i=0;i<m_rfb.m_UserList.size();i++){
                CUserInfo ui = m_rfb.m_UserList.get(i);
                m_rfb.m_Users.addElement(new CUserInfo(ui.m_nID,ui.m_sName,ui.m_nState));
            }
            m_nUserVersion = m_rfb.m_nUserVersion;
        }

        m_rfb.updateUI();
        
    }

    public void showText(String s) {
        m_sText = s;
        repaint();
    }
    public void showText2(String s) {
        m_sText2 = s;
        // Restarting the timer and resetting m_nXPos to the panel width makes each new text start
        // just past the right edge, since it is drawn at 4 plus that width.
        m_Timer.restart();
        m_nXPos = this.getSize().width;
        repaint();
    }

}
