/*
 * Draws its own text with each wrapped line stretched to the full inner width, spreading the spare
 * width evenly between characters. Line breaks and baselines come from the layout the base
 * TextView already built. The last line, and any line ending in a newline, is drawn at natural
 * width from the left padding. The alignLastLine attribute, read once at construction, also
 * justifies a text of just one line.
 */
package com.teltenex.flashlight.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.doudoubird.whiteflashlight.R;

/**
 * 这是一个左右对齐的TextView
 */
public class AlignTextView extends AppCompatTextView {

	/**
	 * From the alignLastLine attribute, default false. It matters only when the layout has exactly
	 * one line, which is then justified instead of drawn at natural width.
	 */
	private boolean justifyLastLine;

	public AlignTextView(Context context) {
		this(context, null);
	}

	public AlignTextView(Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AlignTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		readAttributes(context, attrs);
	}

	private void readAttributes(Context context, AttributeSet attrs) {
		TypedArray attrArray = context.obtainStyledAttributes(attrs, R.styleable.AlignTextView);
		justifyLastLine = attrArray.getBoolean(R.styleable.AlignTextView_alignLastLine, false);
		attrArray.recycle();
	}

	/**
	 * Draws one line starting at the left padding. The gap is the inner width minus the line's
	 * natural width, divided by the character count minus one, so the last character ends at the
	 * right padding. With measured width 300, padding 10 on each side, natural width 200 and 5
	 * characters, gap = (300 - 200 - 20) / 4 = 20. A one-character line, or one ending in '\n', is
	 * drawn as is.
	 */
	private void drawJustifiedLine(Canvas canvas, String line, float y, float widthOfLine) {
		if (line.length() < 1)
			return;
		float x = getPaddingLeft();
		boolean isEndOfParagraph = (line.charAt(line.length() - 1) == '\n');
		if (isEndOfParagraph || line.length() - 1 == 0) {
			canvas.drawText(line, x, y, getPaint());
		} else {
			// 把剩余宽度平均分配到字符之间
			float gap = (getMeasuredWidth() - widthOfLine - getPaddingLeft() - getPaddingRight())
					/ (line.length() - 1);
			// Each character is measured and drawn on its own, and x moves on by that width plus
			// the gap.
			for (int i = 0; i < line.length(); i++) {
				String cStr = String.valueOf(line.charAt(i));
				float charWidth = StaticLayout.getDesiredWidth(cStr, getPaint());
				canvas.drawText(cStr, x, y, getPaint());
				x += charWidth + gap;
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		String text = getText().toString();
		// For non-empty text the base drawing is skipped entirely; super.onDraw runs only when the
		// text is empty.
		if (TextUtils.isEmpty(text)) {
			super.onDraw(canvas);
			return;
		}
		Layout layout = getLayout();
		for (int i = 0; i < layout.getLineCount(); i++) {
			int lineStart = layout.getLineStart(i);
			int lineEnd = layout.getLineEnd(i);
			float widthOfLine;
			// Layout baselines are relative to the layout, so the top padding is added to place
			// the text inside the view.
			float y = getPaddingTop() + layout.getLineBaseline(i);
			if (justifyLastLine && layout.getLineCount() == 1) {
				widthOfLine = StaticLayout.getDesiredWidth(text, lineStart, lineEnd, getPaint());
				drawJustifiedLine(canvas, text.substring(lineStart, lineEnd), y, widthOfLine);
			} else if (i == layout.getLineCount() - 1) {
				// The last line of a multi-line text is drawn from lineStart to the end of the
				// text at natural width.
				canvas.drawText(text.substring(lineStart), getPaddingLeft(), y, getPaint());
			} else {
				widthOfLine = StaticLayout.getDesiredWidth(text, lineStart, lineEnd, getPaint());
				drawJustifiedLine(canvas, text.substring(lineStart, lineEnd), y, widthOfLine);
			}
		}
	}
}
