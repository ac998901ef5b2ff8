/*
 * Base dialog fragment for a non-cancelable, centered dialog with an embedded ad slot. Subclasses
 * supply the layout, bind mAdContainer in initAdContainer, and name the ad slot and its holder
 * layout. Once the view exists, the base lazily builds an EmbededAdPresenter and
 * AdCustomMaterialView and requests the ad into the container. A successful fetch shows either a
 * Glide-loaded image banner or the banner frame and then calls the fetchAdSuccess hook. The
 * presenter is destroyed with the view, and an optional dismiss listener is forwarded.
 */
package com.daltedex.module_idiomhero.version;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Priority;
import com.bumptech.glide.Glide;
import com.daltedex.module_idiomhero.R;
import com.daltedex.module_idiomhero.commercial.ads.listener.IAdListener;
import com.daltedex.module_idiomhero.commercial.ads.presenter.EmbededAdPresenter;
import com.daltedex.module_idiomhero.commercial.ads.view.AdContainer;
import com.daltedex.module_idiomhero.commercial.ads.view.AdCustomMaterialView;
import com.daltedex.module_idiomhero.common.IdiomHeroEntry;
import com.daltedex.module_idiomhero.utils.ContextUtil;
import com.daltedex.module_idiomhero.utils.GlideRoundTransform;
import com.mobutils.android.mediation.api.IEmbeddedMaterial;
import com.mobutils.android.mediation.api.IMaterial;

public abstract class EmbedAdDialogFragment extends DialogFragment {
    protected final String TAG = getClass().getSimpleName();
    protected DialogInterface.OnDismissListener mDismissListener;
    protected Context mContext;
    protected AdContainer mAdContainer;
    /**
     * Holds the material currently shown so it can be destroyed when a newer one arrives.
     */
    private IEmbeddedMaterial mMaterial;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for subclasses; the ad code here uses getContext() instead.
        mContext = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back presses and outside taps do not dismiss it.
        setCancelable(false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(getResId(), container, false);
        // initAdContainer must set mAdContainer, since initStreamAd and the fetch callbacks
        // dereference it.
        initAdContainer(rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Window window = getDialog().getWindow();
        if (window != null) {
            // Must run before super.onActivityCreated, which sets the dialog's content view;
            // Android rejects requestFeature after content is set.
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        super.onActivityCreated(savedInstanceState);

        if (window == null) {
            return;
        }

        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.gravity = Gravity.CENTER;
        // Shifts the centered window vertically by the subclass's offset, which is 0 by default.
        windowParams.y = getWindowOffsetY();
        window.setAttributes(windowParams);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setDimAmount(0.8f);
        // Full width, height from content, over a transparent background with 0.8 dimming behind.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initStreamAd();
    }

    private void initStreamAd() {
        // A subclass that opts out leaves the container as laid out, whereas the global switch
        // below hides it.
        if (!isShowAd()) {
            return;
        }

        if (!IdiomHeroEntry.shouldShowAd()) {
            mAdContainer.setVisibility(View.GONE);
            return;
        }

        // Created once per fragment instance and reused; the presenter is cleared in
        // onDestroyView, so a recreated view gets a new one.
        if (adCustomMaterialView == null) {
            adCustomMaterialView = new AdCustomMaterialView(getAdHolderResId());
        }
        if (embededAdPresenter == null) {
            embededAdPresenter = new EmbededAdPresenter(getEmbedAdTu());
        }
        requestStreamAd();
    }

    protected boolean isShowAd(){
        return true;
    }

    private void requestStreamAd() {
        embededAdPresenter.showEmbededAd(mAdContainer, adCustomMaterialView, new IAdListener() {

            @Override
            public void onAdDisable() {

            }

            @Override
            public void onFetchAdSuccess(IMaterial material) {
                // The callback can arrive after the host activity is gone, in which case the
                // material is neither kept nor shown.
                if (!ContextUtil.activityIsAlive(getContext())) {
                    return;
                }
                // Releases the previous material before replacing it, so only one is held.
                if (mMaterial != null) {
                    mMaterial.destroy();
                    mMaterial = null;
                }

                // A material that is not embedded is ignored and the container's visibility is
                // left as it was.
                if (material instanceof IEmbeddedMaterial) {
                    mAdContainer.setVisibility(View.VISIBLE);
                    mMaterial = (IEmbeddedMaterial) material;

                    ImageView adImage = mAdContainer.findViewById(R.id.ad_image);
                    // media type 0: image banner
                    if (mMaterial.getMediaType() == 0) {
                        // Image banners load at high priority with 13 dp rounded corners.
                        Glide.with(getContext())
                            .load(mMaterial.getBannerUrl())
                            .transform(new GlideRoundTransform(getContext(), 13))
                            .priority(Priority.HIGH)
                            .into(adImage);
                    } else {
                        // Other media types render in the banner frame, so the image view is
                        // hidden.
                        if (adImage != null) {
                            adImage.setVisibility(View.GONE);
                        }
                        FrameLayout bannerView = mAdContainer.findViewById(R.id.banner);
                        if (bannerView != null)
                            bannerView.setVisibility(View.VISIBLE);
                    }
                    fetchAdSuccess(material);
                }
            }

            @Override
            public void onFetchAdFailed() {
                // A failed fetch hides the whole ad slot.
                mAdContainer.setVisibility(View.GONE);
            }

            @Override
            public void onAdClick() {
            }
        });
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // commitAllowingStateLoss lets the dialog be added even after the activity has saved its
        // state, where a plain commit would throw; the addition can then be lost on restore.
        manager.beginTransaction()
                .add(this, tag)
                .commitAllowingStateLoss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mDismissListener != null) {
            mDismissListener.onDismiss(dialog);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Nulling lets initStreamAd build a fresh presenter if the view is created again.
        if (embededAdPresenter != null) {
            embededAdPresenter.onDestroy();
            embededAdPresenter = null;
        }
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        this.mDismissListener = listener;
    }

    protected abstract int getEmbedAdTu();

    protected abstract int getAdHolderResId();

    /**
     * Both are created lazily in initStreamAd.
     */
    private AdCustomMaterialView adCustomMaterialView;
    private EmbededAdPresenter embededAdPresenter;

    protected abstract void initAdContainer(View rootView);

    protected abstract int getResId();

    /**
     * Hook run after an embedded material is displayed; the default does nothing.
     */
    protected void fetchAdSuccess(IMaterial material) {
    }

    protected int getWindowOffsetY() {
        return 0;
    }
}
