package com.cynovik.guide.fragment;

import androidx.fragment.app.Fragment;

import com.cynovik.guide.R;

/**
 * First-run screen while the catalog downloads; MainActivity replaces it when done.
 */
public class DownloadFrag extends Fragment {
    public DownloadFrag() {
        super(R.layout.download_frag);
    }
}
