/*
 * A clickable text span that holds a URL for callers to read back through getUrl. It draws its
 * text blue and underlined, with a white shadow, at the size given at construction.
 */
package ae.solsanex.dmat.capitalguide.ui.views;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class MyCustomSpannable extends ClickableSpan{

    String Url;
    float textSize;
    public MyCustomSpannable(String Url, float textSize) {
        this.Url = Url;
        this.textSize = textSize;
    }
    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(Color.BLUE);
        ds.setUnderlineText(true);
        ds.setShadowLayer(10, 1, 1, Color.WHITE);
        // The size goes straight to TextPaint, which takes pixels.
        ds.setTextSize(textSize);
    }
    @Override
    public void onClick(View widget) {

    }
    public String getUrl() {
        return this.Url;

    }
}
