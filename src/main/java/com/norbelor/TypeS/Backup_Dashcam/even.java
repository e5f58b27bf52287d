/*
 * Holds a title and two further strings for one list entry, shown by default, and reports
 * isSection as 1.
 */
package com.norbelor.TypeS.Backup_Dashcam;

public class even implements Itemcarface {
    public String name;
    public String page_name;
    public String value_name;
    public boolean isshow=true;
    public even(String title,String page_name,String value_name){
        this.name=title;
        this.page_name=page_name;
        this.value_name=value_name;

    }

    @Override
    public int isSection() {
        return 1;
    }
}
