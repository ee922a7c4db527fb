package valdalia.views;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

/**
 * A touch listener for press-and-hold controls. A press calls onDown and onMove, an optional
 * immediate onAction, and then repeats onAction while the finger stays down: the first repeat
 * after the first delay, the next ones at the repeat interval. Releasing (or a cancelled gesture)
 * calls onUp and then one last onAction with isPressed() false, in which the subclass commits
 * the value.
 */
public abstract class ContinuousTouchEvent implements View.OnTouchListener
{
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final int firstDelay;
	private final int interval;
	private final boolean actionOnPress;

	private View view;
	private boolean pressed;
	private boolean working;

	private final Runnable repeat = new Runnable()
	{
		@Override
		public void run()
		{
			if(!pressed || view == null)
				return;
			// A view that got disabled or detached while held no longer receives the release, so
			// the gesture is ended here instead of repeating for ever.
			if(!view.isEnabled() || view.getWindowToken() == null)
			{
				release();
				return;
			}
			onAction(view);
			if(pressed)
				handler.postDelayed(this, interval);
		}
	};

	/**
	 * Creates the listener.
	 *
	 * @param firstDelay Milliseconds from the press to the first repeated onAction
	 * @param interval Milliseconds between the following repeated onAction calls
	 * @param actionOnPress True to also call onAction once right at the press (after onDown and
	 *        the first onMove), so a short tap already acts once; false to wait for the first delay
	 */
	public ContinuousTouchEvent(int firstDelay, int interval, boolean actionOnPress)
	{
		this.firstDelay = Math.max(0, firstDelay);
		// A zero interval would flood the main thread.
		this.interval = Math.max(1, interval);
		this.actionOnPress = actionOnPress;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		switch(event.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				press(v, event.getX(), event.getY());
				break;
			case MotionEvent.ACTION_MOVE:
				if(pressed)
					onMove(v, event.getX(), event.getY());
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if(pressed)
					release();
				break;
			default:
				break;
		}
		// The whole gesture is consumed, otherwise a plain view would never see the release.
		return true;
	}

	private void press(View v, float x, float y)
	{
		handler.removeCallbacks(repeat);
		view = v;
		pressed = true;
		// A scrolling parent must not take the gesture over while the finger is held.
		ViewParent parent = v.getParent();
		if(parent != null)
			parent.requestDisallowInterceptTouchEvent(true);
		// working is set only after onDown, so onDown can still tell a fresh press from one that
		// continues an unfinished press.
		onDown(v);
		working = true;
		onMove(v, x, y);
		if(actionOnPress && pressed)
			onAction(v);
		if(pressed)
			handler.postDelayed(repeat, firstDelay);
	}

	private void release()
	{
		View v = view;
		handler.removeCallbacks(repeat);
		pressed = false;
		// Cleared before the final onAction: an answer that arrives inside it (or later) must see
		// the adjustment as finished.
		working = false;
		view = null;
		onUp(v);
		onAction(v);
	}

	/**
	 * Tells whether the finger is down. It is true from the press (already inside onDown) until
	 * the release, and false in the final onAction that follows onUp.
	 *
	 * @return True while pressed
	 */
	public boolean isPressed()
	{
		return pressed;
	}

	/**
	 * Tells whether an adjustment is in progress: true from the end of onDown until the release.
	 * Inside onDown it is therefore false for a fresh press and true only when the press continues
	 * one that was never released. It is false again in the final onAction and afterwards, so an
	 * answer to the committed value sees true only if a new press has started meanwhile.
	 *
	 * @return True while an adjustment is in progress
	 */
	public boolean isWorking()
	{
		return working;
	}

	/**
	 * Called when the view is pressed, before the first onMove.
	 *
	 * @param v The touched view
	 */
	public void onDown(View v)
	{
	}

	/**
	 * Called with the touch position (view coordinates) at the press and on every move.
	 *
	 * @param v The touched view
	 * @param x The x position in the view
	 * @param y The y position in the view
	 */
	public void onMove(View v, float x, float y)
	{
	}

	/**
	 * Called repeatedly while pressed (isPressed() true) and once more after onUp (isPressed()
	 * false), where the final value should be committed.
	 *
	 * @param v The touched view
	 */
	public abstract void onAction(View v);

	/**
	 * Called when the finger is lifted or the gesture is cancelled, before the final onAction.
	 *
	 * @param v The touched view
	 */
	public void onUp(View v)
	{
	}
}
