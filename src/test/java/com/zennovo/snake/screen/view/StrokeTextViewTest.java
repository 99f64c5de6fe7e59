/*
 * Checks under Robolectric that the snake preview on the set screen draws an outline copy of its
 * text behind the filled text. It builds the activity and checks that the outline from
 * getBorderTextView has the same text, stroke style, width and colour. It then relabels the
 * outline and draws the preview onto a shadowed canvas, whose text history shows the draw order.
 */
package com.zennovo.snake.screen.view;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.TextView;

import com.netviet.snake.onscreen.R;
import com.zennovo.snake.screen.activity.ScreenSnakeSetActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;

@RunWith(RobolectricTestRunner.class)
public class StrokeTextViewTest {
    @Test
    public void textIsDrawnOverItsOutline() {
        ScreenSnakeSetActivity activity = Robolectric.buildActivity(ScreenSnakeSetActivity.class).setup().get();
        StrokeTextView preview = (StrokeTextView) activity.findViewById(R.id.tv_show_snake);
        TextView outline = preview.getBorderTextView();
        assertEquals(preview.getText().toString(), outline.getText().toString());
        assertEquals(Paint.Style.STROKE, outline.getPaint().getStyle());
        // The stroke width is 3 dp in pixels, so at density 1.0 it must be 3.0 and at 2.0 it must
        // be 6.0, within 0.01.
        assertEquals(3 * activity.getResources().getDisplayMetrics().density, outline.getPaint().getStrokeWidth(), 0.01f);
        assertEquals(activity.getResources().getColor(R.color.textview_stroke), outline.getCurrentTextColor());

        // Marks the outline's text so that the drawing order shows.
        outline.setText("outline");
        Canvas canvas = new Canvas(Bitmap.createBitmap(preview.getWidth(), preview.getHeight(), Bitmap.Config.ARGB_8888));
        preview.draw(canvas);
        ShadowLegacyCanvas drawn = Shadow.extract(canvas);
        // There must be exactly two text draws, the outline first and then the preview's own text;
        // a third draw or a swapped order fails the test.
        assertEquals(2, drawn.getTextHistoryCount());
        assertEquals("outline", drawn.getDrawnTextEvent(0).text);
        assertEquals(preview.getText().toString(), drawn.getDrawnTextEvent(1).text);
    }
}
