/*
 * Lists the album's file_click groups in a RecyclerView, binding each group's real_name and the
 * size of its m_file_data list into a file_item row. A tap hands that group's list to
 * AlbumActivity's videoAdapter and has m_filemanage load it. It then hides recyclerView2, shows
 * videoPager, sets MENU_FLAG to 2 and puts the group's name in the title.
 */
package com.norbelor.TypeS.Backup_Dashcam;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norbelor.TypeS.R;

import java.util.ArrayList;

/**
 * Adapter of the album's group pager (clockPager): one row per file_click, showing its name and
 * file count; a tap opens its files in the video pager.
 */
public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ClickViewHolder> {
    public Context context;
    public AlbumActivity albumActivity;
    /**
     * Stored as given, not copied, so changes the caller makes to the list appear here after a
     * notify call.
     */
    public ArrayList<file_click> m_file_click;

    public MyAdapter(Context context, AlbumActivity activity, ArrayList<file_click> list) {
        this.context = context;
        this.albumActivity = activity;
        this.m_file_click = list;
    }

    @Override
    public int getItemCount() {
        return m_file_click.size();
    }

    @Override
    public ClickViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; inflating against
        // viewGroup still gives the row its layout params.
        return new ClickViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.file_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(ClickViewHolder holder, int position) {
        file_click item = m_file_click.get(position);
        holder.fileNameText.setText(item.real_name);
        // Concatenating with "" turns the count into text, because passing the int would make
        // setText look it up as a string resource id; a group of 7 files shows "7".
        holder.fileValueText.setText("" + item.m_file_data.size());
    }

    public class ClickViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView fileNameText, fileValueText;

        public ClickViewHolder(View view) {
            super(view);
            fileNameText = view.findViewById(R.id.file_name);
            fileValueText = view.findViewById(R.id.file_value);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition reads the row's position at tap time, so it stays right even if
            // items above it moved after binding.
            file_click item = m_file_click.get(getAdapterPosition());
            // The video adapter receives the same list object, so loadfile and the adapter work on
            // one list; notifyDataSetChanged comes after loadfile so the redraw sees what loadfile
            // did to it.
            albumActivity.videoAdapter.m_file_data = item.m_file_data;
            albumActivity.m_filemanage.loadfile(albumActivity.videoAdapter.m_file_data);
            albumActivity.videoAdapter.notifyDataSetChanged();
            albumActivity.recyclerView2.setVisibility(View.GONE);
            albumActivity.videoPager.setVisibility(View.VISIBLE);
            AlbumActivity.MENU_FLAG = 2;
            albumActivity.title_value.setText(item.real_name);
        }
    }
}
