/*
 * Binds a TbLinkArray to list rows that are either normal video entries or, for type 98, a slot
 * that holds the single ad view passed to setAdView. Rows cache their child views in a
 * RowTubeHolder kept in the view tag. A tap on a row's favorite area flips the link's favorite
 * flag, saves it with FavoriteDb, sends two notices through StateReceiver and redraws the icon in
 * place. Because a view can have only one parent, binding the ad to a slot first detaches it from
 * any earlier row, and recycled rows clear their ad container.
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
import com.cydatra.classic.db.FavoriteDb;
import com.cydatra.classic.db.TbLink;
import com.cydatra.classic.db.TbLinkArray;
import com.cydatra.classic.system.StateReceiver;

public class TubeListAdapter extends BaseAdapter {

	Context context;
    TbLinkArray links;
    LayoutInflater inflater;
    boolean deleteMode = false;
    /**
     * Shared by every type 98 row; while it is null, those rows collapse to zero size.
     */
    ViewGroup adView = null;
    
     
    /**
     * resourceId is not used; deleteMode is fixed for the life of the adapter and picks the icon
     * set.
     */
    public TubeListAdapter(Context context, TbLinkArray links, int resourceId, boolean deleteMode) {
        this.context = context;
        this.links=links;
        this.deleteMode=deleteMode;
        inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }
    
    private void collapseView(ViewGroup parentView){
    	// Replaces the container's layout params with a zero-width, zero-height
    	// LinearLayout.LayoutParams, so an empty ad slot takes no space.
    	ViewGroup.LayoutParams lp = new LinearLayout.LayoutParams(0, 0);
    	parentView.setLayoutParams(lp);
    }
    
    public void setAdView(ViewGroup adView){
    	this.adView = adView;
    	// Rebinds the visible rows so any type 98 row picks up the new ad view at once.
    	notifyDataSetChanged();
    }
    
    @Override
    public int getCount() {
        return links.size();
    }
 
    @Override
    public Object getItem(int index) {
        return index;
    }
 
    @Override
    public long getItemId(int index) {
        return index;
    }
 
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
 
    	RowTubeHolder holder;
    	TbLink link=links.get(position);

    	if(convertView == null){

 
            convertView = inflater.inflate(R.layout.row_tube_list, null);
            holder = new RowTubeHolder();
            holder.root = (LinearLayout)convertView.findViewById(R.id.llRoot);
            holder.adContainer = (LinearLayout)convertView.findViewById(R.id.llAds);
            holder.noView = (TextView) convertView.findViewById(R.id.tvNo);
            holder.iconView = (ImageView) convertView.findViewById(R.id.ivIcon);
            holder.titleView = (TextView) convertView.findViewById(R.id.tvTitle);
            holder.timeView = (TextView) convertView.findViewById(R.id.tvTime);
            holder.groupView = (TextView) convertView.findViewById(R.id.tvGroupName);

            holder.favoriteArea = convertView.findViewById(R.id.vFavorite);
            holder.favoriteIcon = (TextView) convertView.findViewById(R.id.tvFavorite);

            convertView.setTag(holder);
            
        } else {
            holder = (RowTubeHolder) convertView.getTag();
            // A recycled row may have held the ad view; removing it here lets the row now bound as
            // type 98 take it.
            holder.adContainer.removeAllViews();
        }

    	if (link==null) return convertView;

    	// ---------------
		// 하이라이트
    	if (link.selected) {
			holder.root.setBackgroundResource(R.drawable.list_row_bg_sel);
		}else {
			holder.root.setBackgroundResource(R.drawable.list_row_bg);
		}
    	
        // ---------------
        // 광고 표시
        if (link.type==98) {
        	// Ad rows hide the normal content entirely and show only the ad container.
        	holder.root.setVisibility(View.GONE);
        	holder.adContainer.setVisibility(View.VISIBLE);
        	  // 광고 뷰를 랜더링 한다.
        	if (adView==null) {
        		// Returns before the text fields and the favorite listener are bound, so an ad row
        		// keeps whatever they held before.
        		collapseView(holder.adContainer);
        		return convertView;
        	}
        	try{
				// The ad may still sit in an earlier row's container; it must be detached first or
				// addView throws.
				if (adView.getParent()!=null){
					((ViewGroup)adView.getParent()).removeView(adView);
				}
				// A slot collapsed while it had no ad view gets its size back.
				holder.adContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				holder.adContainer.addView(adView);
			}catch(Exception ex){
				// If attaching fails, the slot collapses instead of showing a broken or empty
				// area.
				collapseView(holder.adContainer);
				return convertView;
			}
        }else{
        	holder.root.setVisibility(View.VISIBLE);
        	holder.adContainer.setVisibility(View.GONE);
        	// Type 99 rows get no favorite button; all other normal rows show it.
        	if (link.type==99) {
    			holder.favoriteArea.setVisibility(View.GONE);
    		}else {
    			holder.favoriteArea.setVisibility(View.VISIBLE);
    		}

        	//즐겨찾기 모드로 로딩한 경우
            if(this.deleteMode) {
            	// 즐겨찾기 상태가 표시 되어 있는 경우
                if (link.favorite) {
                    // In delete mode both branches set btn_del_item, so the favorite flag does not
                    // change the icon.
                    holder.favoriteIcon.setBackgroundResource(R.drawable.btn_del_item);
                } else {
                    holder.favoriteIcon.setBackgroundResource(R.drawable.btn_del_item);
                }
            } else {
                // 즐겨찾기 상태가 표시 되어 있는 경우
                if (link.favorite) {
                    holder.favoriteIcon.setBackgroundResource(R.drawable.icon_fav_sel);
                } else {
                    holder.favoriteIcon.setBackgroundResource(R.drawable.icon_fav);
                }
            }

        }

        holder.linkId=link.id;
    	holder.noView.setText(Integer.toString(link.number));

 		holder.titleView.setText(link.title);
		holder.timeView.setText(link.time);
		holder.groupView.setText(link.groupName);

		// The time view is VISIBLE in both branches; only the group name depends on the flag and
		// the type.
		if (FlagStore.readUGroup(context) && (link.type!=99 && link.type!=98)) {
            holder.groupView.setVisibility(View.VISIBLE);
            holder.timeView.setVisibility(View.VISIBLE);

		}else{
            holder.groupView.setVisibility(View.INVISIBLE);
            holder.timeView.setVisibility(View.VISIBLE);
		}

		// The holder and position are captured for the listener, which is replaced on every bind
		// so a recycled row toggles its current position.
		final RowTubeHolder holderForClick = holder;
		holder.favoriteArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleFavorite(holderForClick, position);
            }
        });

		Glide.with(convertView.getContext()).load(link.icon).into(holder.iconView);
 
        return convertView;
    }

    void toggleFavorite(RowTubeHolder holder, int index){
        // Drops stale positions; with 5 links, index 5 or -1 returns at once.
        if (index<0 || index>=links.size()) return;

        TbLink link = links.get(index);

        link.favorite = !link.favorite;
        // The change is saved first, then one notice is sent for this link and a second with id 0
        // and the last argument true.
        FavoriteDb.setFavorite(context, link.id, link.favorite);
        StateReceiver.sendFavoriteChanged(context, link.id, link.favorite, false);
        StateReceiver.sendFavoriteChanged(context, 0, false, true);

        // Only this holder's icon is redrawn; the adapter is not notified, so other rows are not
        // rebound.
        if (this.deleteMode) {
            // 즐겨찾기 상태가 표시 되어 있는 경우
            if (link.favorite) {
                holder.favoriteIcon.setBackgroundResource(R.drawable.btn_del_item);
            } else {
                holder.favoriteIcon.setBackgroundResource(R.drawable.btn_del_item);
            }
        } else {// 즐겨찾기 상태가 표시 되어 있는 경우
            if (link.favorite) {
                holder.favoriteIcon.setBackgroundResource(R.drawable.icon_fav_sel);
            } else {
                holder.favoriteIcon.setBackgroundResource(R.drawable.icon_fav);
            }
        }
    }
      
    class RowTubeHolder{
		public int linkId;
		public LinearLayout root;
		public LinearLayout adContainer;
		public TextView noView;
		public ImageView iconView;
		public TextView titleView;
		public TextView timeView;
		public TextView groupView;
		public View favoriteArea;
        public TextView favoriteIcon;
	}

}
