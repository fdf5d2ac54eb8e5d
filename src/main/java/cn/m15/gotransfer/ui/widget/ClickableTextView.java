/*
 * TextView that applies each ClickableWord's span to every occurrence of that word and enables
 * link-style touch handling, so the spans receive clicks.
 */
package cn.m15.gotransfer.ui.widget;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.List;

public class ClickableTextView extends TextView {

	public ClickableTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ClickableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ClickableTextView(Context context) {
		super(context);
	}

	private SpannableStringBuilder buildSpannable(String text,
			List<ClickableWord> clickableWords) {
		SpannableStringBuilder stringBuilder = new SpannableStringBuilder(text);

		for (ClickableWord cw : clickableWords) {
			// Each search starts at the end of the previous match, so matches never overlap: "aa"
			// in "aaa" matches once.
			int location = text.indexOf(cw.getText());
			Object span = cw.getSpan();
			while (location != -1) {
				int end = location + cw.getText().length();
				stringBuilder.setSpan(span, location, end, 0);
				location = text.indexOf(cw.getText(), end);
				// A span object marks one range only: each later occurrence gets its own copy.
				span = copyOf(cw.getSpan());
			}
		}

		return stringBuilder;
	}

	/**
	 * Returns a span that behaves like the given one. A ClickableSpan is wrapped in a delegating
	 * ClickableSpan so clicks still reach it, other CharacterStyles go through
	 * CharacterStyle.wrap, and anything else is returned as is.
	 */
	private static Object copyOf(final Object span) {
		if (span instanceof ClickableSpan) {
			return new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					((ClickableSpan) span).onClick(widget);
				}

				@Override
				public void updateDrawState(TextPaint ds) {
					((ClickableSpan) span).updateDrawState(ds);
				}
			};
		}
		return span instanceof CharacterStyle ? CharacterStyle.wrap((CharacterStyle) span) : span;
	}

	public void setTextWithClickableWords(String text,
			List<ClickableWord> clickableWords) {
		// LinkMovementMethod dispatches taps to ClickableSpan.onClick; without it the words are
		// styled but do not respond to taps.
		setMovementMethod(LinkMovementMethod.getInstance());
		setText(buildSpannable(text, clickableWords), BufferType.SPANNABLE);
	}

}
