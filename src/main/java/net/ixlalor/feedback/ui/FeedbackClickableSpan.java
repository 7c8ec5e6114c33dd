package net.ixlalor.feedback.ui;

import android.text.style.ClickableSpan;

/**
 * A tappable part of a text; the caller gives its onClick.
 */
public abstract class FeedbackClickableSpan extends ClickableSpan {
}
