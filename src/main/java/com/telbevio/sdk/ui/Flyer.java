/*
 * Card view for a flyer offer, built on a themed context, whose layout depends on whether the auth
 * session is registered. Registered users get a redeem button; unregistered ones also get a mail
 * field and a terms link. load posts a LoadRunnable and a delayed message to a FlyerHandler.
 * showCardDialog shows a loading dialog and requests an image sized from dimensions, with
 * FlyerLoadCallback receiving the dialog and listener. fillCard writes the data into the views and
 * records the card id that redeem needs, and bindRedeemedViews swaps in the redeemed layout.
 * Public static accessors hand private fields and methods to helper classes that are built with
 * this view.
 */
package com.telbevio.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telbevio.sdk.AuthManager;
import com.telbevio.sdk.AuthSession;
import com.telbevio.sdk.CallbackHandler;
import com.telbevio.sdk.FlipAnimationListener;
import com.telbevio.sdk.FlyerData;
import com.telbevio.sdk.FlyerHandler;
import com.telbevio.sdk.FlyerImageRequest;
import com.telbevio.sdk.FlyerLoadCallback;
import com.telbevio.sdk.HideAnimationListener;
import com.telbevio.sdk.LoadRunnable;
import com.telbevio.sdk.LoadingDialog;
import com.telbevio.sdk.PushRewardCallback;
import com.telbevio.sdk.RedeemClickListener;
import com.telbevio.sdk.RedeemedResult;
import com.telbevio.sdk.RegisteredClickListener;
import com.telbevio.sdk.RequestManager;
import com.telbevio.sdk.ResourceHelper;
import com.telbevio.sdk.Rotate3dAnimation;
import com.telbevio.sdk.TermsClickListener;
import com.telbevio.sdk.TextLinkHelper;
import com.telbevio.sdk.ThemedContext;
import com.telbevio.sdk.ViewItClickListener;

public class Flyer extends Card {
    private ViewGroup container;
    private ViewGroup topImageContainer;
    private ViewGroup textContainer;
    private ViewGroup backText;
    private PendingImageView flyerImage;
    private TextView titleView;
    private TextView descriptionView;
    private TextView mailField;
    private View redeemButton;

    private OnCardLoadListener loadListener;
    /**
     * -1 means no card has been filled; fillCard sets it to the data's id, and redeem checks for
     * -1 before sending anything.
     */
    private int selectedId = -1;
    private Animation showAnimation;
    private Animation hideAnimation;
    private LoadRunnable loadRunnable = null;
    private FlyerHandler handler;
    private CallbackHandler callbackHandler;

    /**
     * This runs Card's hide() through a private method, so callers outside the class reach the
     * base behaviour rather than the animated override.
     */
    public static boolean callSuperHide(Flyer flyer) {
        return flyer.superHide();
    }

    public static TextView getMailField(Flyer flyer) {
        return flyer.mailField;
    }

    public static ViewGroup getTopImageContainer(Flyer flyer) {
        return flyer.topImageContainer;
    }

    public static ViewGroup getContainer(Flyer flyer) {
        return flyer.container;
    }

    public static ViewGroup getBackText(Flyer flyer) {
        return flyer.backText;
    }

    public static ViewGroup getTextContainer(Flyer flyer) {
        return flyer.textContainer;
    }

    public Flyer(Context context) {
        super(new ThemedContext(context));
    }

    public Flyer(Context context, AttributeSet attrs) {
        super(new ThemedContext(context), attrs);
    }

    public Flyer(Context context, ViewGroup parent) {
        super(new ThemedContext(context), parent);
    }

    /**
     * The id is set back to -1, so redeem shows the register_invalid toast until a card is filled
     * again.
     */
    public static void resetSelectedId(Flyer flyer, int id) {
        flyer.selectedId = -1;
    }

    public static FlyerHandler getFlyerHandler(Flyer flyer) {
        return flyer.handler;
    }

    public void update() {

    }

    public static OnCardLoadListener getLoadListener(Flyer flyer) {
        return flyer.loadListener;
    }

    public static CallbackHandler getCallbackHandler(Flyer flyer) {
        return flyer.callbackHandler;
    }

    public void load() {
        load(null);
    }

    public void load(OnCardLoadListener listener) {
        // The new listener replaces any earlier one. Message 19 is queued for 3000 ms later, and
        // the new LoadRunnable is posted at once to the same handler, so the runnable is
        // dispatched first.
        loadListener = listener;
        handler.sendEmptyMessageDelayed(19, 3000);
        loadRunnable = new LoadRunnable(this);
        handler.post(loadRunnable);
    }

    @Override
    public boolean show() {
        // show() always animates and always returns true.
        show(true);
        return true;
    }

    public boolean show(boolean animate) {
        // Card's show runs first so the view is visible before the slide starts.
        super.show();
        if (animate) {
            startAnimation(showAnimation);
        }
        return true;
    }

    @Override
    public boolean hide() {
        hide(true);
        return true;
    }

    @Override
    public boolean hide(boolean animate) {
        if (animate) {
            // A new listener is attached on each animated hide; with animate false, the card hides
            // at once through Card.
            hideAnimation.setAnimationListener(new HideAnimationListener(this));
            startAnimation(hideAnimation);
        } else {
            super.hide();
        }
        return true;
    }

    public Animation getShowAnimation() {
        return showAnimation;
    }

    public Animation getHideAnimation() {
        return hideAnimation;
    }

    public static LoadRunnable getLoadRunnable(Flyer flyer) {
        return flyer.loadRunnable;
    }

    private void fillCard(FlyerData flyerData, OnCardLoadListener internalListener) {
        // The top stub is looked up on each call and inflated at most once, so later fills leave
        // the header as it is. For a push reward it becomes the push-reward header, whose name,
        // points and redeem views go to PushRewardCallback with the user info request; otherwise
        // the stub's own layout is used.
        final ViewStub stub = (ViewStub) findViewById(ResourceHelper.getId(getContext(), "top_rabbit"));
        if (stub != null) {
            if (flyerData.isPushReward()) {
                final Context context = getContext();
                if (stub != null) {
                    stub.setLayoutResource(ResourceHelper.getLayout(context, "flyer2_push_reward_header"));
                    final View inflated = stub.inflate();
                    final TextView userNameView = (TextView) inflated.findViewById(
                            ResourceHelper.getId(context, "flyer_user_name"));
                    final TextView userPointsView = (TextView) inflated.findViewById(
                            ResourceHelper.getId(context, "flyer_user_points"));
                    // The redeem view is looked up in the whole card, not in the inflated header.
                    final TextView redeemView = (TextView) findViewById(ResourceHelper.getId(context, "cuponRedeem"));
                    final PushRewardCallback callback = new PushRewardCallback(this, userNameView,
                            context, userPointsView, flyerData, redeemView);
                    AuthManager.getInstance().requestUserInfo(callback);
                }
            } else {
                stub.inflate();
            }
        }
        // If the image view has a preloader view, that view also gets the title.
        View preloaderView = flyerImage.getPreloaderView();
        if (preloaderView != null) {
            final TextView title = (TextView) preloaderView.findViewById(
                    ResourceHelper.getId(preloaderView.getContext(), "flyer_title"));
            title.setText(flyerData.getTitle());
        }
        flyerImage.setImgUrl(flyerData.getImageUrl());
        titleView.setText(flyerData.getTitle());
        descriptionView.setText(flyerData.getDescription());
        // The id is stored before the listener is notified, so a listener that triggers redeem
        // already sees it.
        selectedId = flyerData.getId();
        if (internalListener != null) {
            internalListener.onCardLoaded(this);
        }
    }

    public static void refreshRedeemedView(Flyer flyer, RedeemedResult result) {
        flyer.bindRedeemedViews();
    }

    public static void showRedeemed(Flyer flyer) {
        flyer.bindRedeemedViews();
    }

    public static void animateFlip(Flyer flyer, float start, float middle, boolean cw) {
        // The flip turns about the container's centre; for a 400 x 300 px container that is (200,
        // 150).
        float centerX = flyer.container.getWidth() / 2.0f;
        float centerY = flyer.container.getHeight() / 2.0f;
        final Rotate3dAnimation outAnimation = new Rotate3dAnimation(start,
                90.0f, centerX, centerY, 310.0f, true);
        outAnimation.setDuration(500);
        // Fill-after keeps the container at the final 90-degree angle, edge-on, once the 500 ms
        // end, where FlipAnimationListener takes over.
        outAnimation.setFillAfter(true);
        outAnimation.setInterpolator(new AccelerateInterpolator());
        outAnimation.setAnimationListener(new FlipAnimationListener(flyer));
        flyer.container.startAnimation(outAnimation);
    }

    @Override
    protected final void initViews(Context context) {
        super.initViews(context);
        // This removes whatever Card's initViews added, so only the flyer layout inflated below
        // remains.
        removeAllViews();
        // The handler is created before any layout is bound, so the click listeners and load can
        // use it.
        handler = new FlyerHandler(this);
        // Registration is read only at this point; the matching layout and redeem listener stay in
        // place afterwards.
        if (AuthSession.isRegistered()) {
            final Context c = getContext();
            final int id = ResourceHelper.getIdentifier(c, "layout", "flyer2_registered");
            inflater.inflate(id, this);
            bindViews(c);
            redeemButton.setOnClickListener(new RegisteredClickListener(this));
        } else {
            final Context c = getContext();
            final int id = ResourceHelper.getIdentifier(c, "layout", "flyer2_unregistered");
            inflater.inflate(id, this, true);
            bindViews(c);
            final TextView terms = (TextView) findViewById(ResourceHelper.getId(getContext(), "termsOfUse"));
            TextLinkHelper.setClickableLink(terms, new TermsClickListener(this));
            terms.setMovementMethod(LinkMovementMethod.getInstance());
            mailField = (TextView) findViewById(ResourceHelper.getId(c, "cuponMail"));
            redeemButton.setOnClickListener(new RedeemClickListener(this));
        }
        // The card starts gone; show makes it visible.
        setVisibility(GONE);

        final AnimationSet showSet = new AnimationSet(true);
        // The show slide starts one own height above and moves down to 0, so a 600 px card starts
        // at y -600; fill-after keeps the end position.
        final TranslateAnimation showAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1,
                Animation.ABSOLUTE, 0);

        showAnim.setDuration(500);
        showAnim.setZAdjustment(Animation.ZORDER_BOTTOM);
        showSet.addAnimation(showAnim);
        showSet.setFillAfter(true);
        showAnimation = showSet;

        final AnimationSet hideSet = new AnimationSet(true);
        // The hide slide moves from 0 up to one own height above, and no fill-after is set on this
        // set.
        final TranslateAnimation hideAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE, 0,
                Animation.RELATIVE_TO_SELF, -1);
        hideAnim.setDuration(500);
        hideAnim.setZAdjustment(Animation.ZORDER_BOTTOM);
        hideSet.addAnimation(hideAnim);
        hideAnimation = hideSet;

        // This is created last; createFlyerWithCard passes it to fillCard as the internal load
        // listener.
        callbackHandler = new CallbackHandler(this);
    }

    public static void showCardDialog(Flyer flyer, OnCardLoadListener listener) {
        // The dialog is shown before the request is queued and is handed to the callback.
        final Dialog dialog = LoadingDialog.create(flyer.getContext());
        dialog.show();

        final Context ctx = flyer.getContext();
        final FlyerImageRequest request = new FlyerImageRequest();
        // The image is requested at flyer_img_width by flyer_img_height pixels.
        request.setSize(ResourceHelper.getDimensionPixelSize(ctx, "flyer_img_width"),
                ResourceHelper.getDimensionPixelSize(ctx, "flyer_img_height"));
        request.setCallback(new FlyerLoadCallback(flyer, dialog, listener));
        RequestManager.getInstance().addRequest(request);
    }

    public static void applyCard(Flyer flyer, FlyerData data, OnCardLoadListener listener) {
        flyer.fillCard(data, listener);
    }

    public static void redeem(Flyer flyer, String email, String name) {
        // With no card filled, the user gets the register_invalid toast and no request is sent.
        if (flyer.selectedId != -1) {
            // The selected id and email go to the redeem request, and message 12 is then sent to
            // the same handler.
            flyer.handler.requestRedeem(flyer.selectedId, email, null);
            flyer.handler.sendEmptyMessage(12);
        } else {
            final Context c = flyer.getContext();
            Toast.makeText(c, ResourceHelper.getString(c, "register_invalid"), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * This rebinds every view field from the current layout. It runs after each inflation, since
     * removeAllViews leaves the old references pointing at detached views.
     */
    private void bindViews(Context c) {
        initCardViews(c);
        redeemButton = findViewById(ResourceHelper.getId(c, "cuponRedeem"));
        topImageContainer = (ViewGroup) findViewById(ResourceHelper.getId(c, "top_image"));
        flyerImage = (PendingImageView) findViewById(ResourceHelper.getId(c, "cuponImage"));
        textContainer = (ViewGroup) findViewById(ResourceHelper.getId(c, "cuponText"));
        backText = (ViewGroup) findViewById(ResourceHelper.getId(c, "back_text"));
        // Title and description are looked up inside back_text, so these ids are resolved only
        // within that group.
        descriptionView = (TextView) backText.findViewById(ResourceHelper.getId(c, "cupon_description"));
        titleView = (TextView) backText.findViewById(ResourceHelper.getId(c, "cupon_title"));
        container = (ViewGroup) findViewById(ResourceHelper.getId(c, "container"));
        // Drawing caches are kept persistently, which the container's animations can reuse.
        container.setPersistentDrawingCache(ViewGroup.PERSISTENT_ALL_CACHES);
    }

    private void bindRedeemedViews() {
        final Context c = getContext();
        // The displayed drawable is taken before the views are removed, so the redeemed layout
        // shows the same image without loading it again.
        Drawable currentDrawable = flyerImage.getDisplayedDrawable();
        removeAllViews();
        inflater.inflate(ResourceHelper.getIdentifier(c, "layout", "flyer2_redeemed_a"), this);
        bindViews(c);

        final ViewStub stub = (ViewStub) findViewById(ResourceHelper.getId(getContext(), "top_rabbit"));
        if (stub != null) {
            // Here the stub is inflated with its own layout, never with the push-reward header.
            stub.inflate();
        }

        flyerImage.setImageDrawable(currentDrawable);
        findViewById(ResourceHelper.getId(c, "viewItIn"))
                .setOnClickListener(new ViewItClickListener(this, c));
    }

    public static Flyer createFlyer(final Context context, final ViewGroup parent) {
        final Flyer flyer = new Flyer(context, parent);
        flyer.setGravity(Gravity.CENTER_HORIZONTAL);
        // Top padding comes from flyer_top_margin, and the flyer is added to the parent at full
        // width and wrapped height.
        flyer.setPadding(0, ResourceHelper.getDimensionPixelSize(context, "flyer_top_margin"), 0, 0);
        parent.addView(flyer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return flyer;
    }

    static Flyer createFlyerWithCard(Context context, ViewGroup container, FlyerData flyerData) {
        final Flyer flyer = createFlyer(context, container);
        // The card is filled at once with callbackHandler as the internal listener, so
        // onCardLoaded reaches it synchronously.
        flyer.fillCard(flyerData, flyer.callbackHandler);
        return flyer;
    }

    private boolean superHide() {
        return super.hide();
    }
}
