/*
 * Lists building search results in rows of one shared layout, where the last row differs: it shows
 * the second divider instead of the first and, when showHistory is set, a history entry whose
 * clicks go to the hosting activity. showHistory starts true and is read on each getView, so a
 * change shows up the next time the rows are bound.
 */
package com.synozo.salewinner.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synozo.salewinner.R;
import com.synozo.salewinner.bean.SearchBuildingBean;
import com.synozo.salewinner.ui.customer.AddFocusBuildingActivity;
import com.synozo.salewinner.utils.UIUtils;

public class SearchBuildingAdapter extends FddBaseAdapter<SearchBuildingBean>
{

	/**
	 * Whether the last row shows the history entry; starts true.
	 */
	private boolean showHistory = true;

	public SearchBuildingAdapter( Context context )
	{
		super( context );
	}

	public boolean isShowHistory()
	{
		return showHistory;
	}

	public void setShowHistory( boolean showHistory )
	{
		this.showHistory = showHistory;
	}

	@Override
	public View getView( int position, View convertView, ViewGroup parent )
	{
		ViewHolder viewHolder = null;
		if ( convertView == null)
		{
			convertView = LayoutInflater.from( mContext ).inflate( R.layout.focus_building_item, null );
			viewHolder = new ViewHolder( convertView );
			convertView.setTag( viewHolder );
		} else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		SearchBuildingBean item = getItem( position );
		viewHolder.name.setText( item.getName() );
		// Position getCount() - 1 is the last row, so with five items it is position 4. Each
		// branch sets both dividers and the history layout, since a recycled row may have been the
		// last row before.
		if ( position == getCount() - 1 )
		{
			viewHolder.devide1.setVisibility( View.GONE );
			viewHolder.devide2.setVisibility( View.VISIBLE );
			if ( isShowHistory() )
			{
				viewHolder.hostoryLayout.setVisibility( View.VISIBLE );
				// The context is cast to AddFocusBuildingActivity, so any other context throws
				// ClassCastException here when showHistory is true.
				viewHolder.hostoryLayout.setOnClickListener( (AddFocusBuildingActivity) mContext );
			} else
			{
				viewHolder.hostoryLayout.setVisibility( View.GONE );
			}

		} else
		{
			viewHolder.devide2.setVisibility( View.GONE );
			viewHolder.devide1.setVisibility( View.VISIBLE );
			viewHolder.hostoryLayout.setVisibility( View.GONE );
		}
		return convertView;
	}

	class ViewHolder
	{
		TextView name;
		RelativeLayout hostoryLayout;
		View devide1;
		View devide2;
		ImageView deleteImage;

		/**
		 * Looks up each child once when the row is inflated; getView then only reads these fields.
		 */
		public ViewHolder(View view)
		{
			name = UIUtils.findView( view, R.id.name );
			hostoryLayout = UIUtils.findView( view, R.id.search_item_history_layout );
			devide1 = UIUtils.findView( view, R.id.focus_item_devide1 );
			devide2 = UIUtils.findView( view, R.id.focus_item_devide2 );
			deleteImage = UIUtils.findView( view, R.id.search_item_delete );

		}
	}

}
