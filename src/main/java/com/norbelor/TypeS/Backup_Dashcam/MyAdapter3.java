/*
 * Feeds a RecyclerView from the album list held in albumActivity.mItemcarface_obj, which mixes
 * collapsible section headers (even) with file rows (file). getItemViewType and getItemCount read
 * that activity list. onCreateViewHolder picks a layout from the view type, and onBindViewHolder
 * fills each row or hides it with GONE visibility and 0×0 layout params. Tapping a header flips
 * its isshow flag, copies that flag to every file through belong_obj and redraws the whole list.
 * Tapping a non-message file row hands that file's data to the activity's video adapter and
 * switches the activity to its video view.
 */
package com.norbelor.TypeS.Backup_Dashcam;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.TextHelper;

import com.norbelor.TypeS.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class MyAdapter3 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public ArrayList<Itemcarface> mUsersAndSectionList;

    /**
     * View type codes compared against isSection(); any other value falls through to the
     * blank_item row.
     */
    public static final int SECTION_VIEW = 0;
    public static final int CONTENT_VIEW = 1;
    /**
     * Held weakly so the adapter does not keep the Context reachable by itself; get() yields null
     * once it has been collected.
     */
    public WeakReference<Context> contextRef;
    /**
     * Owns the shared item list and the views and adapters that the click handlers drive.
     */
    public AlbumActivity albumActivity;


    public MyAdapter3(ArrayList<Itemcarface> list, Context context,AlbumActivity activity) {
        super();
        mUsersAndSectionList = list;
        contextRef = new WeakReference<>(context);
        this.albumActivity=activity;
    }

    @Override
    public int getItemViewType(int position) {
        // The type comes from the item itself, so a file must report the code that builds a
        // MyViewHolder and an even the code that builds a SectionViewHolder; onBindViewHolder
        // casts on the item's class and throws ClassCastException if the two disagree.
        return albumActivity.mItemcarface_obj.get( position ).isSection();
    }

    @Override
    public int getItemCount() {
        // Count and positions follow the activity's list, so this adapter has to be notified
        // whenever that list changes.
        return albumActivity.mItemcarface_obj.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // May be null if the Context has been collected; only the file-row holder receives it.
        Context context = contextRef.get();
        // view type 1 inflates the section header, view type 0 a file row
        if (viewType == CONTENT_VIEW) {
            return new SectionViewHolder( LayoutInflater.from( viewGroup.getContext() ).inflate( R.layout.even_item, viewGroup, false ) ,albumActivity);
        } else if (viewType == SECTION_VIEW) {
            return new MyViewHolder( LayoutInflater.from( viewGroup.getContext() ).inflate( R.layout.file_item, viewGroup, false ), context,albumActivity);
        }
        else {

            // Any view type other than 0 or 1 gets an empty blank_item row with no binding.
            return new bottomViewHolder( LayoutInflater.from( viewGroup.getContext() ).inflate( R.layout.blank_item, viewGroup, false ) );
        }
    }



    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int i) {
        final Context context = contextRef.get();

        // The black background is set on every bound row, even when the method returns early below
        // because the Context was collected.
        viewHolder.itemView.setBackground( albumActivity.getResources().getDrawable( R.color.colorBlack));
        if (context == null) return;
        // Rows are told apart by the item's class, not by the holder's view type; an item that is
        // neither file nor even keeps only the black background.
        if (albumActivity.mItemcarface_obj.get( i ) instanceof file) {

            MyViewHolder userViewHolder = (MyViewHolder) viewHolder;
            userViewHolder.fileNameText.setText( ((file) albumActivity.mItemcarface_obj.get( i )).real_name );
            // The count text shows how many file_data entries the file has, and it is removed for
            // an empty list; for example, 3 entries show "3".
            if (((file) albumActivity.mItemcarface_obj.get( i )).m_file_data.size() <= 0) {
                userViewHolder.fileValueText.setVisibility( View.GONE );
            } else {
                userViewHolder.fileValueText.setVisibility( View.VISIBLE );
                userViewHolder.fileValueText.setText( TextHelper.newBuilderWith("").append( ((file) albumActivity.mItemcarface_obj.get( i )).m_file_data.size() ).toString() );

            }

            // Holders are recycled, so both branches set visibility and layout params. Restoring
            // WRAP_CONTENT undoes a 0×0 size left by an earlier hidden item, and the 0×0 params
            // make a GONE row take no space.
            if (((file) albumActivity.mItemcarface_obj.get( i )).isshow) {
                viewHolder.itemView.setVisibility( View.VISIBLE );
                viewHolder.itemView.setLayoutParams( new RecyclerView.LayoutParams( RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT ) );

            } else {
                viewHolder.itemView.setVisibility( View.GONE );
                viewHolder.itemView.setLayoutParams( new RecyclerView.LayoutParams( 0, 0 ) );


            }
            // empty entries that are not messages are hidden
            if (((file) albumActivity.mItemcarface_obj.get( i )).m_file_data.size() == 0 && !((file) albumActivity.mItemcarface_obj.get( i )).ismessage) {
                // This check runs after the isshow branch so it wins: an empty non-message file
                // stays hidden even inside an expanded section.
                viewHolder.itemView.setVisibility( View.GONE );
                viewHolder.itemView.setLayoutParams( new RecyclerView.LayoutParams( 0, 0 ) );

            }


        } else if (albumActivity.mItemcarface_obj.get( i ) instanceof even) {

            SectionViewHolder sectionViewHolder = (SectionViewHolder) viewHolder;

            final String value_name = ((even) albumActivity.mItemcarface_obj.get( i )).value_name;

            sectionViewHolder.nameText.setText( ((even) albumActivity.mItemcarface_obj.get( i )).value_name );
            String name_value = ((even) albumActivity.mItemcarface_obj.get( i )).name;

            // The icon is chosen by exact, case-sensitive name; any other name sets no icon, so
            // the ImageView keeps whatever the layout or a previously bound item left there.
            if (((even) albumActivity.mItemcarface_obj.get( i )).name.equals( "ent" )) {
                sectionViewHolder.iconView.setImageResource( R.mipmap.event );
            }

            if (((even) albumActivity.mItemcarface_obj.get( i )).name.equals( "Video" )) {
                sectionViewHolder.iconView.setImageResource( R.mipmap.video );

            }

            if (((even) albumActivity.mItemcarface_obj.get( i )).name.equals( "Photo" )) {
                sectionViewHolder.iconView.setImageResource( R.mipmap.photo );

            }

            // The toggle image mirrors the section's isshow flag, which SectionViewHolder.onClick
            // flips.
            if (((even) albumActivity.mItemcarface_obj.get( i )).isshow) {
                sectionViewHolder.showToggle.setImageResource( R.mipmap.show );

            } else {
                sectionViewHolder.showToggle.setImageResource( R.mipmap.hide );


            }

        }


    }

    /**
     * Row holder for file items; being static, it reaches the list through its own albumActivity
     * reference, and taps on the name, the count or the layout all go to the one onClick.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView fileNameText, fileValueText;
        public View layout;


        public AlbumActivity albumActivity;
        public MyViewHolder(View view, Context context,AlbumActivity activity) {
            super(view);
            fileNameText = view.findViewById( R.id.file_name );
            fileNameText.setOnClickListener( this );
            fileValueText = view.findViewById( R.id.file_value );
            layout = view.findViewById( R.id.layout );
            layout.setOnClickListener( this );
            fileValueText.setOnClickListener( this );
            this.albumActivity=activity;


        }


        @Override
        public void onClick(View v) {
            // Message entries ignore taps; any other file opens its media.
            if (((file) albumActivity.mItemcarface_obj.get( getAdapterPosition() )).ismessage) {

            } else {
                ArrayList<file_data> select_array = new ArrayList<file_data>();
                albumActivity.isload_falg = false;
                albumActivity.clock_index = getAdapterPosition();
                // The video adapter gets the file's own list object, not a copy, so changes made
                // through videoAdapter.m_file_data also reach the file item.
                albumActivity.videoAdapter.m_file_data = ((file) albumActivity.mItemcarface_obj.get( getAdapterPosition() )).m_file_data;
                albumActivity.m_filemanage.loadfile( albumActivity.videoAdapter.m_file_data );
                albumActivity.videoAdapter.notifyDataSetChanged();
                albumActivity.play_keep.set( false );
                // select_array is a separate list holding the same file_data objects, and it is
                // passed to getAarraybitmap together with the shared list.
                for (file_data select_array_data : albumActivity.videoAdapter.m_file_data) {
                    select_array.add(select_array_data);
                }
                albumActivity.getAarraybitmap( albumActivity.videoAdapter,albumActivity.videoAdapter.m_file_data, select_array );
                // Swaps the visible UI: the album list and recyclerView2 are hidden, the video
                // pager and the second album layout are shown, MENU_FLAG is set to 2 and the title
                // is set to the file's real name.
                albumActivity.recyclerView.setVisibility( View.GONE );
                albumActivity.videoPager.setVisibility( View.VISIBLE );
                albumActivity.recyclerView2.setVisibility( View.GONE );
                albumActivity.videoAdapter2.notifyDataSetChanged();
                albumActivity.MENU_FLAG = 2;
                albumActivity.albumlayout.setVisibility( View.GONE );
                albumActivity.albumlayout2.setVisibility( View.VISIBLE );
                albumActivity.title_value.setText( ((file) albumActivity.mItemcarface_obj.get( getAdapterPosition() )).real_name );
            }


        }


    }

    /**
     * Holder for blank_item rows; it binds nothing.
     */
    public class bottomViewHolder extends RecyclerView.ViewHolder {


        public bottomViewHolder(View itemView) {
            super(itemView);


        }

    }

    /**
     * Non-static inner class, so albumActivity and notifyDataSetChanged below refer to the
     * enclosing adapter; the activity passed to the constructor is not stored.
     */
    public class SectionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView nameText;
        public ImageView iconView;
        public ImageView showToggle;
        public View titleLayout;



        public SectionViewHolder(View itemView, AlbumActivity activity) {
            super( itemView );
            nameText = itemView.findViewById( R.id.even_name );
            iconView = itemView.findViewById( R.id.title_icon );
            showToggle = itemView.findViewById( R.id.show_list );
            titleLayout = itemView.findViewById( R.id.title_layout );
            // All four header views share one handler, so a tap anywhere on the header toggles it.
            nameText.setOnClickListener( this );
            iconView.setOnClickListener( this );
            showToggle.setOnClickListener( this );
            titleLayout.setOnClickListener( this );



        }

        @Override
        public void onClick(View v) {
            // Prints the section's isshow value before it is toggled.
            System.out.println(TextHelper.newBuilderWith("kkkkkkkkkkkkk  ").append(((even) albumActivity.mItemcarface_obj.get( getAdapterPosition() )).isshow).toString());
            // Flips the tapped section; for example, an expanded section (true) becomes collapsed
            // (false).
            if (((even) albumActivity.mItemcarface_obj.get( getAdapterPosition() )).isshow) {
                ((even) albumActivity.mItemcarface_obj.get( getAdapterPosition() )).isshow = false;

            } else {
                ((even) albumActivity.mItemcarface_obj.get( getAdapterPosition() )).isshow = true;


            }
            // files follow the visibility of the section they belong to
            for (Itemcarface mitemcarface : albumActivity.mItemcarface_obj) {
                if (mitemcarface instanceof file) {

                    if (((file) mitemcarface).belong_obj.isshow) {
                        ((file) mitemcarface).isshow = true;

                    } else {
                        ((file) mitemcarface).isshow = false;

                    }
                }
            }


            // A full rebind is needed because the toggle can change the visibility of many file
            // rows as well as this header's show/hide image.
            notifyDataSetChanged();
        }
    }
}
