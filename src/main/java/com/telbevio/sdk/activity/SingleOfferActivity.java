/*
 * Shows one offer and lets the user buy it. The offer id and a buy flag come from the "OFFER_ID"
 * and "BUY" intent extras or from saved state. loadData shows a restored offer or sends an
 * OfferRequest whose result goes to OfferLoadCallback. A Handler bound to this activity handles
 * two messages: 10 redraws the validity text, and 9 shows a confirmation answered by
 * MessageCallback. When the buy flag is set, loadContent asks for purchase confirmation. buyOffer
 * sends a BuyOfferRequest for the stored id.
 */
package com.telbevio.sdk.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.LinkMovementMethod;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telbevio.sdk.BannerSize;
import com.telbevio.sdk.BuyOfferCallback;
import com.telbevio.sdk.BuyOfferRequest;
import com.telbevio.sdk.BuyButtonClickListener;
import com.telbevio.sdk.BuyConfirmListener;
import com.telbevio.sdk.LinkClickCallback;
import com.telbevio.sdk.LoadingDialog;
import com.telbevio.sdk.LoginState;
import com.telbevio.sdk.MenuType;
import com.telbevio.sdk.Offer;
import com.telbevio.sdk.OfferLoadCallback;
import com.telbevio.sdk.OfferRequest;
import com.telbevio.sdk.RequestManager;
import com.telbevio.sdk.ResourceHelper;
import com.telbevio.sdk.Day;
import com.telbevio.sdk.TextLinkHelper;
import com.telbevio.sdk.ValidationHelper;
import com.telbevio.sdk.MessageCallback;
import com.telbevio.sdk.ui.ExpandedLayout;
import com.telbevio.sdk.ui.ImageFlipper;
import com.telbevio.sdk.ui.OfferBought;
import com.telbevio.sdk.ui.OfferDiscount;

/**
 * Activity that shows info about single reward.
 */
public class SingleOfferActivity extends AbstractActivity implements Handler.Callback {

    /**
     * Created in initTopMenu. onStop calls it without a null check.
     */
    private Handler handler;

    private int offerId = -1;
    private Offer offer;

    /**
     * Set from the "BUY" extra. While it is true, loadContent shows the purchase confirmation.
     */
    private boolean buyRequested;

    private Day validity;
    private ImageFlipper flipper;
    private TextView titleView;
    private TextView descriptionView;
    private OfferDiscount discountView;
    private TextView pointsView, validView, alreadyBoughtView, stockView, urlView;
    private Button buyButton;
    private OfferBought boughtView;

    public static OfferBought getBoughtView(SingleOfferActivity activity) {
        return activity.boughtView;
    }

    public static void resetBuyFlag(SingleOfferActivity activity, boolean buyRequested) {
        // Sets the flag to false, whatever the second argument holds.
        activity.buyRequested = false;
    }

    public static Handler getHandler(SingleOfferActivity activity) {
        return activity.handler;
    }

    @Override
    protected void onStop() {
        // The null token removes every pending callback and message, including queued validity
        // refreshes.
        handler.removeCallbacksAndMessages(null);
        super.onStop();
    }

    @Override
    protected final int getLayoutId() {
        return ResourceHelper.getIdentifier(this, "layout", "single_offer");
    }


    @Override
    protected final void initViews() {
        final Intent intent = this.getIntent();
        // -1 means no offer id; loadData then does nothing.
        offerId = intent.getIntExtra("OFFER_ID", -1);
        buyRequested = intent.getBooleanExtra("BUY", false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("OFFER", offer);
        // These values are stored boxed, and restoreState reads them with getInt and getBoolean,
        // which return the boxed values.
        outState.putSerializable("OFFER_ID", offerId);
        outState.putSerializable("BUY", buyRequested);
    }

    @Override
    protected final void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);
        // The bundle must not be null here.
        offer = (Offer) savedInstanceState.getSerializable("OFFER");
        offerId = savedInstanceState.getInt("OFFER_ID");
        buyRequested = savedInstanceState.getBoolean("BUY");
    }

    @Override
    protected final void initTopMenu() {
        super.initTopMenu();

        Typeface buttonsFont = Typeface.createFromFile(ResourceHelper.getFontPath(this, "plumbc_b"));

        flipper = (ImageFlipper) findViewById(ResourceHelper.getId(this, "singleOfferImage"));
        discountView = (OfferDiscount) findViewById(ResourceHelper.getId(this, "singleOfferDiscount"));
        buyButton = (Button) findViewById(ResourceHelper.getId(this, "singleOfferBuy"));
        buyButton.setTypeface(buttonsFont);
        boughtView = (OfferBought) findViewById(ResourceHelper.getId(this, "singleOfferBought"));
        titleView = (TextView) findViewById(ResourceHelper.getId(this, "singleOfferTitle"));
        descriptionView = (TextView) findViewById(ResourceHelper.getId(this, "singleOfferDescription"));
        // Placeholder text that showOffer replaces with the real description.
        descriptionView.setText(ResourceHelper.getText(this, "single_offer_desc_loading"));
        pointsView = (TextView) findViewById(ResourceHelper.getId(this, "singleOfferPoints"));
        validView = (TextView) findViewById(ResourceHelper.getId(this, "singleOfferValid"));
        alreadyBoughtView = (TextView) findViewById(ResourceHelper.getId(this, "singleOfferAlreadyBought"));
        stockView = (TextView) findViewById(ResourceHelper.getId(this, "singleOfferStock"));
        urlView = (TextView) findViewById(ResourceHelper.getId(this, "singleOfferUrl"));

        handler = new Handler(this);

        topMenu.setMenuType(LoginState.NON_LOGINED, MenuType.LOGINED);
    }

    @Override
    protected final void bindListeners() {
        super.bindListeners();

        buyButton.setOnClickListener(new BuyButtonClickListener(this));
    }

    @Override
    protected final void loadData() {
        if (offer != null) {
            showOffer(offer);
        } else if (offerId != -1) {
            // load data
            final LoadingDialog loadingDialog = LoadingDialog.show(this);
            loadingDialog.setCancelable(true);
            OfferRequest request = new OfferRequest(offerId);
            ViewGroup.LayoutParams params = flipper.getLayoutParams();
            // MATCH_PARENT and WRAP_CONTENT are negative, so a banner size is sent only when the
            // flipper has a fixed positive size. Otherwise the request goes without one.
            if (params != null && params.width > 0 && params.height > 0) {
                request.setBannerSize(new BannerSize(params.width, params.height));
            }
            // The callback is given the loading dialog along with the activity.
            request.setCallback(new OfferLoadCallback(this, loadingDialog));
            RequestManager.getInstance().execute(request);
        }
    }

    public final void showOffer(Offer offer) {
        this.offer = offer;
        titleView.setText(offer.getTitle());
        descriptionView.setText(offer.getDescription());
        flipper.setImageUrls(offer.getImages());
        flipper.startFlipping();

        ExpandedLayout layout = (ExpandedLayout) findViewById(ResourceHelper.getId(this, "singleOfferConditions"));
        // Each item is inserted at index 0, so the list shows in reverse. For example, conditions
        // [a, b, c] appear as c, b, a. Items are inflated with no parent, so their layout params
        // are passed to addView.
        for (String cond : offer.getConditions()) {
            LinearLayout item = (LinearLayout) getLayoutInflater().inflate(
                    ResourceHelper.getIdentifier(this, "layout", "condition_item"), null);
            ((TextView) item.findViewById(ResourceHelper.getId(this, "conditionItemText"))).setText(cond);
            layout.addView(item, 0, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        layout = (ExpandedLayout) findViewById(ResourceHelper.getId(this, "singleOfferFeatures"));
        for (String feat : offer.getFeatures()) {
            LinearLayout item = (LinearLayout) getLayoutInflater().inflate(
                    ResourceHelper.getIdentifier(this, "layout", "condition_item"), null);
            ((TextView) item.findViewById(ResourceHelper.getId(this, "conditionItemText"))).setText(feat);
            layout.addView(item, 0, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        // The currency symbol is fixed as "$".
        discountView.setOffer(
                offer.getDiscount(),
                offer.getLastPrice(),
                offer.getNewPrice(),
                offer.getPrice(),
                "$");
        pointsView.setText(String.valueOf(offer.getPoints()));

        alreadyBoughtView.setText(String.valueOf(offer.getBoughtCount()));

        int stock = offer.getStock();
        // A negative stock value shows a resource text instead of a number. For example, -1 shows
        // that text, while 12 shows "12".
        stockView.setText((stock < 0) ?
                ResourceHelper.getText(this, "single_offer_in_stock_count") :
                String.valueOf(stock));
        
        	
        
       // The primary URL with its context is used first, then the secondary URL. If both are null
       // the text is set to null.
       urlView.setText(offer.getUrl() != null
        		? ResourceHelper.buildLink(offer.getUrlContext(), offer.getUrl())
        		: (offer.getSecondaryUrl() != null
        		? ResourceHelper.buildLink(offer.getSecondaryUrlContext(), offer.getSecondaryUrl())
        		: null));
        
        TextLinkHelper.bind(urlView, new LinkClickCallback(this));
        // LinkMovementMethod makes the link spans in urlView clickable.
        urlView.setMovementMethod(LinkMovementMethod.getInstance());

        
        // The handler reads this field, so it must be set before message 10 is sent.
        validity = offer.getValidity();
        handler.sendEmptyMessage(10);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returns true for every message, including what values it does not handle.
        switch (msg.what) {
            case 9:
                ResourceHelper
                        .showConfirmation(this,
                                ResourceHelper.getString(this, "confirmation_title"),
                                ResourceHelper.getString(this, "confirmation_out"),
                                new MessageCallback(this, msg));
                break;
            case 10:
                // The new message targets this same handler with what 10 and is handed to
                // formatValidity. A null validity shows an empty string.
                Message message = Message.obtain(handler, 10);
                String timeVal = (validity != null) ?
                        ValidationHelper.formatValidity(this, validity, message) :
                        "";
                validView.setText(timeVal);
                break;
        }
        return true;
    }

    @Override
    protected final void loadContent() {
        super.loadContent();

        // The confirmation appears only while the flag is still set; BuyConfirmListener receives
        // the answer.
        if (buyRequested) {
            ResourceHelper
                    .showConfirmation(this,
                            ResourceHelper.getString(this, "confirmation_title"),
                            ResourceHelper.getString(this, "confirmation_buy_offer"),
                            new BuyConfirmListener(this));
        }
    }

    public static void buyOffer(SingleOfferActivity activity) {
        // Only the stored id is sent, so the loaded offer object is not needed. The dialog is
        // handed to BuyOfferCallback.
        BuyOfferRequest request = new BuyOfferRequest(activity.offerId);
        LoadingDialog loadingDialog = LoadingDialog.show(activity);
        loadingDialog.setCancelable(true);
        request.setCallback(new BuyOfferCallback(activity, loadingDialog));
        RequestManager.getInstance().execute(request);
    }
}
