/*
 * One page of a ViewPager card carousel: inflates fragment_adapter, keeps its CardView, and raises
 * the card's maximum elevation so the shadow can later be enlarged.
 */
package com.velvalix.myapp.viewpagercards;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velvalix.myapp.R;

public class CardFragment extends Fragment{
    private CardView mCardView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_adapter,container, false);
        // Stays null until onCreateView runs, so getCardView returns null before the view exists.
        mCardView = (CardView) view.findViewById(R.id.cardView);
        // Example: a card elevation of 2 gives a maximum of 2 × 8 = 16.
        mCardView.setMaxCardElevation(mCardView.getCardElevation()* CardAdapter.MAX_ELEVATION_FACTOR);  // cardView最大缩放值 为设置值的8倍
        return view;
    }

    /**
     * Returns the CardView kept from onCreateView.
     */
    public CardView getCardView() {
        return mCardView;
    }
}
