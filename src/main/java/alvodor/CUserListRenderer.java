/*
 * Renders each entry of a Swing list as a label showing the entry's text and an icon picked from
 * its state code. One label is reused for every cell: each call to getListCellRendererComponent
 * resets colors, font, text and icon, then returns the label itself. The six icons are loaded from
 * classpath resources once, when the renderer is built.
 */
package alvodor;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class CUserListRenderer extends JLabel implements ListCellRenderer
{
    ImageIcon m_iconAll, m_iconDis, m_iconKM, m_iconKM2, m_iconKVM, m_iconKVM2;

    public CUserListRenderer()
    {
        // JLabel is transparent by default, so without this the selection background set for each
        // cell would never be painted.
        setOpaque(true);

        // Icons are loaded once here and shared by every cell this renderer draws.
        m_iconAll = new ImageIcon(getClass().getResource("/res/alluser.PNG"));
        m_iconDis = new ImageIcon(getClass().getResource("/res/chaten.PNG"));
        m_iconKVM = new ImageIcon(getClass().getResource("/res/kvmlock.PNG"));
        m_iconKVM2 = new ImageIcon(getClass().getResource("/res/kvmlock2.PNG"));
        m_iconKM = new ImageIcon(getClass().getResource("/res/kmlock.PNG"));
        m_iconKM2 = new ImageIcon(getClass().getResource("/res/kmlock2.PNG"));
    }  
    
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus )
    {
        // Colors are set on every call, in both branches, because the same label is reused and
        // would otherwise keep the previous cell's colors.
        if( isSelected )
        {
            setBackground(list.getSelectionBackground());
            setForeground(list.getSelectionForeground());
        }
        else
        {
            setBackground(list.getBackground());
            setForeground(list.getForeground());
        }

        // Every list element must be a CUserInfo; any other type fails this cast.
        CUserInfo user = (CUserInfo)value;

        setFont(list.getFont());

        setText(value.toString());
        if(user.m_nID == -1)
            setIcon(m_iconAll);
        
        // user state codes: 1 chat, 2/3 KVM lock, 4/5 KM lock, 8 all users
        switch(user.m_nState)
        {
        case 1:            
            setIcon(m_iconDis);
            break;
        case 2:            
            setIcon(m_iconKVM);
            break;
        case 3:            
            setIcon(m_iconKVM2);
            break;
        case 4:            
            setIcon(m_iconKM);
            break;
        case 5:            
            setIcon(m_iconKM2);
            break;
        case 8:
            setIcon(m_iconAll);
            break;     
        // States not listed clear the icon, so the reused label does not keep an icon left over
        // from the previous cell.
        default:setIcon(null);
        }
        return this;
    }
}
