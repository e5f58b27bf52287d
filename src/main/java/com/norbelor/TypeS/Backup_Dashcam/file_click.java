/*
 * A clickable list item with a name, a page string, and a list of `file_data` children.
 */
package com.norbelor.TypeS.Backup_Dashcam;

import java.util.ArrayList;

public class file_click implements Itemcarface{
    public String name;
    public String real_name;
    public String page_anme;
    public ArrayList<file_data> m_file_data=new ArrayList<file_data>();
    public file_click(String child,String head)
    {
        this.real_name=child;
        this.name=child;
        this.page_anme=head;
    }
    /**
     * Returns 2, unlike the other `Itemcarface` types shown here, which return 0.
     */
    @Override
    public int isSection() {
        return 2;
    }
}
