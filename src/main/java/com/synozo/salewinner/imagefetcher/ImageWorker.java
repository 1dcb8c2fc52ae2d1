package com.synozo.salewinner.imagefetcher;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

/**
 * Loads images into views through the universal image loader, cached in memory and on disk.
 */
public class ImageWorker {

	public enum ImageShape {
		Circle
	}

	protected final ImageLoader imageLoader;
	private ImageShape imageShape;
	private int loadingImage;

	/** The loader SWApplication sets up when the app starts. */
	public ImageWorker() {
		imageLoader = ImageLoader.getInstance();
	}

	/** Null shows the image as it is. */
	public void setImageShape(ImageShape imageShape) {
		this.imageShape = imageShape;
	}

	/** Shown while loading, and when the image can't be had. */
	public void setLoadingImage(int resId) {
		this.loadingImage = resId;
	}

	/** Loads in the background and shows the image in the view when it is ready. */
	public void loadImage(String url, ImageView imageView) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(loadingImage)
				.showImageForEmptyUri(loadingImage)
				.showImageOnFail(loadingImage)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.displayer(imageShape == ImageShape.Circle ? new CircleBitmapDisplayer() : new SimpleBitmapDisplayer())
				.build();
		imageLoader.displayImage(url, imageView, options);
	}
}
