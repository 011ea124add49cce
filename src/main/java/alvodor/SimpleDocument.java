/*
 * A plain text model that rejects any insertion that would take its length past a maximum, and
 * that can upper-case each inserted character.
 */
package alvodor;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class SimpleDocument extends PlainDocument
{
    private int m_nMaxChar;
    private boolean m_bUpperCase;
     
    public SimpleDocument( int nMaxChar, boolean bUpper )
    {
        m_nMaxChar = nMaxChar;
        m_bUpperCase = bUpper;
    }
 
    public void insertString(int offset, String str, AttributeSet attr)
        throws BadLocationException
    {
        if( str == null )
            return;
 
        // The whole string is dropped, not cut short: with a maximum of 8 and 6 characters
        // present, inserting "abc" adds nothing.
        if((getLength() + str.length()) > m_nMaxChar )
            return;
 
        if( m_bUpperCase )
        {
            char[] upper = str.toCharArray();
            for(int i=0; i<upper.length; i++)
            {
                // Converting one char at a time keeps the length unchanged, so the length check
                // above still holds.
                upper[i] = Character.toUpperCase(upper[i]);
            }
            super.insertString(offset, new String(upper), attr);
        }
        else
        {
            super.insertString(offset, str, attr);
        }
    }
}
