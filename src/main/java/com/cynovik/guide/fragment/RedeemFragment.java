/*
 * Posts an entered invitation code to the server's redeem endpoint off the main thread and, on
 * success, hands the found guide to the hosting RedeemCallback and pops itself off the back stack.
 * Errors, including the server's error text, appear in the status line. At most one request runs
 * at a time, and it is dropped with the view.
 */
package com.cynovik.guide.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.cynovik.guide.R;
import com.cynovik.guide.util.Log;
import com.cynovik.sdk.core.LfyMaster;
import com.cynovik.sdk.core.model.LfyCatalogItem;
import com.cynovik.sdk.core.util.RequestUtil;

import org.json.JSONObject;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.Response;

// Full-screen form that redeems an invitation code for a guide.
public class RedeemFragment extends Fragment {
    private static final String TAG = "RedeemFragment";
    /**
     * The host activity, cast in onAttach; a host not implementing RedeemCallback fails there with
     * ClassCastException.
     */
    private RedeemCallback mCallback;
    private EditText mCode;
    private TextView mStatus;
    private Disposable mRequest;

    public interface RedeemCallback {
        void openRedeemGuide(LfyCatalogItem guide);

        void onRedeemDetach();
    }

    public static RedeemFragment newInstance(String code) {
        RedeemFragment frag = new RedeemFragment();
        Bundle args = new Bundle();
        args.putString("code", code);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mCallback = (RedeemCallback) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.redeem_fragment, container, false);
        mCode = view.findViewById(R.id.redeem_code);
        mStatus = view.findViewById(R.id.redeem_status);
        // A null code, as GuideDetailFrag passes, leaves the field empty.
        mCode.setText(requireArguments().getString("code"));
        view.findViewById(R.id.redeem_button).setOnClickListener(v -> redeem());
        return view;
    }

    private void redeem() {
        String code = mCode.getText().toString().trim();
        // Blank after trimming sends nothing.
        if (code.isEmpty()) {
            mStatus.setText(R.string.detail_redeem_empty);
            return;
        }
        mStatus.setText(null);
        if (mRequest != null) {
            // Drops an earlier request still in flight, so only the latest answer reaches the
            // screen.
            mRequest.dispose();
        }
        LfyMaster master = LfyMaster.getInstance();
        // Multipart form post of the code plus the SDK's base parameters to the server path with
        // "/game/redeem/" appended.
        Request request = new Request.Builder()
                .url(master.getServerPath() + "/game/redeem/")
                .post(RequestUtil.appendBaseParam(new MultipartBody.Builder().setType(MultipartBody.FORM)
                        .addFormDataPart("code", code)).build())
                .build();
        mRequest = Single.fromCallable(() -> {
            // Blocking call on the io scheduler; try-with-resources closes the response on every
            // path.
            try (Response response = master.getOkHttpClient().newCall(request).execute()) {
                JSONObject json = new JSONObject(response.body().string());
                if (!response.isSuccessful()) {
                    // The server's "error" field becomes the message shown in the status; a body
                    // that is not JSON fails the same way.
                    throw new Exception(json.optString("error"));
                }
                // Example: a 200 reply {"guide_id":"g1"} yields "g1"; a reply without guide_id
                // throws JSONException.
                return json.getString("guide_id");
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(guideId -> {
                    // Runs on the main thread; the id is resolved in the local catalog.
                    mCallback.openRedeemGuide(master.getCatalogManager().findGuideById(guideId));
                    getParentFragmentManager().popBackStack();
                }, e -> {
                    Log.e(TAG, "redeem failed", e);
                    mStatus.setText(e.getMessage());
                });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mRequest != null) {
            // Disposing stops the result from touching views that no longer exist.
            mRequest.dispose();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Tells the host the form is gone, whether redeemed or backed out.
        mCallback.onRedeemDetach();
    }
}
