/*
 * One remote recording entry with a name, a page string, and a map of extra values. Its folder
 * sets whether it is a video or an event, and a thumbnail bitmap or file can be attached to it.
 */
package com.norbelor.TypeS.Backup_Dashcam;

import android.graphics.Bitmap;

import java.io.File;
import java.util.HashMap;

public class file_data implements Itemcarface{
    public boolean isvideo=true;
    public boolean isdelete=false;
    public boolean nodowload=false;
    public String name;
    public String real_name;
    public String page_anme;
    public Bitmap m_bitmap;
    public boolean isevent=false;
    public HashMap<String,String> file_value;
    /**
     * `volatile` makes a path set by `filemanage.createfile` or `loadfile` visible to other
     * threads without locking.
     */
    public volatile File m_bitmap_file=null;
    public file_data(String folder,String tab, String head, HashMap<String,String> value)
    {
       String[] a=tab.trim().split("");
        // The folder is matched exactly, trailing slash included; any other folder leaves the
        // entry a non-event video.
        if(folder.equals("snapshots/"))
        {
            this.isvideo=false;
        }
        if(folder.equals("event/"))
        {
            this.isevent=true;
        }
        this.real_name=tab;
        this.name=tab;
        this.page_anme=head;
        this.file_value=value;
    }

    @Override
    public int isSection() {
        return 0;
    }
}
