/*
 * Draws text with an outline by pairing this view with an unattached second TextView built from
 * the same attributes, whose paint strokes glyph edges 3 dp wide in the stroke color. Text, layout
 * params and bounds are copied onto the second view. It is drawn first in onDraw, so the normal
 * fill lands over the inner half of the stroke.
 */
package com.zennovo.snake.screen.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import com.losangeles.night.DisplayUtils;
import com.netviet.snake.onscreen.R;

public class StrokeTextView extends AppCompatTextView {
    private TextView borderTextView = null;

    public StrokeTextView(Context context) {
        super(context);

        borderTextView = new TextView(context);
        initBorder();
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        borderTextView = new TextView(context, attrs);
        initBorder();
    }

    public StrokeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        borderTextView = new TextView(context, attrs, defStyle);
        initBorder();
    }

    private void initBorder() {
        TextPaint borderPaint = borderTextView.getPaint();
        borderPaint.setStrokeWidth(DisplayUtils.dpToPx(getContext(), 3.0f));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderTextView.setTextColor(getResources().getColor(R.color.textview_stroke));
        // Gravity is copied only here, so a later gravity change on this view is not passed on.
        borderTextView.setGravity(getGravity());
        borderTextView.setBackgroundColor(Color.TRANSPARENT);
    }

    public TextView getBorderTextView() {
        return borderTextView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        borderTextView.draw(canvas);

        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        borderTextView.layout(left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        CharSequence borderText = borderTextView.getText();
        // Text is synced during measure, so a setText on this view reaches the outline on the next
        // measure pass; postInvalidate asks for a redraw with the new outline.
        if (borderText == null || !borderText.equals(this.getText())) {
            borderTextView.setText(this.getText());
            this.postInvalidate();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Measuring with the same specs gives the outline the same size as the fill text.
        borderTextView.measure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        borderTextView.setLayoutParams(params);
    }
}
