package cn.m15.gotransfer.ui.widget;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.List;

/**
 * TextView that attaches the span of each ClickableWord to every occurrence of its text.
 */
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

		// Matches are literal and do not overlap within one word. Different words may cover the
		// same characters.
		for (ClickableWord cw : clickableWords) {
			int location = text.indexOf(cw.getText());
			while (location != -1) {
				int end = location + cw.getText().length();
				stringBuilder.setSpan(cw.getSpan(), location, end, 0);
				location = text.indexOf(cw.getText(), end);
			}
		}

		return stringBuilder;
	}

	public void setTextWithClickableWords(String text,
			List<ClickableWord> clickableWords) {
		// LinkMovementMethod is what makes clickable spans respond to taps.
		setMovementMethod(LinkMovementMethod.getInstance());
		setText(buildSpannable(text, clickableWords), BufferType.SPANNABLE);
	}

}
