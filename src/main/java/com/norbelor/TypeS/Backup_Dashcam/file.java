/*
 * A list entry that groups the clips listed under it: it holds a display name, page strings, an
 * owning `even` object, and lists of `file_click` and `file_data` children. It can be built as a
 * dated folder header or as a message entry, and `isSection` returns 0.
 */
package com.norbelor.TypeS.Backup_Dashcam;

import java.util.ArrayList;

public class file  implements Itemcarface{
    public String name;
    public String real_name;
    public String page_anme;
    public String sc_page;
    public even belong_obj;

    public ArrayList<file_click> m_file_click=new ArrayList<file_click>();
    public ArrayList<file_data> m_file_data=new ArrayList<file_data>();
    public boolean isshow=true;
    public boolean isclick=false;
    public boolean ismessage=false;
    /**
     * Builds `real_name` by putting dashes after the fourth and sixth characters of `tab`, so
     * "abcdefgh" becomes "abcd-ef-gh". `tab` must have at least six characters, or `substring`
     * throws `StringIndexOutOfBoundsException`.
     */
    public file(String tab,String head,String item,even obj)
    {
        String[] a=tab.trim().split("");
        real_name=tab.substring(0,4)+"-"+tab.substring(4,6)+"-"+tab.substring(6);
        this.name=tab;
        this.page_anme=head;
        this.sc_page=item;
        this.belong_obj=obj;
        this.isclick=true;
        this.ismessage=false;
    }
    /**
     * Builds a message entry: `name` and the page fields stay null, and `ismessage` is true.
     */
    public file(String tab,even obj)
    {
        this.real_name=tab;
        this.belong_obj=obj;
        this.isclick=true;
        this.ismessage=true;
    }
    @Override
    public int isSection() {
        return 0;
    }
}
