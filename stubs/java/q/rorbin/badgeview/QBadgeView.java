package q.rorbin.badgeview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for the QBadgeView widget, which no registry serves: a number shown over the top end
 * corner of its target (a view group, such as a bottom navigation item), nothing at 0.
 */
public class QBadgeView extends TextView implements Badge {

    public QBadgeView(Context context) {
        super(context);
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        background.setColor(Color.RED);
        setBackground(background);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        setVisibility(GONE);
    }

    public Badge bindTarget(View target) {
        int size = (int) (18 * getResources().getDisplayMetrics().density);
        ((ViewGroup) target).addView(this, new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.END));
        return this;
    }

    @Override
    public Badge setBadgeNumber(int badgeNumber) {
        setText(String.valueOf(badgeNumber));
        setVisibility(badgeNumber == 0 ? GONE : VISIBLE);
        return this;
    }
}
