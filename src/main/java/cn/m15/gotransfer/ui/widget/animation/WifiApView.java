/*
 * A plain View that draws a list of ApIcon items and, when one is tapped, opens ConnectingActivity
 * with that item's label, ssid and the sync flag. The sync flag is read once from the hosting
 * Activity's intent. The two icon bitmaps are loaded at construction, and taps swap between them
 * to show the press.
 */
package cn.m15.gotransfer.ui.widget.animation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import cn.m15.gotransfer.R;
import cn.m15.gotransfer.ui.activity.ConnectingActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class WifiApView extends View {
	/**
	 * Icon bitmap of default state.
	 */
	private Bitmap icon;
	/**
	 * Icon bitmap of clicked state.
	 */
	private Bitmap pressedIcon;
	private List items;
	private TextPaint paint;
	private int pressedIndex;
	private boolean touchHit;
	/**
	 * Stays false unless the context is an Activity whose intent carries "isSync".
	 */
	private boolean syncMode;

	public WifiApView(Context context) {
		this(context, null);
	}
	
	public WifiApView(Context context, List items) {
		super(context);
		this.items = items;
		if(context instanceof Activity)
		{
			Intent intent = ((Activity)context).getIntent();
			syncMode = intent.getBooleanExtra("isSync", false);
		}
		// try-with-resources closes both resource streams once the bitmaps are decoded.
		try (InputStream in = getResources().openRawResource(R.drawable.avatar_unselected);
				InputStream pressedIn = getResources().openRawResource(R.drawable.avatar_selected)) {
			icon = BitmapFactory.decodeStream(in);
			pressedIcon = BitmapFactory.decodeStream(pressedIn);
		} catch (IOException e) {
			e.printStackTrace();
		}
		paint = new TextPaint();
		paint.setAntiAlias(true);
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
				12, getResources().getDisplayMetrics()));
	}

	public void setItems(ArrayList items) {
		// A null or empty list is ignored, so the previous items stay on screen.
		if (items != null && items.size() > 0) {
			this.items = items;
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (items != null) {
			for (ApIcon icon : (List<ApIcon>) items) {
				icon.draw(canvas, paint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (items == null)
			return false;
		int x = (int) event.getX();
		int y = (int) event.getY();

		ApIcon pressedItem = null;
		// pressedIndex comes from the last DOWN. A miss leaves it at size, so pressedItem stays
		// null.
		if (pressedIndex >= 0 && pressedIndex < items.size()) {
			pressedItem = (ApIcon) items.get(pressedIndex);
		}

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// pressedIndex ends past the last item when nothing was hit
			int size = items.size();
			// Only the first icon hit is pressed and highlighted; pressedIndex ends past the last
			// item when nothing was hit.
			for (pressedIndex = 0; pressedIndex < size; pressedIndex++) {
				touchHit = ((ApIcon) items.get(pressedIndex)).hitTest(x, y);
				if (touchHit) {
					((ApIcon) items.get(pressedIndex)).icon = pressedIcon;
					invalidate();
					break;
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (pressedItem != null) {
				touchHit = pressedItem.hitTest(x, y);
				// Dragging off the pressed icon restores the default image; dragging back on does
				// not highlight it again.
				if (!touchHit) {
					pressedItem.icon = icon;
					invalidate();
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if (pressedItem != null) {
				touchHit = pressedItem.hitTest(x, y);
				// Releasing on the pressed icon restores its image, then launches the connect
				// screen with that item's label and ssid.
				if (touchHit) {
					((ApIcon) items.get(pressedIndex)).icon = icon;
					invalidate();
					String ssid = pressedItem.ssid;
					Intent intent = new Intent(getContext(),ConnectingActivity.class);
					intent.putExtra("connectName", pressedItem.label);
					intent.putExtra("connectApSSID", ssid);
					intent.putExtra("isSync", syncMode);
					getContext().startActivity(intent);
				}
			}
			break;
		}
		return touchHit;
	}

}
