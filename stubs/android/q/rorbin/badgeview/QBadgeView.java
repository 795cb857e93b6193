/*
 * Stand-in for QBadgeView of the q.rorbin badgeview library (not served by any registry): a small
 * red count laid over the corner of the view it is bound to; hidden at zero.
 */
package q.rorbin.badgeview;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class QBadgeView extends TextView implements Badge {

    public QBadgeView(Context context) {
        super(context);
        setBackgroundColor(Color.RED);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        setPadding(4, 0, 4, 0);
        setVisibility(GONE);
    }

    public Badge bindTarget(View target) {
        if (getParent() == null) {
            ViewGroup parent = (ViewGroup) target.getParent();
            FrameLayout frame = new FrameLayout(getContext());
            int index = parent.indexOfChild(target);
            ViewGroup.LayoutParams params = target.getLayoutParams();
            parent.removeView(target);
            frame.addView(target);
            frame.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.TOP));
            parent.addView(frame, index, params);
        }
        return this;
    }

    @Override
    public Badge setBadgeNumber(int number) {
        setText(String.valueOf(number));
        // Any number of zero or below hides the badge in this stub, unlike the library, which
        // shows a plain dot for a negative number.
        setVisibility(number > 0 ? VISIBLE : GONE);
        return this;
    }

    @Override
    public Badge setBadgeTextSize(float size, boolean isSpValue) {
        setTextSize(isSpValue ? TypedValue.COMPLEX_UNIT_SP : TypedValue.COMPLEX_UNIT_PX, size);
        return this;
    }

    @Override
    public Badge setBadgeGravity(int gravity) {
        ((FrameLayout.LayoutParams) getLayoutParams()).gravity = gravity;
        return this;
    }

    @Override
    public Badge setGravityOffset(float offsetX, float offsetY, boolean isDpValue) {
        setTranslationX(-offsetX);
        setTranslationY(offsetY);
        return this;
    }
}
