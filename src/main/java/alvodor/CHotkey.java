/*
 * Holds the configurable hotkeys as packed int codes, loads and saves them under fixed Preferences
 * keys, and formats them for display. CheckHotkey packs a live key press into the same format and
 * returns the index of the matching slot, or -1. ProcessHotkey takes such an index and acts on the
 * given ClientFrame and its m_rfb. Slot indexes line up with m_hotkeyname and with the cases in
 * ProcessHotkey's switch, and g_hotkey holds one shared instance.
 */
package alvodor;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.util.prefs.Preferences;

/**
 * hotkey setting
 * 
 * Stored codes keep the key code in the low 16 bits and the modifiers
 * in the high bits: 0x2000000 Ctrl, 0x4000000 Alt, 0x8000000 Shift.
 */
public class CHotkey {
    /**
     * The display order here fixes what each index means in loadHotkey, saveHotkey and
     * ProcessHotkey, so entries must not be reordered independently.
     */
    public String m_hotkeyname[] =
    {
        "Toggle screen mode",
        "Adjust video",
        "Toggle OSD",
        "Toggle pointer display",
        "Adjust mouse",
        "Substitute ALT key",
        "Exit remote view",
    };

    /**
     * Eight slots, one per Preferences key in loadHotkey and saveHotkey; slot i pairs with
     * m_hotkeyname[i] for i from 0 to 6.
     */
    public int m_hotkeycode[] = new int[8];

    public static CHotkey g_hotkey = new CHotkey();

    public void loadHotkey(Preferences prefs)
    {
        // Each default is used only when the key is absent; the first one packs VK_F (0x46) with
        // the Alt bit into 0x4000046, shown as Alt+F.
        m_hotkeycode[0] = prefs.getInt("full", KeyEvent.VK_F | 0x4000000);
        m_hotkeycode[1] = prefs.getInt("video", KeyEvent.VK_V | 0x4000000);
        m_hotkeycode[2] = prefs.getInt("osd", KeyEvent.VK_O | 0x4000000);
        m_hotkeycode[3] = prefs.getInt("cursor", KeyEvent.VK_P | 0x4000000);
        m_hotkeycode[4] = prefs.getInt("mouse", KeyEvent.VK_M | 0x4000000);
        // The ALT substitute defaults to a bare F12 with no modifier bits set.
        m_hotkeycode[5] = prefs.getInt("alt", KeyEvent.VK_F12);
        m_hotkeycode[6] = prefs.getInt("exit", KeyEvent.VK_E | 0x4000000);
        m_hotkeycode[7] = prefs.getInt("scale", KeyEvent.VK_S | 0x4000000);
    }

    public void saveHotkey(Preferences prefs)
    {
        prefs.putInt("full", m_hotkeycode[0]);
        prefs.putInt("video", m_hotkeycode[1]);
        prefs.putInt("osd", m_hotkeycode[2]);
        prefs.putInt("cursor", m_hotkeycode[3]);
        prefs.putInt("mouse", m_hotkeycode[4]);
        prefs.putInt("alt", m_hotkeycode[5]);
        prefs.putInt("exit", m_hotkeycode[6]);
        prefs.putInt("scale", m_hotkeycode[7]);
    }
    
    String GetName(int index)
    {
        return m_hotkeyname[index];
    }
    public int GetKeyCount()
    {
        return m_hotkeyname.length;
    }
    String GetKeyString(int index)
    {
        // Modifier names are always added in Ctrl, Alt, Shift order; for example, 0x6000046
        // formats as "Ctrl+Alt+F".
        String strRet = new String();
        int nCode = m_hotkeycode[index];

        if ((nCode & 0x2000000) == 0x2000000)
        {
            strRet += "Ctrl+";
        }
        if ((nCode & 0x4000000) == 0x4000000)
        {
            strRet += "Alt+";
        }
        if ((nCode & 0x8000000) == 0x8000000)
        {
            strRet += "Shift+";
        }
        strRet += KeyEvent.getKeyText(nCode&0xFFFF);
        
        return strRet;
    }
    void SetKeyCode(int index, int code)
    {
        m_hotkeycode[index] = code;
    }
    int CheckHotkey(int nModifiers, int nKeyCode)
    {
        // nModifiers must use the extended _DOWN_MASK bits, as getModifiersEx returns them. For
        // example, Alt+V becomes 0x56 | 0x4000000, which matches slot 1 under the defaults.
        int nCode = nKeyCode;

        if ((nModifiers & InputEvent.CTRL_DOWN_MASK) == InputEvent.CTRL_DOWN_MASK)
        {
            nCode |= 0x2000000;
        }
        if ((nModifiers & InputEvent.ALT_DOWN_MASK) == InputEvent.ALT_DOWN_MASK)
        {
            nCode |= 0x4000000;
        }
        if ((nModifiers & InputEvent.SHIFT_DOWN_MASK) == InputEvent.SHIFT_DOWN_MASK)
        {
            nCode |= 0x8000000;
        }
        // Returns the lowest matching index, so when two slots hold the same code the earlier one
        // wins. The scan runs up to GetKeyCount, which counts names rather than code slots.
        for (int i = 0; i < GetKeyCount(); i++)
        {
            // the ALT substitute key also matches its bare key code
            if (i == 5)
            {
                // The raw key code is compared too, so a key set without modifiers matches even
                // when modifiers are held; a key set with modifiers matches them exactly.
                if (m_hotkeycode[i] == nKeyCode || m_hotkeycode[i] == nCode)
                {
                    return i;
                }
            }
            else
            {
                if (m_hotkeycode[i] == nCode)
                {
                    return i;
                }
            }
        }
        return -1;
    }

    void ProcessHotkey(ClientFrame fm, int nIndex, boolean bPressed)
    {
        try
        {
        // Toggle cases flip the frame's current state, and every case except 5 flushes pending key
        // events first. Case 5 instead forwards a synthetic left ALT press or release that follows
        // bPressed. Any other index does nothing. Only IOException is caught; other exceptions
        // reach the caller.
        switch (nIndex)
        {
            case 0:
                fm.m_rfb.flushKeyEvent();
                if(fm.m_bFullMode)
                    fm.showFullMode(false);
                else
                    fm.showFullMode(true);
                break;
            case 1:
                fm.m_rfb.flushKeyEvent();
                new COptionVideo(fm, fm.m_rfb).setVisible(true);
                break;
            case 2:
                fm.m_rfb.flushKeyEvent();
                if(fm.m_bShowOSD)
                    fm.showToolbar( false );
                else
                    fm.showToolbar( true );
                break;
            case 3:
                fm.m_rfb.flushKeyEvent();
                if(fm.m_bShowCursor)
                    fm.showLocalCursor( false );
                else
                    fm.showLocalCursor( true );
                break;
            case 4:
                fm.m_rfb.flushKeyEvent();
                fm.m_rfb.writeMouseSync();
                break;
            case 5:
                KeyEvent e = new KeyEvent(fm, bPressed ? KeyEvent.KEY_PRESSED: KeyEvent.KEY_RELEASED,
                    0, 0, KeyEvent.VK_ALT, (char)0, KeyEvent.KEY_LOCATION_LEFT);
                fm.m_rfb.writeKeyEvent2(e, "en");
                break;
            case 6:
                fm.m_rfb.flushKeyEvent();
                fm.exitRfb();
                break;
        }
        }
        catch(IOException e)
        {
            // a failed key write is ignored
        }
    }
}
