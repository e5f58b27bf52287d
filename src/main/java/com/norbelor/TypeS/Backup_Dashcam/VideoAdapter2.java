/*
 * Binds a list of local dashcam files to a RecyclerView, one thumbnail row each, and turns taps on
 * a row into actions. onBindViewHolder picks the thumbnail: video entries read their bitmap_file,
 * other entries read a JPEG in the download folder named after the entry, and a placeholder is
 * used when no image is found. Each VideoViewHolder routes clicks by view id to one of three
 * actions: delete with confirmation, share through a content or file Uri, or open a viewer or
 * player activity. The list is shared by reference with AlbumActivity, and deleting an entry
 * removes it here and then refreshes through the activity's adapter reference.
 */
package com.norbelor.TypeS.Backup_Dashcam;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import app.util.TextHelper;
import com.norbelor.TypeS.Backup_Dashcam.utils.GlobalVars;
import com.norbelor.TypeS.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class VideoAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Backing list, held by reference as passed to the constructor; getItemCount, binding and
     * every click read it, and the delete handler removes from it.
     */
    public ArrayList<file_local> m_file_local;
    public AlbumActivity albumActivity;
    /**
     * One confirmation dialog shared by all rows; while it is showing, further delete taps on any
     * row return early.
     */
    public AlertDialog dialog;
    public AtomicBoolean enabled_false = new AtomicBoolean(false);


   public VideoAdapter2(Context context,AlbumActivity albumActivity,ArrayList<file_local> m_file_local){
        this.m_file_local=m_file_local;
        this.albumActivity=albumActivity;
   }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row uses the same layout; viewType is ignored, and getItemViewType always returns
        // 1.
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.thumbnail2,parent,false);
        return new VideoViewHolder(view);
    }
    /**
     * Percent-encodes only characters above 255: chars 0 to 255 are appended unchanged, and any
     * other char is turned into its UTF-8 bytes, each written as % plus uppercase hex, so '中'
     * becomes %E4%B8%AD.
     */
    public static String toUtf8String(String s) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c >= 0 && c <= 255) {
                sb.append(c);
            } else {
                byte[] b;
                try {
                    b = String.valueOf(c).getBytes("utf-8");
                } catch (Exception ex) {
                    System.out.println(ex);
                    b = new byte[0];
                }
                for (int j = 0; j < b.length; j++) {
                    int k = b[j];
                    // Java bytes are signed, so bytes of 0x80 and above come out negative; adding
                    // 256 maps -28 back to 228, written as E4. Every byte of a multi-byte UTF-8
                    // sequence is at least 0x80, so each hex part here has two digits.
                    if (k < 0) {
                        k += 256;
                    }
                    sb.append(TextHelper.newBuilderWith("%").append(Integer.toHexString(k).toUpperCase()).toString());
                }
            }
        }
        return sb.toString();
    }
    public class VideoViewHolder extends RecyclerView.ViewHolder  implements View.OnClickListener
    {
        public TextView fileNameText;
        public ImageView snapView,shareView,deleteView;
        public View playIconView,playMapView;
        public View playLayout;
        /**
         * Looks up the row's child views once and registers this holder as the click listener on
         * seven views, including the row itself; onClick then tells them apart by id.
         */
        public VideoViewHolder(@NonNull View itemView) {
            super(itemView);
            fileNameText=itemView.findViewById(R.id.file_name);
            snapView=itemView.findViewById(R.id.snap_view);
            shareView =itemView.findViewById(R.id.share);
            deleteView=itemView.findViewById(R.id.del);
            playIconView=itemView.findViewById(R.id.play_icon);
            playLayout=itemView.findViewById(R.id.play_layout);
            playMapView=itemView.findViewById(R.id.play_map);
            fileNameText.setOnClickListener(this);
            snapView.setOnClickListener(this);
            playIconView.setOnClickListener(this);

            playMapView.setOnClickListener(this);
            shareView.setOnClickListener(this);
            deleteView.setOnClickListener(this);
            itemView.setOnClickListener(this);

        }
        @Override
        public void onClick(View view) {
            // getAdapterPosition() is -1 while the row is being removed or not yet laid out; the
            // share, thumbnail and play branches return early in that case.
            System.out.println(TextHelper.newBuilderWith("getAdapterPosition()   ").append(getAdapterPosition()).toString());
            if(view.getId()==R.id.dowload){
                // the download button has no action here

            }else if(view.getId()==R.id.del){
                if(dialog!=null&&dialog.isShowing()){
                    return;
                }
                // A new dialog is built on each delete tap and stored in the shared field;
                // setCancelable(false) means it closes only through its two buttons.
                AlertDialog.Builder builder=new AlertDialog.Builder(albumActivity);
                dialog=builder.create();
                dialog.setCancelable(false);

                LayoutInflater inflater = dialog.getLayoutInflater();
                final View dialogView = inflater.inflate(R.layout.light_cam_modify_name_dialog, null);
                TextView message_txt=dialogView.findViewById(R.id.message_txt);
                TextView title_text=dialogView.findViewById(R.id.title_text);
                message_txt.setText(albumActivity.getString(R.string.videoAdapter_delete_file));
                title_text.setText(albumActivity.getString(R.string.warning));
                Button btn_delete=dialogView.findViewById((R.id.deviceName_ok));
                btn_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        dialog.dismiss();
                        // The position is read when the confirm button is pressed, not when the
                        // dialog opened. The file is deleted first and the list entry removed
                        // second, both before notifyDataSetChanged, so both calls see the same
                        // position. File.delete reports failure only by returning false, which is
                        // not checked here.
                        m_file_local.get(getAdapterPosition()).file_name.delete();
                        m_file_local.remove(getAdapterPosition());
                        // When the last entry goes, the empty-state view is shown and the pager
                        // hidden.
                        if(m_file_local.size()==0){
                            albumActivity.mob_clear.setVisibility(View.VISIBLE);
                            albumActivity.videoPager2.setVisibility(View.GONE);

                        }
                        // The refresh goes through the activity's adapter field rather than this
                        // instance, and isload_falg is reset afterwards.
                        albumActivity.videoAdapter2.notifyDataSetChanged();
                        albumActivity.isload_falg=false;
                    }
                });
                Button btn_cancel=dialogView.findViewById((R.id.deviceName_cancel));
                btn_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();

                    }
                });
                dialog.setView(dialogView);
                dialog.show();
            }else if(view.getId()==R.id.share){
                if(getAdapterPosition()<0){
                    return;
                }
                Uri photoUri=null;
                if (Build.VERSION.SDK_INT < 24) {
                    photoUri= Uri.fromFile(m_file_local.get(getAdapterPosition()).file_name);
                }else {
                    photoUri= FileProvider.getUriForFile(albumActivity, albumActivity.getPackageName()+".fileprovider", m_file_local.get(getAdapterPosition()).file_name);

                }
                if(photoUri!=null) {
                    ExportFileClass exportFileClass = new ExportFileClass();
                    exportFileClass.exportSinglePhoto(albumActivity,photoUri);
                }
                // isshare is set to 1 on MainActivity2's shared instance once the export call
                // returns.
                MainActivity2.this_obj_value.isshare=1;


            }else if(view.getId()==R.id.snap_view){
                if(getAdapterPosition()<0){
                    return;
                }
                // Entries with video_falg false open in ImageviewActivity2 and video entries in
                // Player_nomap_Activity; both get the entry's page_anme as play_url and its name
                // as play_name.
                if(!m_file_local.get(getAdapterPosition()).video_falg){
                    Bundle bundle = new Bundle();
                    bundle.putString("play_url", m_file_local.get(this.getAdapterPosition()).page_anme);
                    bundle.putString("play_name", m_file_local.get(this.getAdapterPosition()).name);
                    Intent intent = new Intent(albumActivity, ImageviewActivity2.class);
                    // FLAG_ACTIVITY_REORDER_TO_FRONT brings an already running instance of the
                    // target activity to the front instead of starting another one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.putExtras(bundle);
                    albumActivity.startActivity(intent);
                }else{
                    Bundle bundle = new Bundle();
                    bundle.putString("play_url", m_file_local.get(this.getAdapterPosition()).page_anme);
                    bundle.putString("play_name", m_file_local.get(this.getAdapterPosition()).name);
                    Intent intent = new Intent(albumActivity, Player_nomap_Activity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.putExtras(bundle);
                    albumActivity.startActivity(intent);
                }
            }else if(view.getId()==R.id.play_icon){

                if(getAdapterPosition()<0){
                    return;
                }
                // is_playing on the static AlbumActivity instance blocks repeated launches: it is
                // set to true before the activity starts, so further play taps return early until
                // it is cleared.
                if(AlbumActivity.m_AlbumActivity.is_playing){
                    return;
                }else{
                    AlbumActivity.m_AlbumActivity.is_playing=true;

                }

                if(!m_file_local.get(getAdapterPosition()).video_falg){
                    Bundle bundle = new Bundle();
                    bundle.putString("play_url", m_file_local.get(this.getAdapterPosition()).page_anme);
                    bundle.putString("play_name", m_file_local.get(this.getAdapterPosition()).name);
                    Intent intent = new Intent(albumActivity, ImageviewActivity2.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.putExtras(bundle);
                    albumActivity.startActivity(intent);
                }else{
                    Bundle bundle = new Bundle();
                    bundle.putString("play_url", m_file_local.get(this.getAdapterPosition()).page_anme);
                    bundle.putString("play_name", m_file_local.get(this.getAdapterPosition()).name);
                    Intent intent = new Intent(albumActivity, Player_nomap_Activity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.putExtras(bundle);
                    albumActivity.startActivity(intent);
                }

            }else if(view.getId()==R.id.play_map){
                if(getAdapterPosition()<0){
                    return;
                }
                if(AlbumActivity.m_AlbumActivity.is_playing){
                    return;
                }else{
                    AlbumActivity.m_AlbumActivity.is_playing=true;

                }
                // The current SSID is saved in nowssid only when it contains the dashcam SSID;
                // disconnect_falg is set and the launch below happens either way.
                if(albumActivity.getCurrentWifiSSID().contains(MainActivity2.dashCamWifiSSID)) {
                    albumActivity.nowssid = albumActivity.getCurrentWifiSSID();
                    System.out.println(TextHelper.newBuilderWith("111111111111  1").append(albumActivity.nowssid).toString());
                }

                albumActivity.disconnect_falg=true;
                Bundle bundle = new Bundle();
                bundle.putString("play_url", m_file_local.get(this.getAdapterPosition()).page_anme);
                bundle.putString("play_name", m_file_local.get(this.getAdapterPosition()).name);
                // Unlike the other play paths, this one does not check video_falg and always opens
                // PlayerActivity2.
                Intent intent = new Intent(albumActivity, PlayerActivity2.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtras(bundle);
                albumActivity.startActivity(intent);
            }





        }


    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        VideoViewHolder videoViewHolder= (VideoViewHolder)holder;
        videoViewHolder.fileNameText.setText(m_file_local.get(position).name);
        // Video rows show the play controls and disable the thumbnail; other rows hide the
        // controls and keep the thumbnail enabled.
        if(!m_file_local.get(position).video_falg){
            videoViewHolder.playLayout.setVisibility(View.GONE);
            videoViewHolder.snapView.setEnabled(true);
        }else{
            videoViewHolder.playLayout.setVisibility(View.VISIBLE);
            videoViewHolder.snapView.setEnabled(false);
        }

        // Bitmaps are decoded at full size as ARGB_8888, 4 bytes per pixel, with no sampling; a
        // 1920x1080 image takes about 8.3 MB.
        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inPreferredConfig = Bitmap.Config.ARGB_8888;

        if(m_file_local.get(position).video_falg){
            try {

               // Video thumbnails come from bitmap_file; when it is null or the file does not
               // exist, the placeholder is shown.
               if(m_file_local.get(position).bitmap_file!=null){
                 if(m_file_local.get(position).bitmap_file.exists()){
                     FileInputStream thumbIn = new FileInputStream(m_file_local.get(position).bitmap_file);
                     try {
                         // decodeStream returns null for data it cannot decode, which leaves the
                         // ImageView with no image; the finally block closes the stream whether
                         // decoding succeeded or threw.
                         Bitmap bitmap = BitmapFactory.decodeStream(thumbIn, null, option);
                         videoViewHolder.snapView.setImageBitmap(bitmap);
                     } finally {
                         try { thumbIn.close(); } catch (IOException e) { e.printStackTrace(); }
                     }

                 }else{
                     videoViewHolder.snapView.setImageResource(R.mipmap.tmp_image);

                 }
               }else{
                   videoViewHolder.snapView.setImageResource(R.mipmap.tmp_image);

               }

            } catch (FileNotFoundException e) {
                // Reached when the file cannot be opened after the check passed; the row then
                // keeps whatever image the recycled view already showed.
                e.printStackTrace();
            }
        }else{
            try {

                if(m_file_local.get(position).page_anme!=null){
                    // The preview path is the storage root plus /Type_S_Drive/download_video/ plus
                    // the entry name with .mp4 replaced by .jpg, so clip.mp4 reads clip.jpg.
                    // replaceAll treats the pattern as a regex, in which the dot matches any
                    // character.
                    if(new File(GlobalVars.default_storage_root_path+"/Type_S_Drive/download_video/"+m_file_local.get(position).name.replaceAll(".mp4",".jpg")).length()>0) {
                        FileInputStream previewIn = new FileInputStream(new File(GlobalVars.default_storage_root_path + "/Type_S_Drive/download_video/" + m_file_local.get(position).name.replaceAll(".mp4", ".jpg")));
                        try {
                            Bitmap bitmap = BitmapFactory.decodeStream(previewIn, null, option);
                            videoViewHolder.snapView.setImageBitmap(bitmap);
                        } finally {
                            try { previewIn.close(); } catch (IOException e) { e.printStackTrace(); }
                        }
                    }else{
                        // When that preview is empty or absent, the placeholder image is shown.
                        videoViewHolder.snapView.setImageResource(R.mipmap.tmp_image);
                    }
                }

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }



    }

    @Override
    public int getItemViewType(int position) {

        return 1;
    }

    @Override
    public int getItemCount() {

        // Counts the shared list directly, so it reflects removals made by the delete handler.
        return m_file_local.size();
    }
}
