/*
 * Holds a fixed word and the span object to apply to it; both are final, set once in the
 * constructor and only read afterwards.
 */
package cn.m15.gotransfer.ui.widget;

/**
 * A word of a ClickableTextView's text and the span (usually a ClickableSpan) set on each of its
 * occurrences.
 */
public class ClickableWord {

    private final String text;
    private final Object span;

    public ClickableWord(String text, Object span) {
        this.text = text;
        this.span = span;
    }

    public String getText() {
        return text;
    }

    public Object getSpan() {
        return span;
    }
}
