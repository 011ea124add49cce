/*
 * Wraps the java.util.prefs user node for this package and gives typed get/put pairs for login,
 * server and window settings, each under its own key. Every accessor checks m_pref first. If the
 * constructor could not get the node, puts do nothing and gets return a fixed fallback, which can
 * differ from the preferences default. Getters read the store on every call, so the next get in
 * the same run sees a put.
 */
package alvodor;

import java.util.prefs.Preferences;

public class COption
{
	public COption()
	{
        try
        {
        	// Any exception here leaves m_pref null, and every accessor treats null as no storage.
        	m_pref = Preferences.userNodeForPackage(COption.class);
        }
        catch(Exception e)
        {
        	m_pref = null;
        }
		m_bShowCursor = true;
		// loadOption and saveOption have empty bodies. Values are read and written key by key by
		// the accessors below.
		loadOption();
	}
	public void loadOption()
	{
	}
    public void saveOption()
    {
    }
    public String getSN()
    {
        if(m_pref!=null)
        {
            return m_pref.get("SN", "");
        }     
        else
        {
            return ""; 
        }
    }
    public void putSN(String sn)
    {
        if(m_pref!=null)
        {
            m_pref.put("SN",sn);
        }        
    }
    public String getUsername()
    {
        if(m_pref!=null)
        {
            return m_pref.get("User", "");
        }     
        else
        {
            return ""; 
        }
    }
    public void putUsername(String user)
    {
        if(m_pref!=null)
        {
            m_pref.put("User",user);
        }        
    }
    public void saveServer(String server)
	{
        if(m_pref!=null)
        {
            m_pref.put("Server", server);
        }       
	}
	
    public String loadServer()
    {
        if(m_pref!=null)
        {
            return m_pref.get("Server", "");
        }     
        else
        {
            return ""; 
        }
    }
    
    public void savePort(String port)
	{
        if(m_pref!=null)
        {
            m_pref.put("Port", port);
        }
		
	}
	public String loadPort()
	{
        if(m_pref!=null)
        {
            // The default port 9000 applies only when a node exists; without one the result is an
            // empty string.
            return m_pref.get("Port", "9000");
        }     
        else
        {
            return ""; 
        }
	}
    public String getPassword()
    {
        if(m_pref!=null)
        {
            return m_pref.get("Pass", "");
        }     
        else
        {
            return ""; 
        }
    }
    public void putPassword(String pass)
    {
        if(m_pref!=null)
        {
            m_pref.put("Pass",pass);
        }        
    } 
    
    public boolean getSavePassword()
    {
        if(m_pref!=null)
        {
            // Defaults to true when the key is absent, both with and without a node.
            return m_pref.getBoolean("SavePass", true);
        }     
        else
        {
            return true; 
        }
    }
    public void putSavePassword(boolean bSave)
    {
        if(m_pref!=null)
        {
            m_pref.putBoolean("SavePass",bSave);
        }        
    }     
    
    public int getWinState()
    {
        if(m_pref!=null)
        {
            return m_pref.getInt("WinState", 0);
        }     
        else
        {
            return 0; 
        }
    }
    public void putWinState(int state)
    {
        if(m_pref!=null)
        {
            m_pref.putInt("WinState",state);
        }        
    }  
    
    /**
     * The window defaults 100, 100, 640x480 apply only when a node exists; without one all four
     * geometry getters return 0.
     */
    public int getWinLeft()
    {
        if(m_pref!=null)
        {
            return m_pref.getInt("WinLeft", 100);
        }     
        else
        {
            return 0; 
        }
    }
    public void putWinLeft(int left)
    {
        if(m_pref!=null)
        {
            m_pref.putInt("WinLeft",left);
        }        
    }      

    public int getWinTop()
    {
        if(m_pref!=null)
        {
            return m_pref.getInt("WinTop", 100);
        }     
        else
        {
            return 0; 
        }
    }
    public void putWinTop(int top)
    {
        if(m_pref!=null)
        {
            m_pref.putInt("WinTop",top);
        }        
    }     
    
    public int getWinWidth()
    {
        if(m_pref!=null)
        {
            return m_pref.getInt("WinWidth", 640);
        }     
        else
        {
            return 0; 
        }
    }
    public void putWinWidth(int width)
    {
        if(m_pref!=null)
        {
            m_pref.putInt("WinWidth",width);
        }        
    } 
    
    public int getWinHeight()
    {
        if(m_pref!=null)
        {
            return m_pref.getInt("WinHeight", 480);
        }     
        else
        {
            return 0; 
        }
    }
    public void putWinHeight(int height)
    {
        if(m_pref!=null)
        {
            m_pref.putInt("WinHeight",height);
        }        
    }     
    
    /**
     * A plain field, not kept in preferences. COptionSecurity reads it to pre-fill both of its
     * fields.
     */
    public String m_sPass;
    public boolean m_bShowCursor;
    public boolean m_bAutoHide;
    /**
     * Public, and null when the preferences node could not be obtained.
     */
    public Preferences m_pref;
}
