/*
 * Placeholder layout for empty screens: it reads image, title, description and button-label
 * resource ids from XML attributes, inflates empty_view into itself, and fills its four child
 * views. The constructor calls getAttribute, which runs init while the typed array is still open.
 * getSubmit exposes the button so callers can attach their own click handling.
 */
package co.melvono.yalla.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import co.melvono.yalla.R;

public class EmptyView extends ConstraintLayout {

    private int imageId, titleId, descriptionId, buttonId;
    private Button submit;

    /**
     * Only the attribute-set constructor exists, so the view is meant to be built by layout
     * inflation.
     */
    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getAttribute(context, attrs);
    }

    private void getAttribute(Context context, AttributeSet attributeSet) {

        TypedArray typedArray = context.getTheme().obtainStyledAttributes(
                attributeSet, R.styleable.EmptyView,0, 0);

        try {
            // Indices 0 to 3 are positions in R.styleable.EmptyView; a missing attribute yields 0.
            imageId = typedArray.getResourceId(2, 0);
            titleId = typedArray.getResourceId(3,0);
            descriptionId = typedArray.getResourceId(1,0);
            buttonId = typedArray.getResourceId(0,0);
            init(context);
        } finally {
            // Recycled in finally so the typed array is released even if init throws.
            typedArray.recycle();
        }
    }

    private void init(Context context) {

        View v = inflate(context, R.layout.empty_view, this);

        ImageView imageView = v.findViewById(R.id.empty_img);
        TextView title = v.findViewById(R.id.empty_title);
        TextView desc = v.findViewById(R.id.empty_subtitle);
        submit = v.findViewById(R.id.empty_submit);

        // setImageResource with 0 only clears the image, but TextView.setText with resource id 0
        // throws Resources.NotFoundException, so the title, description and button attributes must
        // be set.
        imageView.setImageResource(imageId);
        title.setText(titleId);
        desc.setText(descriptionId);
        submit.setText(buttonId);
    }

    public Button getSubmit() {
        return this.submit;
    }

}
