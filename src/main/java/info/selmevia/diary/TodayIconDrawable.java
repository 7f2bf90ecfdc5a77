/*
 * Draws a calendar-box bitmap with a day number centred on it, and setDayText changes and redraws
 * the number. The constructor sets the paint's colour, font and size from resources and decodes
 * the bitmap. draw places the bitmap first and then the text, relative to the drawable's bounds.
 */
package info.selmevia.diary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public class TodayIconDrawable extends Drawable {
	private String text = "1";
	private final Rect textBounds = new Rect();
	/**
	 * These static fields are shared by all instances, and each new instance overwrites them.
	 */
	private static float textSize = 18f;
	private static Typeface typeface;
	private static Bitmap icon;
	private final Paint paint;

	public TodayIconDrawable(Context context) {
		textSize = context.getResources().getDimension(R.dimen.today_icon_text_size);
		
		paint = new Paint();
		
		paint.setAlpha(0xff);
		paint.setColor(0xff424242);
		
		// If creating the sans-serif face or reading the second size throws, the catch falls back
		// to a condensed face and the first size.
		try {
			typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
			textSize = context.getResources().getDimension(R.dimen.today_icon_text_size_2);
		}catch(Exception e){
			typeface = Typeface.create("sans-serif-condensed", Typeface.NORMAL);
			textSize = context.getResources().getDimension(R.dimen.today_icon_text_size);
		}
		paint.setTypeface(typeface);
		paint.setTextSize(textSize);
		
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setAntiAlias(true);
		
		icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_action_calbox2);
	}

	public void setDayText(int day) {
		this.text = Integer.toString(day);
		
		invalidateSelf();
	}

	@Override
	public void draw(Canvas canvas) {
		if(icon != null) {
			// The bitmap is shifted left by its width divided by 2.51. For example, a width of 100
			// px gives x ≈ -39.8.
			canvas.drawBitmap(icon, -icon.getWidth()/2.51f, 0f, paint);
		}
		
		paint.getTextBounds(this.text, 0, this.text.length(), this.textBounds);
		int textHeight = textBounds.bottom - textBounds.top;

		Rect rect = getBounds();

		// x is half the right edge, using integer division. For example, height 20 and bottom 48
		// give y = (28+48+1)/2 = 38.5.
		canvas.drawText(text, rect.right / 2, (textHeight * 1.4f + rect.bottom + 1.0f) / 2.0f, paint);
	}

	@Override
	public int getOpacity() {
		// UNKNOWN makes no claim about the drawable's transparency.
		return PixelFormat.UNKNOWN;
	}
	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		// Has no effect
	}
}
