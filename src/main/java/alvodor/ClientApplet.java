package alvodor;

import java.applet.Applet;
import java.awt.Graphics;

import javax.swing.SwingUtilities;

public class ClientApplet extends Applet
{
    public CRfbClient   m_rfb;
    public ClientFrame m_frm;

    public ClientApplet()
    {
    }

    public void init()
    {
        System.out.println("applet init");
    }

    public void start()
    {
        System.out.println("applet start");
        
        String host = getParameter("host");
        String port = getParameter("port");
        String user = getParameter("user");
        String pass = getParameter("pass");
        System.out.println("host:" + host + "port:" + port);

        m_rfb = new CRfbClient();
        // Integer.parseInt throws NumberFormatException if "port" is missing or not numeric, and
        // nothing here catches it.
        if(m_rfb.connect(host, Integer.parseInt(port)))
        {
            // A failed login returns without creating a window.
            if( !m_rfb.login(user, pass) )
            {
                return;
            }
            
            try
            {
                // invokeAndWait builds the frame on the event dispatch thread and blocks start()
                // until it is done. A failure is logged and ends the session; m_frm may stay null.
                SwingUtilities.invokeAndWait(new Runnable()
                {
                    public void run()
                    {
                        createGUI();
                    }
                });
            }
            catch (Exception e)
            {
                System.err.println("createGUI didn't successfully complete");
                m_rfb.writeExit();
            }
      }
    }

    public void stop()
    {
        System.out.println("applet stop");
        // Both are null-checked, so stop() is safe after a failed start(). m_frm is cleared so a
        // second stop() does not dispose it again. The frame is disposed on the event thread, as
        // closeWindow() does when the exit ends the session: two disposes from other threads at
        // once can leave one waiting forever.
        if(m_rfb != null)
        {
            m_rfb.writeExit();
        }
        if(m_frm != null)
        {
            SwingUtilities.invokeLater(m_frm::dispose);
            m_frm = null;
        }
    }

    public void destroy()
    {
        System.out.println("applet destroy");
    }

    public void paint( Graphics g )
    {
    }

    public void createGUI()
    {
        System.out.println("create gui");
        
        m_frm = new ClientFrame(m_rfb);
        m_frm.setVisible(true);
        m_frm.startRfb();
    }
}
