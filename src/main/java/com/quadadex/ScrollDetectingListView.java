/*
 * A ListView that works out the direction of each scroll and, when given a floating button, hides
 * the button with a shrink animation while the list scrolls down and shows it with a grow
 * animation while it scrolls up. The constructors install one internal scroll listener on the
 * superclass. setOnScrollListener is overridden to store a caller's listener, and the internal
 * listener forwards every event to it before running direction detection. setFloatingButton wires
 * the direction callbacks and both animation listeners, which share the animationProcess flag.
 */
package com.quadadex;

import android.content.Context;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.quadadex.coachjournal.R;

public class ScrollDetectingListView extends ListView {
	private AbsListView.OnScrollListener onScrollListener;
	private OnDetectScrollListener onDetectScrollListener;

	private ImageView mButton;

	/**
	 * Field initializers run after the superclass constructor returns, so getContext() already has
	 * a value here.
	 */
	private final Animation animFadeIn =
			AnimationUtils.loadAnimation(getContext(), R.anim.grow_from_top);
	private final Animation animFadeOut =
			AnimationUtils.loadAnimation(getContext(), R.anim.shrink_from_top);

	/**
	 * True while either animation runs; the direction callbacks check it so a new animation never
	 * starts over a running one.
	 */
	private boolean animationProcess;

	public ScrollDetectingListView(Context context) {
		super(context);
		onCreate(context, null, null);
	}

	public ScrollDetectingListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		onCreate(context, attrs, null);
	}

	public ScrollDetectingListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		onCreate(context, attrs, defStyle);
	}

	private void onCreate(Context context, AttributeSet attrs, Integer defStyle) {
		setListeners();
	}

	public void setFloatingButton(FloatingActionButton button) {
		mButton = button;
		if (mButton != null) {
			setOnDetectScrollListener(new OnDetectScrollListener() {
				@Override
				public void onUpScrolling() {
					if (!animationProcess && mButton.getVisibility() == View.GONE) {
						mButton.startAnimation(animFadeIn);
					}
				}

				@Override
				public void onDownScrolling() {
					if (!animationProcess && mButton.getVisibility() == View.VISIBLE) {
						mButton.startAnimation(animFadeOut);
					}
				}
			});

			animFadeIn.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					// Making the button visible at the start lets the grow animation be drawn,
					// since it only starts from GONE.
					animationProcess = true;
					mButton.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					animationProcess = false;
					mButton.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}
			});

			animFadeOut.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					// The button must stay visible for the shrink to be seen; it becomes GONE only
					// once the animation ends.
					animationProcess = true;
					mButton.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					animationProcess = false;
					mButton.setVisibility(View.GONE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}
			});
		} else {
			setOnDetectScrollListener(null);
		}
	}

	private void setListeners() {
		// Goes to the superclass directly because this class's own setOnScrollListener only stores
		// the caller's listener.
		super.setOnScrollListener(new OnScrollListener() {

			// Position seen at the previous scroll event; both start at 0 and are updated after
			// every detection.
			private int oldTop;
			private int oldFirstVisibleItem;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (onScrollListener != null) {
					onScrollListener.onScrollStateChanged(view, scrollState);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
			                     int visibleItemCount, int totalItemCount) {
				if (onScrollListener != null) {
					onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}

				if (onDetectScrollListener != null) {
					onDetectedListScroll(view, firstVisibleItem);
				}
			}

			private void onDetectedListScroll(AbsListView absListView, int firstVisibleItem) {

				View view = absListView.getChildAt(0);
				// An empty list has no child, so top falls back to 0.
				int top = (view == null) ? 0 : view.getTop();

				// Within the same first item, the first child's top edge gives the direction: a
				// top of -40 that becomes -25 means the content moved down, so the list is
				// scrolling up; an unchanged top reports nothing.
				if (firstVisibleItem == oldFirstVisibleItem) {

					if (top > oldTop) {
						onDetectScrollListener.onUpScrolling();
					} else if (top < oldTop) {
						onDetectScrollListener.onDownScrolling();
					}
				} else {
					// When the first visible item changed, a smaller index means scrolling up and
					// a larger one means scrolling down.
					if (firstVisibleItem < oldFirstVisibleItem) {
						onDetectScrollListener.onUpScrolling();
					} else {
						onDetectScrollListener.onDownScrolling();
					}
				}

				oldTop = top;
				oldFirstVisibleItem = firstVisibleItem;
			}
		});
	}

	@Override
	public void setOnScrollListener(AbsListView.OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	public void setOnDetectScrollListener(OnDetectScrollListener onDetectScrollListener) {
		this.onDetectScrollListener = onDetectScrollListener;
	}

	public interface OnDetectScrollListener {
		void onUpScrolling();

		void onDownScrolling();
	}
}
