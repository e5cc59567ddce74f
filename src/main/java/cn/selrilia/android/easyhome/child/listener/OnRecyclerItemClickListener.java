/*
 * Forwards every touch on a RecyclerView to a GestureDetector and reports single taps and long
 * presses as item callbacks. The detector is built once in the constructor with a listener that
 * maps the touch point to the child view under it and then to that view's ViewHolder. Touches that
 * land between items are dropped. Subclasses only supply onItemClick and onItemLongClick.
 */
package cn.selrilia.android.easyhome.child.listener;

import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns taps and long presses on a RecyclerView's items into onItemClick / onItemLongClick with the
 * touched item's ViewHolder.
 */
public abstract class OnRecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

	/**
	 * Kept so the gesture callbacks can look up the child under the touch point long after the
	 * constructor returns.
	 */
	private RecyclerView m_recyclerView;
	private GestureDetector m_gestureDetector;

	public OnRecyclerItemClickListener(RecyclerView recyclerView) {
		m_recyclerView = recyclerView;
		m_gestureDetector = new GestureDetector(recyclerView.getContext(),
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onSingleTapUp(MotionEvent e) {
						// Coordinates are relative to the RecyclerView, so this finds the visible
						// item row under the finger, or null over padding or empty space.
						View child = m_recyclerView.findChildViewUnder(e.getX(), e.getY());
						if (child != null) {
							onItemClick(m_recyclerView.getChildViewHolder(child));
						}
						// Returns true even when no child was hit, because the tap was still
						// consumed as a gesture.
						return true;
					}

					@Override
					public void onLongPress(MotionEvent e) {
						View child = m_recyclerView.findChildViewUnder(e.getX(), e.getY());
						if (child != null) {
							onItemLongClick(m_recyclerView.getChildViewHolder(child));
						}
					}
				});
	}

	@Override
	public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
		// Feeds the detector every event, including DOWN, so it can time long presses and match
		// taps.
		m_gestureDetector.onTouchEvent(e);
		// Returning false leaves the event to the RecyclerView and its children, so scrolling and
		// item views keep working while the detector only watches.
		return false;
	}

	@Override
	public void onTouchEvent(RecyclerView rv, MotionEvent e) {
		m_gestureDetector.onTouchEvent(e);
	}

	@Override
	public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
	}

	public abstract void onItemClick(RecyclerView.ViewHolder vh);

	public abstract void onItemLongClick(RecyclerView.ViewHolder vh);
}
