/*
 * Adapter for the dashcam album list: each row shows one file_data entry's name and thumbnail,
 * with buttons for download, delete, play, and play through a temporary copy. onBindViewHolder
 * decides which buttons show from the entry's isvideo and nodowload flags, and reads the thumbnail
 * from the entry's m_bitmap_file. Each ThumbnailViewHolder sends all of its clicks to one onClick,
 * which first checks MainActivity2's connection flag and then branches on the clicked view's id.
 * The branches write into AlbumActivity state (now_file_data, now_file_falg, progress widgets,
 * temp file names) before starting its downloads or a player activity. Local copies live under
 * GlobalVars.default_storage_root_path in download_video, and in tmp_video, which holds at most a
 * few files.
 */
package com.norbelor.TypeS.Backup_Dashcam;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.command.ThumbnailCallback;

import com.norbelor.TypeS.Backup_Dashcam.utils.GlobalVars;
import com.norbelor.TypeS.JPush.ExampleApplication;
import com.norbelor.TypeS.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class VideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	public int AdapterPosition ;

	/**
	 * Holds the caller's list itself, not a copy, so positions from the holders index the same
	 * entries the activity changes; getItemCount follows its size.
	 */
	public ArrayList<file_data> m_file_data ;

	/**
	 * Host activity whose public fields and download methods the click handlers use directly.
	 */
	public AlbumActivity albumActivity ;

	public VideoAdapter(Context context,AlbumActivity this_obj,ArrayList<file_data> m_file_data1) {
		this.m_file_data = m_file_data1 ;
		albumActivity = this_obj ;
	}


	/**
	 * Row holder; its onClick reads getAdapterPosition() again at each step, so the row's entry is
	 * looked up by its current position and not by the position it was bound at.
	 */
	public class ThumbnailViewHolder extends RecyclerView.ViewHolder  implements View.OnClickListener {

		public TextView fileNameView;

		public ImageView snapView, downloadView ,deleteView;

		public View playIconView,playMapView;

		/**
		 * Every child view and the row itself share this holder as click listener, and onClick
		 * tells them apart by view id; the file name view matches no branch, so tapping it only
		 * runs the connection check.
		 */
		public ThumbnailViewHolder(View itemView) {
			super(itemView);
			fileNameView = itemView.findViewById(R.id.file_name);
			snapView = itemView.findViewById(R.id.snap_view);
			downloadView =  itemView.findViewById(R.id.dowload);
			deleteView =  itemView.findViewById(R.id.del);
			playIconView = itemView.findViewById(R.id.play_icon);
			playMapView = itemView.findViewById(R.id.play_map);
			fileNameView.setOnClickListener(this);
			snapView.setOnClickListener(this);
			downloadView.setOnClickListener(this);
			deleteView.setOnClickListener(this);
			playIconView.setOnClickListener(this);
			playMapView.setOnClickListener(this);
			itemView.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			System.out.println("getAdapterPosition()   "+getAdapterPosition() );

			System.out.println("ggggggggg   1"+MainActivity2.this_obj_value.isconnect.get()  );

			// When the shared connection flag is false, any tap closes the album and performs no
			// action.
			if(!MainActivity2.this_obj_value.isconnect.get() ){
				albumActivity.finish();
				return;
			}

			// Filled only by the play_map branch, with the tmp_video listing sorted oldest first.
			File [] tmpfiles = null ;

			if( v.getId()==R.id.dowload ){

				// A negative position means the row is no longer bound to an entry, so the tap is
				// ignored.
				if(getAdapterPosition()<0){
					return ;
				}


				if( getAdapterPosition()==-1 ){
					return ;
				}
				// Only video entries go on to download; photos show a toast and stop here.
				if( m_file_data.get(getAdapterPosition()).isvideo ){
				}else{
					albumActivity.showToast(albumActivity.getString(R.string.videoAdapter_photo_nmobile));
					return ;
				}
				String file_name = "" ;
				// Event files are saved with an "event_" prefix, so an event "A.mp4" becomes
				// download_video/event_A.mp4 and cannot clash with a normal "A.mp4".
				if( m_file_data.get(getAdapterPosition()).isevent ){
					file_name = GlobalVars.default_storage_root_path+"/Type_S_Drive/download_video/event_"+m_file_data.get(getAdapterPosition()).name ;
				}else{
					file_name = GlobalVars.default_storage_root_path+"/Type_S_Drive/download_video/"+m_file_data.get(getAdapterPosition()).name ;
				}

				File newFile1 = new File(file_name);
				// An existing local copy counts as already downloaded, so a toast is shown and
				// nothing is fetched.
				if (newFile1.exists()) {
					albumActivity.showToast(albumActivity.getString(R.string.videoAdapter_video_nmobile));
					return ;
				}
				// Flag 0 marks a full download, as opposed to 1 for the temporary copy in the
				// play_map branch; the progress bar and label are reset to 0 before download_video
				// starts.
				albumActivity.now_file_falg = 0 ;
				albumActivity.now_file_data = m_file_data.get(getAdapterPosition()) ;
				albumActivity.m_AlbumActivity.seekbar_progress.setProgress( 0 );
				albumActivity.m_AlbumActivity.dowload_sec.setText( "0"+albumActivity.m_AlbumActivity.getString(R.string.albumactivity_percent) );
				albumActivity.download_video( m_file_data.get(getAdapterPosition()) ) ;
				if( m_file_data.get(getAdapterPosition()).isvideo ){
				albumActivity.downloadlayout.setVisibility(View.VISIBLE) ;
				albumActivity.close_bn.setVisibility(View.VISIBLE) ;
				}
			}

			if( v.getId()==R.id.del ){

				if(getAdapterPosition()<0){
					return ;
				}

				// The dialog is kept in an adapter-level field, so while one delete prompt is
				// showing, taps on any other row's delete button are ignored.
				if( alertDialog!=null ){
					if( alertDialog.isShowing() ){
						return ;
					}
				}


				AlertDialog.Builder builder = new AlertDialog.Builder(albumActivity);
				alertDialog = builder.create();
				alertDialog.setCancelable(false);
				LayoutInflater dialogInflate = alertDialog.getLayoutInflater();
				View dialogView = dialogInflate.inflate(R.layout.light_cam_modify_name_dialog, null);
				TextView message_txt = dialogView.findViewById(R.id.message_txt) ;
				TextView title_text = dialogView.findViewById(R.id.title_text) ;
				message_txt.setText( albumActivity.getString(R.string.videoAdapter_delete_file) );

				title_text.setText( albumActivity.getString(R.string.warning) );

				Button deviceName_ok = dialogView.findViewById(R.id.deviceName_ok);
				deviceName_ok.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// The position is read again on confirm, not when the dialog opened, so
						// the delete targets whatever entry the row shows at that moment.
						final int pos = getAdapterPosition() ;

						if(pos<0){
							return ;
						}

						alertDialog.dismiss();
						ExampleApplication myApplication = ((ExampleApplication)albumActivity.getApplication()) ;
						// The delete goes through the application's retrycmd with the delete flag
						// and the list position; this adapter removes nothing itself.
						myApplication.m_retrycmd.touch_trigger( retrycmd.file_del_falg ,pos );

					}
				});
				Button deviceName_cancel = dialogView.findViewById(R.id.deviceName_cancel);
				deviceName_cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						alertDialog.dismiss();
					}
				});

				alertDialog.setView(dialogView);
				alertDialog.show();
			}

			if( v.getId()==R.id.play_icon || v.getId()==R.id.snap_view ){

				// 播放 視訊
				if(getAdapterPosition()<0){
					return ;
				}
				final int pos = getAdapterPosition() ;
				// For videos, a local full download is played with Player_nomap_Activity;
				// otherwise the camera's HTTP URL, built from IP_ADDRESS and page_anme, goes to
				// PlayerActivity.
				if( m_file_data.get(pos).isvideo ){
					albumActivity.m_AlbumActivity.is_playing = true ;

					String file_name = "" ;
					String play_name = "" ;
					if( m_file_data.get(getAdapterPosition()).isevent ){
						file_name = GlobalVars.default_storage_root_path+"/Type_S_Drive/download_video/event_"+m_file_data.get(getAdapterPosition()).name ;
						play_name = "event_"+m_file_data.get(getAdapterPosition()).name ;
					}else{
						file_name = GlobalVars.default_storage_root_path+"/Type_S_Drive/download_video/"+m_file_data.get(getAdapterPosition()).name ;
						play_name = m_file_data.get(getAdapterPosition()).name ;
					}

					File newFile1 = new File(file_name);
					if (newFile1.exists()) {
						Bundle bundle = new Bundle();
						bundle.putString("play_url", newFile1.toString() );
						bundle.putString("play_name", play_name);

						Intent it = new Intent(albumActivity, Player_nomap_Activity.class);
						it.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						it.putExtras(bundle);
						albumActivity.startActivity(it);
						return ;
					}

					Bundle bundle = new Bundle();
					bundle.putString("play_url", "http://"+MainActivity2.IP_ADDRESS+m_file_data.get(pos).page_anme );
					// The SMB folder is chosen by whether page_anme contains "event", while the
					// play name's "event/" prefix below follows the isevent flag instead.
					if( m_file_data.get(pos).page_anme.indexOf("event")==-1 ){
						bundle.putString("smb_url", "smb://"+MainActivity2.IP_ADDRESS+"/share/"+m_file_data.get(pos).name );
					}else{
						bundle.putString("smb_url", "smb://"+MainActivity2.IP_ADDRESS+"/share/event/"+m_file_data.get(pos).name );
					}
					if( m_file_data.get(pos).isevent ){
						bundle.putString("play_name", "event/"+m_file_data.get(pos).name);
					}else{
						bundle.putString("play_name", m_file_data.get(pos).name);
					}
					Intent it = new Intent(albumActivity, PlayerActivity.class);
					it.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					it.putExtras(bundle);
					albumActivity.startActivity(it);
					return ;
				}else{
					// 播放 圖片

					if(m_file_data.get(pos).m_bitmap==null){
						String thumbnail_url = "http://"+MainActivity2.IP_ADDRESS+m_file_data.get(pos).page_anme ;
						String file_name = GlobalVars.default_storage_root_path+"/Type_S_Drive/download_video/"+m_file_data.get(pos).name ;
						File newfile = new File(file_name);
						if (!newfile.exists()) {
							file_data tmp_file_data1 = m_file_data.get(pos) ;
							OkHttpClient client = new OkHttpClient();
							Request request = new Request.Builder().url(thumbnail_url).build();
							// The photo is fetched off the UI thread; ThumbnailCallback stores it, sets the
							// entry's bitmap and refreshes the list.
							client.newCall(request).enqueue(new ThumbnailCallback(ThumbnailViewHolder.this,tmp_file_data1));
						}else{
							try {
								BitmapFactory.Options options = new BitmapFactory.Options();
								options.inPreferredConfig = Bitmap.Config.ARGB_8888;
								m_file_data.get(pos).m_bitmap = BitmapFactory.decodeStream(new FileInputStream( newfile ), null, options);
							} catch (IOException e) {
								e.printStackTrace();
							}
						}



						// The list refresh is posted to the UI thread, and the viewer below is
						// started without waiting for the asynchronous fetch.
						albumActivity.runOnUiThread(new Runnable() {
												  public void run() {
													  albumActivity.videoAdapter.notifyDataSetChanged();
												  }
											  });
					}

					Bundle bundle = new Bundle();
					bundle.putString("play_url", "http://"+MainActivity2.IP_ADDRESS+m_file_data.get(pos).page_anme );
					if( m_file_data.get(pos).page_anme.indexOf("event")==-1 ){
						bundle.putString("smb_url", "smb://"+MainActivity2.IP_ADDRESS+"/share/"+m_file_data.get(pos).name );
					}else{
						bundle.putString("smb_url", "smb://"+MainActivity2.IP_ADDRESS+"/share/event/"+m_file_data.get(pos).name );
					}
					bundle.putString("play_name", m_file_data.get(pos).name);
					Intent it = new Intent(albumActivity, ImageviewActivity.class);
					it.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					it.putExtras(bundle);
					albumActivity.startActivity(it);

					return ;
				}

			}
			if( v.getId()==R.id.play_map ){


				if(getAdapterPosition()<0){
					return ;
				}

				// While is_playing is set, map playback taps are ignored.
				if( albumActivity.m_AlbumActivity.is_playing) {  // 跳過載入
					return ;
				}

				// 播放 視訊

				System.out.println("11111111111111111jjjjjjjjjj");

				// If tmp_video is missing it is created and tmpfiles stays null, so the five-file
				// limit below deletes nothing on that tap.
				File file = new File( GlobalVars.default_storage_root_path+"/Type_S_Drive/tmp_video/" );
				if(!file.exists()){
					file.mkdir();
				}else{
					tmpfiles = file.listFiles() ;
					// Sorting by lastModified puts the oldest file at index 0; for files modified
					// at times 30, 10, 20 the order becomes 10, 20, 30.
					Arrays.sort(tmpfiles, new Comparator() {  // 依修改時間由舊到新排序
						public boolean equals(Object obj) {
							return true;
						}
						public int compare(Object x, Object y) {
							long diff = ((File) x).lastModified() - ((File) y).lastModified();
							if (diff > 0) {
								return 1;
							} else if (diff == 0) {
								return 0;
							} else {
								return -1;
							}
						}
					
					});
					for( int t = 0 ; t<tmpfiles.length ;t++){
						System.out.println("kkkkk "+tmpfiles[t].getName());
						System.out.println("kkkkk "+new Date(tmpfiles[t].lastModified())   );
					}

				}

				if(getAdapterPosition()==-1){
					return ;
				}

				if( m_file_data.get(getAdapterPosition()).isvideo ){

					if(getAdapterPosition()<0){
						return ;
					}

					String file_name = "" ;
					String play_name = "" ;
					if( m_file_data.get(getAdapterPosition()).isevent ){
						file_name = GlobalVars.default_storage_root_path+"/Type_S_Drive/download_video/event_"+m_file_data.get(getAdapterPosition()).name ;
						play_name = "event_"+m_file_data.get(getAdapterPosition()).name ;
					}else{
						file_name = GlobalVars.default_storage_root_path+"/Type_S_Drive/download_video/"+m_file_data.get(getAdapterPosition()).name ;
						play_name = m_file_data.get(getAdapterPosition()).name ;
					}

					// The temp path and name are stored on the activity so that download_tmp_video
					// and later playback can locate the same file.
					String file_tmp_name = "" ;
					if( m_file_data.get(getAdapterPosition()).isevent ){
						file_tmp_name = GlobalVars.default_storage_root_path+"/Type_S_Drive/tmp_video/event_"+m_file_data.get(getAdapterPosition()).name ;
						albumActivity.tmpfile_name = "event_"+m_file_data.get(getAdapterPosition()).name ;
						albumActivity.tmp_file_page_name = file_tmp_name ;
					}else{
						file_tmp_name = GlobalVars.default_storage_root_path+"/Type_S_Drive/tmp_video/"+m_file_data.get(getAdapterPosition()).name ;
						albumActivity.tmpfile_name = m_file_data.get(getAdapterPosition()).name ;
						albumActivity.tmp_file_page_name = file_tmp_name ;
					}

					File newFile1 = new File(file_name);
					// A full download is preferred over a temp copy; both play in PlayerActivity2.
					if (newFile1.exists()) {
						// When the phone is on the dashcam's Wi-Fi, that SSID is recorded in
						// nowssid before leaving the album.
						if(albumActivity.getCurrentWifiSSID().contains( MainActivity2.dashCamWifiSSID ) ){
							albumActivity.nowssid = albumActivity.getCurrentWifiSSID() ;
						}
						Bundle bundle = new Bundle();
						bundle.putString("play_url", newFile1.toString() );
						bundle.putString("play_name", play_name);

						Intent it = new Intent(albumActivity, PlayerActivity2.class);
						it.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						it.putExtras(bundle);
						albumActivity.startActivity(it);
						return ;
					}
					File newFile2 = new File(file_tmp_name);
					if (newFile2.exists()) {
						if(albumActivity.getCurrentWifiSSID().contains( MainActivity2.dashCamWifiSSID ) ){
							albumActivity.nowssid = albumActivity.getCurrentWifiSSID() ;
						}
						Bundle bundle = new Bundle();
						bundle.putString("play_url", newFile2.toString() );
						bundle.putString("play_name", m_file_data.get(getAdapterPosition()).name);

						Intent it = new Intent(albumActivity, PlayerActivity2.class);
						it.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						it.putExtras(bundle);
						albumActivity.startActivity(it);
						return ;
					}

					// 暫存影片達 5 個時刪除最舊的一個
					if( tmpfiles!=null ){
					// With five or more cached files, tmpfiles[0], the oldest, is removed before a
					// new temp download starts; with exactly five, four remain plus the new one.
					if( tmpfiles.length >= 5 ){
							tmpfiles[0].delete();
					}
				}

					// Flag 1 marks a temporary download, in contrast to the 0 used by the download
					// button.
					albumActivity.now_file_falg = 1 ;
					albumActivity.now_file_data = m_file_data.get(getAdapterPosition()) ;
					albumActivity.m_AlbumActivity.seekbar_progress.setProgress( 0 );
					albumActivity.m_AlbumActivity.dowload_sec.setText( "0"+albumActivity.m_AlbumActivity.getString(R.string.albumactivity_percent) );
					albumActivity.download_tmp_video( m_file_data.get(getAdapterPosition()) ) ;
					if( m_file_data.get(getAdapterPosition()).isvideo ){
					albumActivity.downloadlayout.setVisibility(View.VISIBLE) ;
					albumActivity.close_bn.setVisibility(View.VISIBLE) ;
					}
				}


			}

		}
	}


	/**
	 * Shared by every row holder, so at most one delete prompt exists at a time.
	 */
	public AlertDialog alertDialog = null;


	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view  ;
		// Every row uses the thumbnail layout, matching getItemViewType's single type.
		view =  LayoutInflater.from(parent.getContext()).inflate( R.layout.thumbnail, parent, false);
		return new ThumbnailViewHolder(view) ;
	}


	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		final ThumbnailViewHolder viewHolder = (ThumbnailViewHolder) holder;

		// INVISIBLE keeps the download button's space in the row, while GONE for photos removes it
		// from the layout.
		if( m_file_data.get(position).nodowload ){
			viewHolder.downloadView.setVisibility(View.INVISIBLE);
		}else {
			viewHolder.downloadView.setVisibility(View.VISIBLE);
			if( m_file_data.get(position).isvideo ){
				viewHolder.downloadView.setVisibility(View.VISIBLE);
			}else{
				viewHolder.downloadView.setVisibility(View.GONE);
			}
		}

		viewHolder.fileNameView.setText( m_file_data.get(position).real_name );
		// Photos keep the snapshot enabled so tapping it opens the image; for videos it stays
		// disabled until a thumbnail file loads below.
		if(!m_file_data.get(position).isvideo){
			viewHolder.playIconView.setVisibility(View.GONE);
			viewHolder.playMapView.setVisibility(View.GONE);
			viewHolder.snapView.setEnabled(true);
		}else{
			viewHolder.playIconView.setVisibility(View.VISIBLE);
			viewHolder.playMapView.setVisibility(View.VISIBLE);
			viewHolder.snapView.setEnabled(false);
		}

		String file_path = GlobalVars.default_storage_root_path+"/Type_S_Drive/sd_video_thumb" ;
		File file = new File(file_path);
		// listFiles() returns null if sd_video_thumb is missing; the count is then 0.
		File[] thumbFiles = file.listFiles() ;
		int fileListLength = thumbFiles!=null ? thumbFiles.length : 0 ;
		Bitmap bitmap = null ;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		try {
			System.out.println("jjjjjjjjj  "+m_file_data.get(position).m_bitmap_file);
			// The thumbnail comes only from m_bitmap_file; with no file, or a path that no longer
			// exists, the placeholder image is shown.
			if(m_file_data.get(position).m_bitmap_file!=null){
				System.out.println("jjjjjjjjj kkkk "+ m_file_data.get(position).m_bitmap_file);
				if( m_file_data.get(position).m_bitmap_file.exists() ){
					System.out.println("jjjjjjjjj ggggg "+ m_file_data.get(position).m_bitmap_file);
					// The stream is closed in finally, so it is released even if decoding throws.
					FileInputStream thumbIn = new FileInputStream( m_file_data.get(position).m_bitmap_file );
					try {
						bitmap = BitmapFactory.decodeStream(thumbIn, null, options);
					} finally {
						try { thumbIn.close(); } catch (IOException e) { e.printStackTrace(); }
					}
					// A loaded thumbnail enables the snapshot, so tapping it starts playback
					// through the play branch.
					viewHolder.snapView.setImageBitmap(bitmap);
					viewHolder.snapView.setEnabled(true);
					viewHolder.playIconView.setEnabled(true);
				}else{
					viewHolder.snapView.setImageResource(R.mipmap.tmp_image);
				}
			}else{
				viewHolder.snapView.setImageResource(R.mipmap.tmp_image);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}



	}

	@Override
	public int getItemViewType(int position) {
		// One view type for every row.
		return 1 ;
	}

	@Override
	public int getItemCount() {
		return m_file_data.size();
	}


	/**
	 * Characters 0–255 are copied as they are; any other character is turned into its UTF-8 bytes,
	 * and each byte becomes %XX in upper-case hex.
	 */
	public static String toUtf8String(String s) {
		StringBuffer sb = new StringBuffer();
		for (int i=0;i<s.length();i++) {
			char c = s.charAt(i);
			if (c >= 0 && c <= 255) {sb.append(c);}
			else {
				byte[] b;
				try {
					// If encoding throws, b is empty and the character is dropped from the result.
					b = String.valueOf(c).getBytes("utf-8");
				}
				catch (Exception ex) {
					System.out.println(ex);
					b = new byte[0];
				}
				for (int j = 0; j < b.length; j++) {
					int k = b[j];
					// Java bytes are signed, so adding 256 gives the unsigned value: byte -28
					// becomes 228 and is written as "E4". For example U+4E2D encodes to E4 B8 AD,
					// giving "%E4%B8%AD".
					if (k < 0) k += 256;
					sb.append("%" + Integer.toHexString(k).toUpperCase());
				}
			}
		}
		return sb.toString();
	}


}
