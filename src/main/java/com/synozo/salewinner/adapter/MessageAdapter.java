/*
 * Binds message beans to list rows, reusing the Holder tagged on a recycled row, and sets a type
 * icon from the item's flag, an unread marker from its read status, and the content and time text.
 */
package com.synozo.salewinner.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.synozo.salewinner.R;
import com.synozo.salewinner.bean.MessageBean;

public class MessageAdapter extends FddBaseAdapter<MessageBean>
{

	public MessageAdapter( Context context )
	{
		super( context );
	}

	@Override
	public View getView( int position, View convertView, ViewGroup parent )
	{
		Holder holder = null;
		if ( convertView == null)
		{
			// Inflation and view lookup happen only for a fresh row; the Holder set as the tag
			// carries the views to every later bind of that row.
			convertView = LayoutInflater.from( mContext ).inflate( R.layout.message_item_layout, null );
			holder = new Holder();
			holder.type = convertView.findViewById( R.id.message_type );
			holder.content = convertView.findViewById( R.id.message_content );
			holder.time = convertView.findViewById( R.id.message_time );
			holder.read = convertView.findViewById( R.id.message_read );
			holder.lay = convertView.findViewById( R.id.message_lay );
			convertView.setTag( holder );
		} else
		{
			holder = (Holder) convertView.getTag();
		}

		// The icon and marker are set from this item on each bind, because a recycled row still
		// carries the previous item's state; flag values 1 to 3 each pick their own drawable.
		MessageBean item = getItem( position );
		// 1:超期 .2:生日; 3:闹钟
		if ( item.getFlag() == 1 )
		{
			holder.type.setImageResource( R.drawable.ic_message_chaoqi );
		} else if ( item.getFlag() == 2 )
		{
			holder.type.setImageResource( R.drawable.ic_message_birthday );
		} else if ( item.getFlag() == 3 )
		{
			holder.type.setImageResource( R.drawable.ic_message_naozhong );
		}

		// 阅读状态. 1:未读 .2:已读
		if ( item.getReadStatus() == 1 )
		{
			// A read status of 1 shows the marker and 2 hides it.
			holder.read.setVisibility( View.VISIBLE );
		} else if ( item.getReadStatus() == 2 )
		{
			holder.read.setVisibility( View.GONE );
		}
		holder.content.setText( item.getContent() );
		holder.time.setText( item.getAddTime() );

		return convertView;
	}

	class Holder
	{

		ImageView type;
		TextView content;
		TextView time;
		ImageView read;
		View lay;
	}

}
