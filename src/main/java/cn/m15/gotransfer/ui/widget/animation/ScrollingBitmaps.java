/*
 * Scrolls two draws of one bitmap rightward across a view, vertically centered, keeping them one
 * bitmap width apart so the strip cycles. The owner calls scroll once per frame and draw to paint
 * both copies.
 */
package cn.m15.gotransfer.ui.widget.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.TextPaint;

public class ScrollingBitmaps {
    private Bitmap bitmap;
    private Bitmap bitmapCopy;
    
    private int x1;
    private int y1;
    
    private int x2;
    private int y2;
    
    private final int speed = 2;
    
    public int viewWidth;
    public int viewHeight;
    
    public ScrollingBitmaps(Bitmap bitmap,int viewWidth,int viewHeight)
    {
	    this.bitmap = bitmap;
	    this.bitmapCopy = bitmap;
	    this.viewWidth = viewWidth;
	    this.viewHeight = viewHeight;
	    // Both copies start beyond the view's right edge. With a 100 px bitmap and a 300 px view,
	    // x1 = 400 and x2 = 500.
	    x1 = this.bitmap.getWidth() + this.viewWidth;
	    y1 = (this.viewHeight / 2) - (this.bitmap.getHeight() / 2);
	    x2 = x1 + this.bitmap.getWidth();
	    y2 = (this.viewHeight / 2) - (this.bitmapCopy.getHeight() / 2);
    }
    
    public void scroll()
    {
    	x1 += speed;
    	x2 += speed;
    	// A copy whose left edge passes the right edge is moved to one bitmap width left of the
    	// other. With a 100 px bitmap in a 300 px view, when x1 reaches 302 while x2 is 202, x1
    	// becomes 102.
    	if(x1 > viewWidth)
    	{
    		x1 = x2 - bitmap.getWidth();
    	}
    	if(x2 > viewWidth)
    	{
    		x2 = x1 - bitmap.getWidth();
    	}
    }
    
    public void draw(Canvas canvas,TextPaint paint)
    {
    	canvas.drawBitmap(bitmap, x1, y1, paint);
    	canvas.drawBitmap(bitmapCopy, x2, y2, paint);
    }
}
