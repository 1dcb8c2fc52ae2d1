/*
 * Builds the second guide page and plays its entrance effect: init finds the animated views and
 * wires the skip control, and startAnim fades the page in while one view slides in from the left
 * and another from the right. Only after the page fade ends does the top view zoom and fade in,
 * and it stays shown once that finishes. startAnim uses the views set in init, so init must have
 * run first.
 */
package com.synozo.salewinner.ui.splash;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.synozo.salewinner.R;
import com.synozo.salewinner.utils.AndroidUtils;
import com.synozo.salewinner.utils.UIUtils;

/**
 * 引导界面（二）
 * 
 */
public class GuideViewPagerTwo extends BaseGuideViewPager {

	private View view;
	private View leftAnim;
	private View rightAnim;
	private View topAnim;
	private ImageView img_arrow_go;

	public GuideViewPagerTwo(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public GuideViewPagerTwo(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GuideViewPagerTwo(Context context) {
		super(context);
	}
	
	@Override
	protected void init() {
		super.init();
		
		view = LayoutInflater.from(mContext).inflate(R.layout.guide_page_two, null);
		
		leftAnim = view.findViewById(R.id.left_anim);
		rightAnim = view.findViewById(R.id.right_anim);
		topAnim = view.findViewById(R.id.top_anim);
		// Hidden rather than gone, so it keeps its laid-out size, which the zoom later reads for
		// its pivot.
		topAnim.setVisibility(View.INVISIBLE);
		img_arrow_go = UIUtils.findView(view, R.id.img_arrow_go);
		//跳过
		view.findViewById(R.id.jump_login_lay).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				accessLoginActivity();
			}
		});
		addView(view);
	}
	
	/**
	 * 开始动画
	 */
	@Override
	public void startAnim() {
		
		// Hidden again on every call, so a replay shows the top view only through its own zoom and
		// not in its finished state.
		topAnim.setVisibility(View.INVISIBLE);
		
		AlphaAnimation alphaAni = (AlphaAnimation) AnimationUtils.alphaAnimation(0.3f, 1, 1000);
		view.startAnimation(alphaAni);
		
		alphaAni.setAnimationListener(new Animation.AnimationListener(){
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Passing true shares the set's accelerating interpolator with both children, and
				// the set's 1000 ms duration applies to both.
				AnimationSet set = new AnimationSet(true);  
				set.setInterpolator(new AccelerateInterpolator());
				set.setDuration(1000);
				// The pivot is the view's centre. For example, a 200 by 120 view grows from 10% to
				// full size around the point (100, 60), and integer division drops any half pixel.
				ScaleAnimation scaleAni = new ScaleAnimation(0.1f, 1.0f, 0.1f, 1.0f, 
						Animation.ABSOLUTE, topAnim.getWidth()/2, Animation.ABSOLUTE, topAnim.getHeight()/2);
				scaleAni.setDuration(1000);
				
				AlphaAnimation alphaAni = (AlphaAnimation) AnimationUtils.alphaAnimation(0.3f, 1, 1000);
				
				set.addAnimation(scaleAni);
				set.addAnimation(alphaAni);
				
				topAnim.startAnimation(set);
				set.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						// Without this the view, still marked invisible, would disappear again as
						// soon as the animation ends.
						topAnim.setVisibility(View.VISIBLE);
					}
				});
			}
		});
		
		
		// Starts 540 dp to the left of its final place, converted to pixels, and ends at its
		// laid-out position; both vertical values are 0, so it moves only sideways.
		TranslateAnimation leftTrAni = new TranslateAnimation(
				Animation.ABSOLUTE, 
				AndroidUtils.dip2px(mContext,-540), 
				Animation.ABSOLUTE,
				0, 
				Animation.RELATIVE_TO_PARENT, 
				0, 
				Animation.RELATIVE_TO_PARENT, 
				0);
		
		leftTrAni.setDuration(1000);
		leftTrAni.setInterpolator(new AccelerateInterpolator());
		leftAnim.startAnimation(leftTrAni);
		
		// Mirror of the left slide, coming in from 540 dp to the right.
		TranslateAnimation rightTrAni = new TranslateAnimation(
				Animation.ABSOLUTE, 
				AndroidUtils.dip2px(mContext,540), 
				Animation.ABSOLUTE,
				0, 
				Animation.RELATIVE_TO_PARENT, 
				0, 
				Animation.RELATIVE_TO_PARENT, 
				0);
		rightTrAni.setDuration(1000);
		rightTrAni.setInterpolator(new AccelerateInterpolator());
		rightAnim.startAnimation(rightTrAni);
	}
}
