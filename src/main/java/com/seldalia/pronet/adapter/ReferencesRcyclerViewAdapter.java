/*
 * Feeds a RecyclerView with Reference items, using an image layout for reference type 0 and a date
 * layout for every other type. getItemViewType returns the position, so each position is its own
 * view type. onCreateViewHolder uses that type as the index into the list and writes all of the
 * row's text while creating the holder. onBindViewHolder sets nothing, so a holder keeps whatever
 * was written when it was created. RecyclerView hands a recycled holder back only to the same view
 * type, which here means the same position.
 */
package com.seldalia.pronet.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.seldalia.pronet.R;
import com.seldalia.pronet.components.AutoResizeTextView;
import com.seldalia.pronet.network.model.Reference;

import java.util.List;

public class ReferencesRcyclerViewAdapter extends RecyclerView.Adapter<ReferencesRcyclerViewAdapter.ViewHolder> {
    /**
     * Read for the item count and, through the view type, for each holder's content.
     */
    private List<Reference> mValues;
    private AdPagerAdapter mSectionsPagerAdapter;
    /**
     * The number of leading circles that setNumber fills, counted from circle1.
     */
    private int count;
    private FragmentActivity activity;

    private int mBackground;

    private final TypedValue mTypedValue = new TypedValue();

    /**
     * Rows are inflated from parent.getContext(), so the context argument is not kept.
     */
    public ReferencesRcyclerViewAdapter(Context context, List<Reference> data, int count, FragmentActivity activity) {
        mValues = data;
        this.count = count;
        this.activity = activity;
    }

    /**
     * Holds nothing but the item view, because the text is set before the holder is built.
     * toString returns an empty string.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public String mBoundString;


        public ViewHolder(View view) {
            super(view);

        }

        @Override
        public String toString() {
            return "";
        }
    }

    public static class ViewHolder2 extends RecyclerView.ViewHolder {
        public String mBoundString;


        public ViewHolder2(View view) {
            super(view);
        }

        @Override
        public String toString() {
            return "";
        }
    }

    /**
     * Builds and fills the row for the item at the given position; the view type equals the
     * item position (see {@link #getItemViewType(int)}).
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // viewType equals the position here, so this reads the item the row will show. It is
        // correct only while getItemViewType keeps returning the position.
        Reference data = mValues.get(viewType);
        switch (data.getReferenceType()){
            // Type 0 shows the bare title and stage. Any other type prefixes each value with a
            // label and adds the date.
            case 0:
                View view1 = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_reference_with_image, parent, false);
                AutoResizeTextView nameTV = view1.findViewById(R.id.nameTV);
                nameTV.setText(data.getTitle());
                AutoResizeTextView stateTV = view1.findViewById(R.id.stateTV);
                stateTV.setText(data.getStage());

                LinearLayout referencesNotAvailableLL = view1.findViewById(R.id.referencesNotAvailableLL);
                // The not-available block exists in both layouts and is hidden in both, since
                // every row built here has an item.
                referencesNotAvailableLL.setVisibility(View.GONE);
                stateTV.setTextColor(Color.parseColor("#0E71D5"));
                return new ViewHolder(view1);
            default:
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_reference_with_date, parent, false);
                LinearLayout referencesNotAvailableLL1 = view.findViewById(R.id.referencesNotAvailableLL);
                referencesNotAvailableLL1.setVisibility(View.GONE);

                AutoResizeTextView titleTV = view.findViewById(R.id.titleTV);
                titleTV.setText("Ünvan : "+data.getTitle());
                AutoResizeTextView stateTV1 = view.findViewById(R.id.stateTV);

                stateTV1.setText("Durum : "+data.getStage());
                AutoResizeTextView dateTV = view.findViewById(R.id.dateTV);
                dateTV.setText("Tarih : "+data.getDate());
                // The two layouts give the stage different text colors, parsed from hex strings
                // each time a holder is created.
                stateTV1.setTextColor(Color.parseColor("#727678"));
                return new ViewHolder(view);
        }
    }

    /**
     * There is nothing to bind: the holder's text was written in onCreateViewHolder for this same
     * position.
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }



    /**
     * Gives the first count of the ten circles, circle1 to circle10, the dark blue drawable. Count
     * 3 fills circle1 to circle3, count 0 or less fills none, and counts above 10 act like 10. The
     * view must contain every circle id up to min(count, 10), because each lookup result is used
     * without a null check.
     */
    private void setNumber(View view1){
        if(count >= 1){
            RelativeLayout circleLayout = view1.findViewById(R.id.circle1);
            AutoResizeTextView number = view1.findViewById(R.id.circle1AT);
            circleLayout.setBackground(view1.getResources().getDrawable(R.drawable.dark_blue_circle_view));
        }

        // These are separate ifs, not else-ifs, so a larger count also passes every smaller
        // threshold.
        if(count >= 2){
            RelativeLayout circleLayout = view1.findViewById(R.id.circle2);
            AutoResizeTextView number = view1.findViewById(R.id.circle2AT);
            circleLayout.setBackground(view1.getResources().getDrawable(R.drawable.dark_blue_circle_view));
        }

        if(count >= 3){
            RelativeLayout circleLayout = view1.findViewById(R.id.circle3);
            AutoResizeTextView number = view1.findViewById(R.id.circle3AT);
            circleLayout.setBackground(view1.getResources().getDrawable(R.drawable.dark_blue_circle_view));
        }

        if(count >= 4){
            RelativeLayout circleLayout = view1.findViewById(R.id.circle4);
            AutoResizeTextView number = view1.findViewById(R.id.circle4AT);
            circleLayout.setBackground(view1.getResources().getDrawable(R.drawable.dark_blue_circle_view));
        }

        if(count >= 5){
            RelativeLayout circleLayout = view1.findViewById(R.id.circle5);
            AutoResizeTextView number = view1.findViewById(R.id.circle5AT);
            circleLayout.setBackground(view1.getResources().getDrawable(R.drawable.dark_blue_circle_view));
        }

        if(count >= 6){
            RelativeLayout circleLayout = view1.findViewById(R.id.circle6);
            AutoResizeTextView number = view1.findViewById(R.id.circle6AT);
            circleLayout.setBackground(view1.getResources().getDrawable(R.drawable.dark_blue_circle_view));
        }

        if(count >= 7){
            RelativeLayout circleLayout = view1.findViewById(R.id.circle7);
            AutoResizeTextView number = view1.findViewById(R.id.circle7AT);
            circleLayout.setBackground(view1.getResources().getDrawable(R.drawable.dark_blue_circle_view));
        }

        if(count >= 8){
            RelativeLayout circleLayout = view1.findViewById(R.id.circle8);
            AutoResizeTextView number = view1.findViewById(R.id.circle8AT);
            circleLayout.setBackground(view1.getResources().getDrawable(R.drawable.dark_blue_circle_view));
        }

        if(count >= 9){
            RelativeLayout circleLayout = view1.findViewById(R.id.circle9);
            AutoResizeTextView number = view1.findViewById(R.id.circle9AT);
            circleLayout.setBackground(view1.getResources().getDrawable(R.drawable.dark_blue_circle_view));
        }

        if(count >= 10){
            RelativeLayout circleLayout = view1.findViewById(R.id.circle10);
            AutoResizeTextView number = view1.findViewById(R.id.circle10AT);
            circleLayout.setBackground(view1.getResources().getDrawable(R.drawable.dark_blue_circle_view));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Every position is its own view type, so onCreateViewHolder knows which item to show.
        return position;
    }
}
