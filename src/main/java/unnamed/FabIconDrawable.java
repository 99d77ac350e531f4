/*
 * Draws white, bold, centred text into its bounds, with sizes scaled by screen density. In BY_DATE
 * mode it draws the day and month on two lines; in every other mode it draws text alone. Each
 * setter calls invalidateSelf so the next draw uses the new values.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/** The label on the main FAB: one text, or (BY_DATE) the day over the month's short name. */
public class FabIconDrawable extends Drawable {
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final float density;
    /**
     * Starts empty so the non-date path has a string to draw before setText is called.
     */
    public String text = "";
    public String day;
    public String month;
    public SearchMode mode = SearchMode.BY_NUMBER_END;

    public FabIconDrawable(Context context, String day, String month) {
        density = context.getResources().getDisplayMetrics().density;
        this.day = day;
        this.month = month;
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setFakeBoldText(true);
    }

    public void setText(String text) {
        this.text = text;
        invalidateSelf();
    }

    public void setDayAndMonth(String day, String month) {
        this.day = day;
        this.month = month;
        invalidateSelf();
    }

    public void setMode(SearchMode mode) {
        this.mode = mode;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float x = bounds.exactCenterX();
        float y = bounds.exactCenterY();
        if (mode == SearchMode.BY_DATE) {
            paint.setTextSize(14 * density);
            // The day's baseline sits one descent above the centre, so its lowest pixels end at
            // the centre. The month's baseline is moved down by the ascent, which is negative, so
            // its top starts at the centre.
            canvas.drawText(day, x, y - paint.descent(), paint);
            paint.setTextSize(11 * density);
            canvas.drawText(month, x, y - paint.ascent(), paint);
        } else {
            // shrinks long numbers so they stay inside the button
            paint.setTextSize((text.length() > 3 ? 11 : 16) * density);
            // Shifting the baseline by half of ascent plus descent centres the glyphs vertically.
            // For example, "1234" has four characters and so is drawn at 11 dp rather than 16.
            canvas.drawText(text, x, y - (paint.ascent() + paint.descent()) / 2, paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
