/*
 * Holds one labelled icon at a top-left pixel position, draws it with its label underneath, and
 * tests whether a touch point falls on it. The views keep lists of these, draw them on each frame
 * and, on touch, swap the icon bitmap and the selected flag directly through the public fields.
 */
package cn.m15.gotransfer.ui.widget.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

public class ApIcon {
	public String address;
	public String label;
	public String ssid;
	public int x;
	public int y;
	
	private int centerX;
	private int centerY;
	
	public boolean selected = false;
	
	public Bitmap icon;

	public ApIcon(Bitmap icon, int x, int y) {
		this.icon = icon;
		this.x = x;
		this.y = y;
	}

	public void draw(Canvas canvas, TextPaint paint) {
		canvas.save();
		canvas.drawBitmap(icon, x, y, paint);
		StaticLayout sl = new StaticLayout(label, paint, icon.getHeight() * 2,
				Layout.Alignment.ALIGN_CENTER, 1, 0, false);
		// The label box is twice the icon height wide and is shifted left by half the height, so
		// for a square icon the text is centered under it.
		canvas.translate(x - (icon.getHeight() / 2), y + icon.getHeight());
		sl.draw(canvas);
		canvas.restore();
	}

	public boolean hitTest(int x, int y) {
		centerX = this.x + (icon.getWidth() / 2);
		centerY = this.y + (icon.getHeight() / 2);
		// A hit is any point inside the circle that passes through the icon's corners. For a 64x64
		// icon r2 is 32²+32² = 2048, so a touch 40 px right of center (l2 = 1600) counts as a hit.
		int r2 = (int) (Math.pow(icon.getWidth() / 2, 2) + Math.pow(
				icon.getHeight() / 2, 2));
		int l2 = (int) (Math.pow(x - centerX, 2) + Math.pow(y - centerY, 2));
		return l2 < r2;
	}
}
