/*
 * Holds a reference to the main activity and a global debug flag.
 */
package com.selrara.fiinote.editor;

public final class NoteRef
{
    public static boolean debugMode=false; 
    
    private FiiNote note;
    
    public NoteRef(FiiNote activity)
    {
        note=activity;
    }
}
