/*
 * Draws a row of three outlined dots and one filled dot over them that marks the current page. The
 * constructors read radius, spacing, colors and paint styles, then applyStyle sets up both paints
 * and shrinks the radii for stroked styles. onMeasure sizes the view to the row plus padding.
 * onDraw places the filled dot either at a selection index or at a fraction of the row given by
 * position and count.
 */
package cn.m15.gotransfer.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import cn.m15.gotransfer.R;

public class CircleFlowIndicator extends View {

	private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * The two-argument constructor reads this and dotSpacing from attributes in pixels; the
	 * one-argument constructor keeps these 4.0 defaults.
	 */
	private float dotRadius = 4.0F;
	private float strokeRadius = 4.0F;
	private float selectedRadius = 4.0F;
	/**
	 * After construction from attributes, this holds the distance between dot centers rather than
	 * the gap between their edges.
	 */
	private float dotSpacing = 4.0F;
	private int position = 0;
	private int selection = 0;
	private int count = 0;
	private boolean hasSelection = false;

	private int measureHeight(int measureSpec) {
		int height = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		if (specMode == MeasureSpec.EXACTLY) {
			height = specSize;
		} else {
			// Unconstrained height is the padding plus the dot diameter plus one pixel; AT_MOST
			// caps it at the parent's limit.
			height = (int) (getPaddingTop() + getPaddingBottom()
					+ 2 * this.dotRadius + 1);
			if (specMode == MeasureSpec.AT_MOST) {
				height = Math.min(height, specSize);
			}
		}
		return height;
	}

	private int measureWidth(int measureSpec) {
		int width = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		if (specMode == MeasureSpec.EXACTLY) {
			width = specSize;
		} else {
			// The row spans three dots, with the last center two spacings after the first, so
			// radius 4 and spacing 12 give a width of 8 + 24 = 32 plus padding.
			width = (int) (getPaddingLeft() + getPaddingRight() + 2
					* this.dotRadius + 2 * this.dotSpacing);
			if (specMode == MeasureSpec.AT_MOST) {
				width = Math.min(width, specSize);
			}
		}
		return width;
	}

	public void setStrokeColor(int color) {
		this.strokePaint.setColor(color);
		invalidate();
	}

	private void applyStyle(int fillColor, int strokeColor, int fillStyle,
			int strokeStyle) {

		// Any strokeStyle other than 1 draws outlines and pulls strokeRadius in by half the stroke
		// width, so the stroke's outer edge stays at the dot radius. A width of 0 uses 1/density
		// instead, so density 2 takes 0.25 off.
		switch (strokeStyle) {
		default: {
			strokePaint.setStyle(Paint.Style.STROKE);
			final float w = strokePaint.getStrokeWidth();
			float offset = 0f;
			if (w == 0f) {
				offset = 1 / getResources().getDisplayMetrics().density;
			} else {
				offset = w;
			}
			strokeRadius -= offset / 2;
			break;
		}
		case 1: {
			strokePaint.setStyle(Paint.Style.FILL);
			break;
		}
		}

		strokePaint.setColor(strokeColor);

		switch (fillStyle) {
		case 0: {
			fillPaint.setStyle(Paint.Style.STROKE);
			// Fill style 0 also outlines the selected dot, taking the inset from the stroke
			// paint's width.
			final float w = strokePaint.getStrokeWidth();
			float offset = 0f;
			if (w == 0f) {
				offset = 1 / getResources().getDisplayMetrics().density;
			} else {
				offset = w;
			}
			selectedRadius -= offset / 2;
			break;
		}
		default: {
			fillPaint.setStyle(Paint.Style.FILL);
			break;
		}
		}

		fillPaint.setColor(fillColor);
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int left = getPaddingLeft();
		for (int i = 0; i < 3; i++) {
			canvas.drawCircle(dotRadius + left + i * dotSpacing,
					dotRadius + getPaddingTop(), strokeRadius, strokePaint);
		}
		float cx = dotRadius + left;

		if (hasSelection) {
			cx += selection * dotSpacing;
		} else if (count != 0) {
			// With count 0 the dot stays at the first position, which avoids a division by zero.
			// Otherwise position 6, count 3 and spacing 12 move it 24 pixels.
			cx += position * dotSpacing / count;

		}
		float cy = dotRadius + getPaddingTop();
		canvas.drawCircle(cx, cy, selectedRadius, fillPaint);
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(measureWidth(widthMeasureSpec),
				measureHeight(heightMeasureSpec));
	}

	public void setFillColor(int color) {
		fillPaint.setColor(color);
		invalidate();
	}

	public void setSelection(int position) {
		this.selection = position;
		hasSelection = true;
		invalidate();
	}

	public CircleFlowIndicator(Context context) {
		super(context);
		// Defaults: a white filled selected dot over white outlined dots.
		applyStyle(0xFFFFFFFF, 0xFFFFFFFF, 1, 0);
	}

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.CircleFlowIndicator);

		// Retrieve styles attributes
		int fillStyle = a.getInt(R.styleable.CircleFlowIndicator_styleFill, 1);
		int fillColor = a.getColor(R.styleable.CircleFlowIndicator_activeColor, 0xFFFFFFFF);
		int strokeStyle = a.getInt(R.styleable.CircleFlowIndicator_strokeType, 0);
		int strokeColor = a.getColor(R.styleable.CircleFlowIndicator_borderColor, 0x44FFFFFF);

		dotRadius = a.getDimension(R.styleable.CircleFlowIndicator_circleRadius, 4.0f);
		selectedRadius = dotRadius;
		strokeRadius = dotRadius;
		dotSpacing = a.getDimension(R.styleable.CircleFlowIndicator_dotSpacing, 4.0f);

		// Turns the edge gap into a center distance using the unshrunk radius, because applyStyle
		// runs afterwards. Radius 4 and gap 4 give 12.
		dotSpacing += 2 * selectedRadius;

		hasSelection = a.getBoolean(R.styleable.CircleFlowIndicator_withSelection, false);

		a.recycle();

		applyStyle(fillColor, strokeColor, fillStyle, strokeStyle);
	}

}
