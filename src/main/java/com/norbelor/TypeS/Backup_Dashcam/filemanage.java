/*
 * Manages thumbnail JPEGs under the `Type_S_Drive` folder at
 * `GlobalVars.default_storage_root_path`. The constructor creates the folder tree. The
 * `createfile` methods write a bitmap to disk and store the resulting path on the entry. The
 * `loadfile` methods point entries at their expected paths or prune stale files. The `deletfile`
 * methods delete thumbnails whose matching `.mp4` name is not in a given list. Dashcam entries use
 * `sd_video_thumb`; phone entries use `mobile_video_thumb`.
 */
package com.norbelor.TypeS.Backup_Dashcam;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.norbelor.TypeS.Backup_Dashcam.utils.GlobalVars;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class filemanage {
    public filemanage(AlbumActivity a)
    {
        String state= Environment.getExternalStorageState();
        if(!Environment.MEDIA_MOUNTED.equals(state)){
            Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
        }
        // The base folder is created before its subfolders because `mkdir` does not create missing
        // parents. Failures are not reported, since the return values are ignored.
        File base_folder =new File(GlobalVars.default_storage_root_path+"/Type_S_Drive");
        File mobile_image =new File(GlobalVars.default_storage_root_path+"/Type_S_Drive/mobile_video_thumb");
        File DashCam_image =new File(GlobalVars.default_storage_root_path+"/Type_S_Drive/sd_video_thumb");
        File download_folder =new File(GlobalVars.default_storage_root_path+"/Type_S_Drive/download_video");
        if(!base_folder .exists())
            base_folder.mkdir();
        if(!mobile_image.exists())
            mobile_image.mkdir();
        if(!DashCam_image.exists())
           DashCam_image.mkdir();
        if(!download_folder.exists())
            download_folder.mkdir();
    }
    //DashcamImage
    public void createfile(Bitmap bitmap,file_data fd_data)
    {
        // The thumbnail name is the clip name with `.mp4` swapped for `.jpg`, so "clip.mp4"
        // becomes "clip.jpg". `replaceAll` reads the pattern as a regex.
        File photoFile=new File(GlobalVars.default_storage_root_path+"/Type_S_Drive/sd_video_thumb", fd_data.name.replaceAll(".mp4",".jpg"));
        // The path is stored before the write, so the entry refers to the file even when the write
        // then fails.
        fd_data.m_bitmap_file=photoFile;
        try{
            ByteArrayOutputStream baos= new ByteArrayOutputStream();
            // JPEG at quality 70. The bytes are compressed in memory first and then written in one
            // call.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos);
            byte[] bitmapbyte=baos.toByteArray();
            FileOutputStream fileOutputStream=new FileOutputStream(photoFile);
            fileOutputStream.write(bitmapbyte);
            fileOutputStream.close();
        }catch (IOException e)
        {
            e.toString();
        }
    }
    //TypeS Drive video file
    public void createfile2(file_local fd_data)
    {
        File photoFile=new File(GlobalVars.default_storage_root_path+"/Type_S_Drive/mobile_video_thumb", fd_data.name.replaceAll(".mp4",".jpg"));
        fd_data.bitmap_file=photoFile;
        try{
            ByteArrayOutputStream baos= new ByteArrayOutputStream();
            fd_data.m_bitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos);
            byte[] bitmapbyte=baos.toByteArray();
            FileOutputStream fileOutputStream=new FileOutputStream(photoFile);
            fileOutputStream.write(bitmapbyte);
            fileOutputStream.close();
            // The bitmap is recycled only after a successful write and must not be drawn
            // afterwards. If an `IOException` is thrown, it is caught and the bitmap is left as it
            // was.
            fd_data.m_bitmap.recycle();
            fd_data.bitmap_file=photoFile;
        }catch (IOException e)
        {
            e.toString();
        }
    }

    /**
     * Keeps each dashcam thumbnail whose name, with `.jpg` changed to `.mp4`, is in `value`, and
     * deletes the rest. For example, "a.jpg" survives only if `value` holds "a.mp4". An empty list
     * deletes every thumbnail.
     */
    public void deletfile(ArrayList<String> value)
    {
        File dirfile=new File(GlobalVars.default_storage_root_path+"/Type_S_Drive/sd_video_thumb");
        File[] filelist=dirfile.listFiles();
        // `listFiles` returns null when the folder is missing or cannot be read.
        if(filelist==null)
        {
            return;
        }
        for(int i=0;i<filelist.length;i++)
        {
            String file_name_get=filelist[i].getName().replaceAll(".jpg",".mp4");
            boolean falg=false;
            for(String file_s:value)
            {
                if(file_s.equals((file_name_get)))
                {
                    falg=true;
                }
            }
            if(!falg)
            {
                filelist[i].delete();
            }
        }
    }
    /**
     * Same pruning as `deletfile`, applied to the phone thumbnail folder.
     */
    public void deletfile2(ArrayList<String> value)
    {
        File dirfile=new File(GlobalVars.default_storage_root_path+"/Type_S_Drive/mobile_video_thumb");
        File[] filelist=dirfile.listFiles();
        int size=filelist.length;
        for(int i=0;i<filelist.length;i++)
        {
            String file_name_get=filelist[i].getName().replaceAll(".jpg",".mp4");
            boolean falg=false;
            for(String file_s:value)
            {
                if(file_s.equals((file_name_get)))
                {
                    falg=true;
                }
            }
            if(!falg)
            {
                filelist[i].delete();
            }
        }
    }
    //dashcambitmap
    public void loadfile(ArrayList<file_data> list)
    {
        File dirfile=new File(GlobalVars.default_storage_root_path+"/Type_S_Drive/sd_video_thumb");
        File[] filelist=dirfile.listFiles();
        for(file_data file_datas:list)
        {
            if(file_datas.isvideo)
            {
                file_datas.m_bitmap_file=new File(GlobalVars.default_storage_root_path+"/Type_S_Drive/sd_video_thumb/"+file_datas.name.replaceAll(".mp4",".jpg"));
            }else
            {
                file_datas.m_bitmap_file=new File(GlobalVars.default_storage_root_path+"/Type_S_Drive/download_video/"+file_datas.name);
            }

        }

    }
    //mobile_bitmap
    public void loadfile2(ArrayList<file_local> list)
    {
        File dirfile=new File(GlobalVars.default_storage_root_path+"/Type_S_Drive/mobile_video_thumb");
        File[] filelist=dirfile.listFiles();
        int size=filelist.length;
        for(file_local file:list)
        {
            if(file.option_falg==2)
            {
                continue;
            }
            BitmapFactory.Options options=new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        }
        for(File file:filelist)
        {
            // `replace` is literal and changes every "jpg" in the name, so "a.jpg" becomes
            // "a.mp4".
            String file_name_get=file.getName().replace("jpg","mp4");;
            boolean falg=false;
            for(file_local file_s:list)
            {
                // Group entries have a null name and never match.
                if(file_name_get.equals(file_s.name))
                {
                    falg=true;
                }
            }
            // A thumbnail that matches no entry's `name` is deleted.
            if(!falg)
            {
                file.delete();
            }
        }
    }


}
