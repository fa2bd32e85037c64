/*
 * Static helpers for data-bound layouts. They load images, wire clicks that open other screens
 * with extras, adjust constraint layout parameters, and swap visuals on focus or selection. The
 * click helpers capture their arguments, so the extras sent are the values passed when the
 * listener was set.
 */
package br.com.fenvitia.jshtv.utils;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import br.com.fenvitia.jshtv.activities.StreamBrowserActivity;
import br.com.fenvitia.jshtv.activities.VodInfoActivity;

import com.squareup.picasso.Picasso;

import p001a.p002b.iptvplayerbase.Utils.StringUtils;

public class BindingUtils {
    public static void loadIcon(View view, String imageUrl, int placeholder) {
        // A null or empty URL shows the placeholder immediately. Otherwise Picasso loads the image
        // asynchronously, shows the placeholder meanwhile and scales the image to the view's
        // bounds with fit(). The view must be an ImageView or the cast fails.
        if (StringUtils.isNullOrEmpty(imageUrl)) {
            ((ImageView) view).setImageResource(placeholder);
        } else {
            Picasso.get()
                    .load(imageUrl)
                    .placeholder(placeholder)
                    .fit()
                    .into(((ImageView) view));
        }
    }

    public static void vodInfo(View view, final int streamId, final String streamType) {
        // Replaces any earlier click listener on the view; the activity is started from the
        // clicked view's context.
        view.setOnClickListener(v -> {
            Intent intent = new Intent(v.getContext(), VodInfoActivity.class);
            intent.putExtra("streamId", streamId);
            intent.putExtra("streamType", streamType);

            v.getContext().startActivity(intent);
        });
    }

    public static void browserStreams(View view, final String streamType, final String categoryId,
                                      final boolean isKid, final boolean isSoap, final int order) {
        view.setOnClickListener(v -> {

            Intent intent = new Intent(v.getContext(), StreamBrowserActivity.class);
            intent.putExtra("streamType", streamType);
            // The categoryId extra is omitted when it is null or empty, so the receiving screen
            // sees it as absent rather than blank.
            if (!StringUtils.isNullOrEmpty(categoryId)) {
                intent.putExtra("categoryId", categoryId);
            }
            intent.putExtra("isKid", isKid);
            intent.putExtra("isSoap", isSoap);
            intent.putExtra("order", order);

            v.getContext().startActivity(intent);
        });
    }

    public static void changeGuideLinePercentage(Guideline guideline, float percentage) {
        // The parent must be a ConstraintLayout. Setting the params back is what makes the
        // guideline move; changing guidePercent alone does not request a new layout.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) guideline.getLayoutParams();
        layoutParams.guidePercent = percentage;
        guideline.setLayoutParams(layoutParams);
    }

    public static void changeDrawableOnFocus(ImageView imageView, boolean isFocused, int ifLostFocus, int ifFocused) {
        imageView.setImageResource((isFocused) ? ifFocused : ifLostFocus);
    }

    public static void changeFontColorOnFocus(TextView textView, boolean isFocused, int ifLostFocus, int ifFocused) {
        textView.setTextColor((isFocused) ? ifFocused : ifLostFocus);
    }

    public static void setViewSelected(View view, boolean isSelected) {
        view.setSelected(isSelected);
    }

    public static void setConditionalConstraintStartToEndOf(View view, boolean hasPreviewImage, int ifHasPreviewImage, int ifHasOnlyText) {
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) view.getLayoutParams();
        // startToEnd takes a view id, so both choices must be ids of siblings in the same
        // ConstraintLayout.
        layoutParams.startToEnd = (hasPreviewImage) ? ifHasPreviewImage : ifHasOnlyText;
        view.setLayoutParams(layoutParams);
    }

    public static void requestFocus(View view, int viewFocusId) {
        // Runs for every bound view against the same target id, and only the view whose id matches
        // takes focus.
        if (view.getId() == viewFocusId) view.requestFocus();
    }
}
