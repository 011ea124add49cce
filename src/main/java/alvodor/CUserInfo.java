/*
 * Holds a user's id, name and state. toString returns only the name, which is what list widgets
 * display.
 */
package alvodor;

public class CUserInfo {
    int     m_nID;    
    String  m_sName;
    int     m_nState;

    public CUserInfo(int id, String name, int state) {
        m_nID = id;
        m_sName = name;
        m_nState = state;
    }

    @Override
    public String toString(){
        return m_sName;
    }
}
