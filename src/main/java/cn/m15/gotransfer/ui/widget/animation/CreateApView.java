/*
 * A SurfaceView that animates a scrolling background behind a list of ApIcon items on its own
 * render thread and lets the user select icons by tapping. surfaceCreated reads the view size,
 * builds the background and starts the thread. run then draws a frame, scrolls the background and
 * paces itself until surfaceDestroyed clears running and joins the thread. Touch handling runs on
 * the UI thread and changes icon bitmaps and flags, which the render thread picks up on its next
 * frame. Outside sync mode, taps toggle membership in the public selected list and refresh
 * actionButton; in sync mode, a completed tap on an icon starts a sync.
 */
package cn.m15.gotransfer.ui.widget.animation;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Button;

import cn.m15.gotransfer.R;
import cn.m15.gotransfer.utils.FileShareHelper;

import java.util.ArrayList;
import java.util.List;

public class CreateApView extends SurfaceView implements
		SurfaceHolder.Callback, Runnable {

	public Button actionButton;
	private Context context;
	private SurfaceHolder holder;

	private Thread thread;
	/**
	 * Written on the UI thread and read by the render loop; volatile so the loop sees the stop
	 * request.
	 */
	private volatile boolean running;
	public int width;
	public int height;
	private TextPaint paint;
	private Canvas canvas;
	private Resources resources = getResources();
	private Bitmap backgroundBitmap;
	private ScrollingBitmaps background;
	/**
	 * Raw list of ApIcon objects, cast on each read; replaced wholesale by setItems.
	 */
	private List items;

	/**
	 * ApIcons the user has chosen. Outside sync mode, an item is added when its flag turns on and
	 * removed when it turns off.
	 */
	public List selected = new ArrayList();
	private Bitmap selectedIcon = BitmapFactory.decodeResource(resources,
			R.drawable.avatar_selected);
	private Bitmap unselectedIcon = BitmapFactory.decodeResource(resources,
			R.drawable.avatar_unselected);

	private int pressedIndex;

	private boolean touchHit;

	/**
	 * Public and never set inside this class; it changes what a completed tap does.
	 */
	public boolean syncMode;

	public CreateApView(Context context, List items) {
		super(context);
		this.context = context;
		this.items = items;
		holder = getHolder();
		holder.addCallback(this);
		setZOrderOnTop(false);
		paint = new TextPaint();
		paint.setColor(Color.BLACK);
		paint.setAntiAlias(true);
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
				12, getResources().getDisplayMetrics()));
		setFocusable(true);
	}

	private void initBackground() {
		backgroundBitmap = BitmapFactory.decodeResource(resources,
				R.drawable.create_ap_bg);
		background = new ScrollingBitmaps(backgroundBitmap, width, height);
	}

	private void updateBackground() {
		if (background != null)
			background.scroll();
	}

	public void drawFrame() {
		try {
			// lockCanvas returns null while the surface is unavailable; then nothing is drawn, and
			// the finally block posts nothing.
			canvas = holder.lockCanvas();
			if (canvas != null) {
				canvas.drawColor(resources.getColor(R.color.black));
				// background is non-null here because run only starts after surfaceCreated has
				// built it.
				background.draw(canvas, paint);
				for (ApIcon icon : (List<ApIcon>) items) {
					icon.draw(canvas, paint);
				}
			}
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} finally {
			if (canvas != null)
				holder.unlockCanvasAndPost(canvas);
		}
	}

	public void setItems(List items) {
		this.items = items;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (items == null)
			return false;
		int x = (int) event.getX();
		int y = (int) event.getY();

		ApIcon pressedItem = null;
		// pressedIndex comes from the last ACTION_DOWN. A miss leaves it equal to size, so
		// pressedItem stays null and MOVE and UP do nothing.
		if (pressedIndex >= 0 && pressedIndex < items.size()) {
			pressedItem = (ApIcon) items.get(pressedIndex);
		}

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			ApIcon candidate;
			// pressedIndex ends past the last item when nothing was hit
			int size = items.size();
			for (pressedIndex = 0; pressedIndex < size; pressedIndex++) {
				candidate = (ApIcon) items.get(pressedIndex);
				touchHit = candidate.hitTest(x, y);
				if (touchHit) {
					((ApIcon) items.get(pressedIndex)).icon = selectedIcon;
					break;
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (pressedItem != null) {
				touchHit = pressedItem.hitTest(x, y);
				if (touchHit) {
					pressedItem.icon = selectedIcon;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if (pressedItem != null) {
				touchHit = pressedItem.hitTest(x, y);
				if (touchHit) {
					// Outside sync mode, a tap toggles selection and sets the image to match. In
					// sync mode, the item is always marked selected but is shown with the
					// unselected image.
					if (!syncMode) {
						pressedItem.selected = !pressedItem.selected;
						pressedItem.icon = pressedItem.selected ? selectedIcon : unselectedIcon;
					} else {
						pressedItem.selected = true;
						pressedItem.icon = unselectedIcon;
					}
					if (pressedItem.selected) {
						selected.add(pressedItem);
						if (syncMode) {
							// In sync mode the method returns right after starting the sync, so
							// the button refresh below is skipped.
							FileShareHelper.startSync((FragmentActivity) context);
							return true;
						}
					} else {
						if (!syncMode)
							selected.remove(pressedItem);
					}
				} else {
					// Releasing outside the pressed icon shows the unselected image; the selected
					// flag and the list are left unchanged.
					pressedItem.icon = unselectedIcon;
				}
				// The start-send button shows its active drawable only while at least one item is
				// selected.
				if (!syncMode && actionButton != null)
					if (selected.size() > 0)
						actionButton
								.setCompoundDrawablesWithIntrinsicBounds(
										null,
										resources
												.getDrawable(R.drawable.btn_ap_create_startsend_selector),
										null, null);
					else
						actionButton
								.setCompoundDrawablesWithIntrinsicBounds(
										null,
										resources
												.getDrawable(R.drawable.btn_ap_create_startsend_unclick),
										null, null);
			}
			break;
		}
		// Returning false on a DOWN that hit nothing means the rest of that gesture is not
		// delivered to this view.
		return touchHit;
	}


	@Override
	public void run() {
		long start;
		long duration;
		while (running) {
			start = System.currentTimeMillis();
			drawFrame();
			updateBackground();
			duration = System.currentTimeMillis() - start;
			// Frames are paced to 20 ms. A frame that took 7 ms sleeps 13 ms; one that took longer
			// than 20 ms is followed by the next frame at once.
			if (duration < 20) {
				try {
					Thread.sleep(20 - duration);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The size is taken here because surfaceChanged does nothing; the background needs it
		// before the first frame.
		width = getWidth();
		height = getHeight();
		// The background is built before the thread starts, so drawFrame never meets a null
		// background.
		initBackground();
		running = true;
		thread = new Thread(this);
		thread.start();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The loop exits after finishing its current frame; it is waited for, so that it draws on
		// no destroyed surface and no new thread runs beside it.
		running = false;
		try {
			thread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

}
