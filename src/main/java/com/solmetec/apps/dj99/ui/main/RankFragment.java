package com.solmetec.apps.dj99.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.solmetec.apps.dj99.R;
import com.solmetec.apps.dj99.config.ConstantConfig;
import com.solmetec.apps.dj99.network.URL_TYPE;
import com.solmetec.apps.dj99.ui.audio.RankDetailListActivity;

/**
 * The four rank lists. Tapping one opens RankDetailListActivity with its URL_TYPE ordinal in the
 * "type" extra.
 */
public class RankFragment extends Fragment {

    private TextView tvCopyrightTips;

    public RankFragment() {
    }

    public static RankFragment newInstance() {
        return new RankFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_rank, container, false);

        this.tvCopyrightTips = view.findViewById(R.id.rank_tips_copyright);
        // The flag is read each time the view is created, so a change takes effect on the next
        // onCreateView.
        tvCopyrightTips.setVisibility(ConstantConfig.showCopyTips ? View.VISIBLE : View.GONE);

        setRankClick(view, R.id.img_rank_hot, URL_TYPE.E_HOT_LIST);
        setRankClick(view, R.id.img_rank_down, URL_TYPE.E_DOWN_LIST);
        setRankClick(view, R.id.img_rank_share, URL_TYPE.E_SHARE_LIST);
        setRankClick(view, R.id.img_rank_favor, URL_TYPE.E_FAVOR_LIST);
        return view;
    }

    /**
     * eType is final so the anonymous listener can capture it; each call binds one image id to one
     * type.
     */
    private void setRankClick(View view, int id, final URL_TYPE eType) {
        view.findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent rankIntent = new Intent(getContext(), RankDetailListActivity.class);
                // Only the ordinal is sent, so the receiving screen depends on the enum's
                // declaration order, and reordering URL_TYPE changes which list each image opens.
                rankIntent.putExtra("type", eType.ordinal());
                RankFragment.this.startActivity(rankIntent);
            }
        });
    }
}
