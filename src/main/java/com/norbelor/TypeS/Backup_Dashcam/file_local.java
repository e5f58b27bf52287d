/*
 * A clip stored on the phone, or a group header. `option_falg` tells the two kinds apart, and each
 * clip carries its `File`, date, video flag and an optional thumbnail bitmap or file.
 */
package com.norbelor.TypeS.Backup_Dashcam;

import android.graphics.Bitmap;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class file_local implements Itemcarface{
    /**
     * Set to 0 by the file constructors and 2 by the group constructor; `filemanage.loadfile2`
     * skips entries whose value is 2.
     */
    public int option_falg=0;
    public String name;
    public String real_name;
    public String page_anme;
    public boolean video_falg;
    public int show=0;
    public Bitmap m_bitmap;
    public File bitmap_file=null;
    public File file_name;
    public Date date;
    public file_local (String tab,String head,File file,boolean v,Date date1)
    {
        this.real_name=tab;
        this.name=tab;
        this.page_anme=head;
        this.file_name=file;
        this.video_falg=v;
        this.option_falg=0;
        this.show=0;
        this.date=date1;
    }
    /**
     * Group header constructor: the list argument is not stored, and `name`, `file_name` and
     * `date` stay null.
     */
    public file_local (String tab,ArrayList<file_local> file)
    {
        this.real_name=tab;
        this.option_falg=2;
    }
    /**
     * Same as the first constructor, with `video_falg` fixed to true.
     */
    public file_local (String tab,String head,File file,Date date1)
    {
        this.real_name=tab;
        this.name=tab;
        this.page_anme=head;
        this.file_name=file;
        this.video_falg=true;
        this.option_falg=0;
        this.show=0;
        this.date=date1;
    }


    @Override
    public int isSection() {
        return 0;
    }
}
