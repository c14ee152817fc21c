/*
 * Binds each TbLink in a TbLinkArray to a recycled play-list row that shows the link's number,
 * title, time and group name, loads its icon with Glide, and highlights the row when the link is
 * selected. Each row keeps its child views in a RowPlayHolder stored as the view's tag, so
 * findViewById runs only when a row is first inflated. A tap on a row's delete area sends that
 * row's position to the registered DeleteListener through one click listener shared by all rows.
 */
package com.cydatra.classic.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import app.settings.FlagStore;

import com.cydatra.classic.R;
import com.cydatra.classic.db.TbLink;
import com.cydatra.classic.db.TbLinkArray;

public class PlayListAdapter extends BaseAdapter {

	Context context;
	TbLinkArray links;
	
    LayoutInflater inflater;
    /**
     * Stays null until setDeleteListener is called; before then, taps on delete areas are ignored.
     */
    DeleteListener deleteListener = null;
    
    public interface DeleteListener{
    	public void onDelete(int index);
    }
    
    /**
     * resourceId is not used; rows are always inflated from row_play_list.
     */
    public PlayListAdapter(Context context, TbLinkArray links, int resourceId) {
        this.context = context;
        this.links=links;
        inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setDeleteListener(DeleteListener listener){
    	this.deleteListener = listener;
    }
    
    @Override
    public int getCount() {
        return links.size();
    }
 
    @Override
    public Object getItem(int index) {
    	// Returns the boxed position, not the TbLink, so callers must look the link up in their
    	// own array.
    	return index;
    }
 
    @Override
    public long getItemId(int index) {
        return index;
    }
 
    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
    	RowPlayHolder holder;
    	TbLink link=links.get(index);

    	if(convertView == null){
            convertView = inflater.inflate(R.layout.row_play_list, null);
            holder = new RowPlayHolder();
            holder.root = (LinearLayout)convertView.findViewById(R.id.llRoot);
            holder.noView = (TextView) convertView.findViewById(R.id.tvNo);
            holder.iconView = (ImageView) convertView.findViewById(R.id.ivIcon);
            holder.titleView = (TextView) convertView.findViewById(R.id.tvTitle);
            holder.timeView = (TextView) convertView.findViewById(R.id.tvTime);
            holder.groupView = (TextView) convertView.findViewById(R.id.tvGroupName);
            holder.deleteView = convertView.findViewById(R.id.vDelete);

            convertView.setTag(holder);
            
        } else {
            holder = (RowPlayHolder) convertView.getTag();
        }

    	// A null entry returns the row as it was inflated or last bound, with no new text,
    	// background or listener.
    	if (link==null) return convertView;
    	
        // ---------------
        // 아이템 클릭 시 처리
        //
    	holder.deleteView.setTag(index);
    	// The position tag is set again on every bind, so a recycled row reports its current
    	// position, not the one it was first created for.
    	holder.deleteView.setOnClickListener(clickListener);
    	
    	// ---------------
		// 하이라이트
    	if (link.selected) {
			holder.root.setBackgroundResource(R.drawable.list_row_bg_sel);
		}else {
			holder.root.setBackgroundResource(R.drawable.list_row_bg);
		}
        holder.linkId=link.id;
    	holder.noView.setText(Integer.toString(link.number));

 		holder.titleView.setText(link.title);
		holder.timeView.setText(link.time);
		holder.groupView.setText(link.groupName);

		// The group name shows only when the FlagStore flag is on and the type is neither 99 nor
		// 98; INVISIBLE keeps its space, so every row keeps the same layout.
		if (FlagStore.readUGroup(context) && (link.type!=99 && link.type!=98)) {
            holder.groupView.setVisibility(View.VISIBLE);
		}else{
            holder.groupView.setVisibility(View.INVISIBLE);
		}

        Glide.with(convertView.getContext()).load(link.icon).into(holder.iconView);
 
        return convertView;
    }
    
    class RowPlayHolder{
		public int linkId;
		public LinearLayout root;
		public TextView noView;
		public ImageView iconView;
        public TextView titleView;
        public TextView timeView;
        public TextView groupView;
		public View deleteView;
	}

	/**
	 * One listener serves every row; it finds which row was tapped from the Integer position
	 * stored in the delete view's tag.
	 */
	View.OnClickListener clickListener = new View.OnClickListener(){

		@Override
		public void onClick(View view) {
			if (view.getId()==R.id.vDelete) {
				Integer index = (Integer)view.getTag();
				if (deleteListener!=null)
					deleteListener.onDelete(index);
			}
			
		}
		
	};

}
