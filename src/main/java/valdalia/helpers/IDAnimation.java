package valdalia.helpers;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * View animation helpers.
 */
public class IDAnimation
{
	/**
	 * Extra time after the duration before a fade is finished by hand. A view that is not drawn
	 * (detached, or inside a hidden parent) never runs its animation, and would otherwise keep it
	 * for good.
	 */
	private static final int FINISH_MARGIN = 250;

	/**
	 * The latest fade of each view. Only that fade may finish the view, so an older fade that
	 * ends late cannot undo a newer one.
	 */
	private static final Map<View, Animation> fades = new WeakHashMap<View, Animation>();

	/**
	 * Fades a view in or out with a view Animation, so view.getAnimation() is non-null while the
	 * fade runs and null once it is done. Fading in makes the view VISIBLE first and takes its
	 * alpha from 0 to 1. Fading out takes it from 1 to 0 and sets it GONE at the end; a view that
	 * is not visible is set GONE at once. A new fade of the same view replaces a running one, so
	 * a fade-out directly followed by a fade-in ends VISIBLE. Call it on the main thread.
	 *
	 * @param view The view (null is ignored)
	 * @param ms The duration in milliseconds
	 * @param in True to fade in, false to fade out
	 */
	public static void fadeView(final View view, int ms, final boolean in)
	{
		if(view == null)
			return;
		final int duration = Math.max(0, ms);

		if(!in && view.getVisibility() != View.VISIBLE)
		{
			fades.remove(view);
			view.clearAnimation();
			view.setVisibility(View.GONE);
			return;
		}

		final Handler handler = new Handler(Looper.getMainLooper());
		final AlphaAnimation fade = in ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f);
		fade.setDuration(duration);
		fades.put(view, fade);

		final Runnable finish = new Runnable()
		{
			@Override
			public void run()
			{
				finish(view, fade, in);
			}
		};
		fade.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				// Posted, because this runs while the view is being drawn.
				handler.post(finish);
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}
		});

		if(in)
			view.setVisibility(View.VISIBLE);
		view.startAnimation(fade);
		handler.postDelayed(finish, duration + FINISH_MARGIN);
	}

	private static void finish(View view, Animation fade, boolean in)
	{
		// Only the latest fade of the view may finish it, and only once.
		if(fades.get(view) != fade)
			return;
		fades.remove(view);
		if(!in)
			view.setVisibility(View.GONE);
		if(view.getAnimation() == fade)
			view.clearAnimation();
	}
}
