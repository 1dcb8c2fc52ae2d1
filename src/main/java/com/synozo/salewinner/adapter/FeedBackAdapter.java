/*
 * Binds feedback beans to list rows: getView reuses the Holder tagged on a recycled row, fills the
 * name, time, content and an optional reply, then hands the avatar to setImageHeader. The avatar
 * is chosen in turn from a placeholder icon when the bean has no head image path, the bitmap
 * already cached on the bean, or an ImageFetcher lookup by that path, whose result is cached back
 * on the bean only when a bitmap comes back at once.
 */
package com.synozo.salewinner.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.synozo.salewinner.R;
import com.synozo.salewinner.bean.FeedBackBean;
import com.synozo.salewinner.config.HttpConfig;
import com.synozo.salewinner.imagefetcher.ImageFetcher;
import com.synozo.salewinner.imagefetcher.ImageWorker;

public class FeedBackAdapter extends FddBaseAdapter<FeedBackBean>
{

	public FeedBackAdapter( Context context )
	{
		super( context );
	}

	@Override
	public View getView( int position, View convertView, ViewGroup parent )
	{
		Holder holder = null;
		// Only a fresh row inflates the layout and looks up its views; the Holder kept as the tag
		// spares later binds the findViewById calls.
		if ( convertView == null)
		{
			holder = new Holder();
			convertView = LayoutInflater.from( mContext ).inflate( R.layout.feedback_item_layout, null );
			holder.photo = convertView.findViewById( R.id.feed_photo );
			holder.name = convertView.findViewById( R.id.feed_name );
			holder.time = convertView.findViewById( R.id.feed_time );
			holder.content = convertView.findViewById( R.id.feed_content );
			holder.reply = convertView.findViewById( R.id.feed_reply );
			holder.replyDiv = convertView.findViewById( R.id.feed_divide );
			convertView.setTag( holder );
		} else
		{
			holder = (Holder) convertView.getTag();
		}
		FeedBackBean item = getItem( position );
		holder.name.setText( item.getName() );
		holder.time.setText( item.getAddTime() );
		holder.content.setText( item.getContent() );
		// The reply and its divider are set on every bind, because a recycled row may still show
		// the previous item's reply.
		if ( TextUtils.isEmpty( item.getReply() ) )
		{
			holder.reply.setVisibility( View.GONE );
			holder.replyDiv.setVisibility( View.GONE );
		} else
		{
			holder.reply.setVisibility( View.VISIBLE );
			holder.replyDiv.setVisibility( View.VISIBLE );
			holder.reply.setText( item.getReply() );
		}

		setImageHeader( item.getHeadImg(), holder.photo, R.drawable.ic_photo_small, position );

		return convertView;
	}

	/**
	 * 设置顾问头像
	 * 
	 * @param url
	 * @param face
	 * @param icon
	 * @param position
	 */
	private void setImageHeader( String url, ImageView face, int icon, int position )
	{
		FeedBackBean bean = getItem( position );

		if ( TextUtils.isEmpty( bean.getHeadImg() ) )
		{
			face.setImageResource( icon );
		} else
		{
			if ( bean.getHeadBp() != null )
			{
				face.setImageBitmap( bean.getHeadBp() );
			} else
			{
				// 头像
				ImageFetcher imgFetcher = new ImageFetcher( mContext, 100 );
				// A bitmap returned at once is stored on the bean, so later binds of this position
				// skip the fetcher; otherwise loadImage fills the view later with a circular
				// image, showing the icon meanwhile, and the bean's cache stays empty.
				Bitmap bitmap = imgFetcher.getImageBitmap( url );
				if ( bitmap != null )
				{
					face.setImageBitmap( bitmap );
					bean.setHeadBp( bitmap );
				} else
				{
					imgFetcher.setImageShape( ImageWorker.ImageShape.Circle );
					imgFetcher.setLoadingImage( icon );
					imgFetcher.loadImage( HttpConfig.HTTPIP + url, face );
				}

			}

		}

	}

	class Holder
	{
		ImageView photo;
		TextView name;
		TextView time;
		TextView content;
		TextView reply;
		View replyDiv;
	}

}
