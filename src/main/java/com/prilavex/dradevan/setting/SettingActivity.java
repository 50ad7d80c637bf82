/*
 * Shows the clock's settings screen and keeps its controls in step with values held in the shared
 * PreferenceStore. onCreate inflates the layout and calls initViews, which looks up the views and
 * wires the listeners, and only then calls loadSettings. Because of that order, restoring stored
 * values runs through the same listeners that write user changes back. Color cards open a picker
 * whose OK callback stores the chosen value under a key chosen by a numeric target code and
 * repaints the matching swatch. The reset dialog clears the store and reloads the controls, then
 * writes back the purchase flag and language it saved first; up to three ad cards are filled when
 * ads are allowed.
 */
package com.prilavex.dradevan.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.prilavex.dradevan.AppRoundClocks;
import com.prilavex.dradevan.R;
import com.prilavex.dradevan.widget.CircularTextView;
import com.prilavex.dradevan.widget.CustomEdittext;
import com.prilavex.dradevan.widget.CustomTextview;

import base.BaseActivity;
import l2.l_2;
import util.AppUtils;
import util.PreferenceStore;

/**
 * Serves as the check listener for every checkbox and the font radio group, and handles card
 * clicks in onClick. Checkboxes are told apart by view id, and cards by comparing object identity
 * against the fields.
 */
public class SettingActivity
        extends BaseActivity
        implements CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener {
    /**
     * The bar position plus 50 is the stored clock size, so position 0 stands for size 50.
     */
    private AppCompatSeekBar sizeSeekBar;
    /**
     * Each color setting pairs a tappable CardView with a CircularTextView swatch showing the
     * stored color; onClick matches the clicked view against these card fields by identity.
     */
    private CardView primaryDialCard;
    private CircularTextView primaryDialText;
    private CardView secondaryDialCard;
    private CircularTextView secondaryDialText;
    private CircularTextView bgColorText;
    private CardView bgColorCard;
    private CardView numberColorCard;
    private CircularTextView numberColorText;
    private CheckBox secondHandCheck;
    /**
     * The 12-hour and 24-hour boxes are kept opposite to each other, and both write the single
     * is12Hr key.
     */
    private CheckBox twelveHrCheck;
    private CheckBox twentyFourHrCheck;
    private CheckBox speakTimeCheck;
    private CardView secondColorCard;
    private CircularTextView secondColorText;
    private CardView minuteHoursColorCard;
    private CircularTextView minuteHoursColorText;
    private CustomEdittext labelEdit;
    private CardView labelColorCard;
    private CircularTextView labelColorText;
    private CheckBox digitalClockCheck;
    private CardView digitalClockColorCard;
    private CircularTextView digitalClockColorText;
    private CheckBox dateCheck;
    private CardView dateColorCard;
    private CircularTextView dateColorText;
    private CardView resetCard;
    private RadioGroup fontRadioGroup;
    /**
     * Ad containers; each one either receives an inflated ad view or is hidden.
     */
    private CardView nativeAdCard1;
    private CardView nativeAdCard2;
    private CardView nativeAdCard3;
    /**
     * The interval boxes are independent: each writes its own key, and more than one may be
     * checked at the same time.
     */
    private CheckBox interval15MinCheck;
    private CheckBox interval30MinCheck;
    private CheckBox interval1HourCheck;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Must run after setContentView, because every lookup in initViews reads the inflated
        // layout.
        initViews();
    }

    public void initViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Enabling the up arrow only draws it; the navigation listener below is what actually
        // closes the screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        // All of these fields must be assigned before loadSettings runs at the end of this method,
        // since it dereferences every one of them.
        sizeSeekBar = findView(R.id.activity_setting_seekbar_size);
        primaryDialCard = findView(R.id.activity_setting_card_PrimaryDial_color);
        secondaryDialCard = findView(R.id.activity_setting_card_SecondaryDial_color);
        bgColorCard = findView(R.id.activity_setting_card_bgcolor);
        numberColorCard = findView(R.id.activity_setting_card_number_color);
        secondColorCard = findView(R.id.activity_setting_card_secondcolor);
        minuteHoursColorCard = findView(R.id.activity_setting_card_minutehourscolor);
        labelColorCard = findView(R.id.activity_setting_card_labelcolor);
        digitalClockColorCard = findView(R.id.activity_setting_card_digitalclockcolor);
        dateColorCard = findView(R.id.activity_setting_card_datecolor);
        resetCard = findView(R.id.activity_setting_card_reset);

        bgColorText = findView(R.id.activity_setting_tv_bgcolor);
        primaryDialText = findView(R.id.activity_setting_tv_PrimaryDial_color);
        secondaryDialText = findView(R.id.activity_setting_tv_SecondaryDial_color);
        numberColorText = findView(R.id.activity_setting_tv_numbercolor);
        secondColorText = findView(R.id.activity_setting_tv_secondcolor);
        minuteHoursColorText = findView(R.id.activity_setting_tv_minutehourscolor);
        labelColorText = findView(R.id.activity_setting_tv_labelcolor);
        digitalClockColorText = findView(R.id.activity_setting_tv_digitalclockcolor);
        dateColorText = findView(R.id.activity_setting_tv_datecolor);

        speakTimeCheck = findView(R.id.activity_setting_ck_speaktime);
        twelveHrCheck = findView(R.id.activity_setting_ck_12hr);
        twentyFourHrCheck = findView(R.id.activity_setting_ck_24hr);
        secondHandCheck = findView(R.id.activity_setting_ck_show_secondhand);
        labelEdit = findView(R.id.activity_setting_edt_label);
        digitalClockCheck = findView(R.id.activity_setting_ck_show_digitalclock);
        dateCheck = findView(R.id.activity_setting_ck_show_date);
        fontRadioGroup = findView(R.id.activity_setting_rbg_font);

        // Each progress change writes the size at once, with no separate save step; loadSettings'
        // setProgress also lands here.
        sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The stored clock size is the seek bar position offset by 50
                PreferenceStore.getInstance().put(getString(R.string.prefKeyClockSize), 50 + progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // The same listener serves every card; onClick tells them apart by identity.
        bgColorCard.setOnClickListener(this);
        primaryDialCard.setOnClickListener(this);
        secondaryDialCard.setOnClickListener(this);
        numberColorCard.setOnClickListener(this);
        secondColorCard.setOnClickListener(this);
        minuteHoursColorCard.setOnClickListener(this);
        labelColorCard.setOnClickListener(this);
        digitalClockColorCard.setOnClickListener(this);
        dateColorCard.setOnClickListener(this);

        resetCard.setOnClickListener(this);

        // These listeners are attached before loadSettings runs, so each setChecked there that
        // changes a box's state calls onCheckedChanged and writes that value back to the store.
        speakTimeCheck.setOnCheckedChangeListener(this);
        twelveHrCheck.setOnCheckedChangeListener(this);
        twentyFourHrCheck.setOnCheckedChangeListener(this);
        secondHandCheck.setOnCheckedChangeListener(this);
        digitalClockCheck.setOnCheckedChangeListener(this);
        dateCheck.setOnCheckedChangeListener(this);
        fontRadioGroup.setOnCheckedChangeListener(this);

        // The label is saved trimmed on every text change, and the setText in loadSettings passes
        // through this watcher too, so a restored label is written back trimmed.
        labelEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                PreferenceStore.getInstance().put(getString(R.string.prefKeyLabel), s.toString().trim());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        nativeAdCard1 = findView(R.id.card_nativead1);
        nativeAdCard2 = findView(R.id.card_nativead2);
        nativeAdCard3 = findView(R.id.card_nativead3);

        // Ads load only when the purchase flag is false and AppUtils.canLoadAds agrees; otherwise
        // the three cards are left as the layout declares them.
        if (!PreferenceStore.getInstance().get(getString(R.string.prefKeyPurchase), false) && AppUtils.canLoadAds(this, false, false, false)) {
            loadNativeAd(nativeAdCard1);
            loadNativeAd(nativeAdCard2);
            loadNativeAd(nativeAdCard3);
        }

        // The interval boxes are wired after the ad setup but still before loadSettings, which
        // sets their stored states.
        interval15MinCheck = findView(R.id.activity_setting_ck_interval_15minute);
        interval30MinCheck = findView(R.id.activity_setting_ck_interval_30minute);
        interval1HourCheck = findView(R.id.activity_setting_ck_interval_1hour);

        interval15MinCheck.setOnCheckedChangeListener(this);
        interval30MinCheck.setOnCheckedChangeListener(this);
        interval1HourCheck.setOnCheckedChangeListener(this);

        // Restoring values last means every listener above already exists and receives the
        // restoring calls.
        loadSettings();
    }

    /**
     * Repeats the canLoadAds check, so a direct call still hides the card when ads are not
     * allowed.
     */
    void loadNativeAd(final CardView cardView) {
        if (AppUtils.canLoadAds(this, false, false, false)) {
            new l2.f_2.a_2(this, getResources().getString(R.string.nativeadvanceid))
                    .b(new NativeAd.OnNativeAdLoadedListener() {
                        @Override
                        public void onNativeAdLoaded(NativeAd nativeAd) {

                            // The inflated ad layout replaces whatever the card held, and the card
                            // becomes visible only once an ad has been delivered to this callback.
                            NativeAdView adView = (NativeAdView) ((LayoutInflater) SettingActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.ad_content, null);
                            populateNativeAdView(nativeAd, adView);
                            cardView.removeAllViews();
                            cardView.addView(adView);
                            cardView.setVisibility(View.VISIBLE);
                        }
                    })
                    .c(new l2.d_2() {
                        @Override
                        public void e(l_2 adError) {
                            // This callback hides the card rather than leaving an empty container
                            // on screen.
                            cardView.setVisibility(View.GONE);
                        }
                    })
                    .d(new b3.b_2.a_2().a())
                    .a()
                    .a(new l2.g_2.a_2().g());
        } else {
            cardView.setVisibility(View.GONE);
        }
    }

    /**
     * Registers the layout's headline, media, body and call-to-action views with the ad view,
     * fills the three text views from the ad object's values, and attaches the ad as the last
     * step.
     */
    private void populateNativeAdView(NativeAd nativeAd, NativeAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
        adView.setMediaView(adView.findViewById(R.id.contentad_imagevideo));
        adView.setBodyView(adView.findViewById(R.id.contentad_body));
        adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.c());

        ((TextView) adView.getBodyView()).setText(nativeAd.a());

        ((TextView) adView.getCallToActionView()).setText(nativeAd.b());

        // setNativeAd comes after the asset views are registered and filled, so the ad view
        // already knows every part it displays.
        adView.setNativeAd(nativeAd);
    }

    /**
     * Pushes stored values, or their defaults, into every control. The first six children of the
     * font group each get the typeface of their own index, so the group must hold at least six
     * RadioButtons in that order, and the stored font index (default 0) picks the child to check.
     * Because the listeners are already attached, any control whose state changes here also writes
     * its value to the store.
     */
    private void loadSettings() {
        ((RadioButton) fontRadioGroup.getChildAt(0)).setTypeface(AppRoundClocks.getInstance().getTypefaceForIndex(0));
        ((RadioButton) fontRadioGroup.getChildAt(1)).setTypeface(AppRoundClocks.getInstance().getTypefaceForIndex(1));
        ((RadioButton) fontRadioGroup.getChildAt(2)).setTypeface(AppRoundClocks.getInstance().getTypefaceForIndex(2));
        ((RadioButton) fontRadioGroup.getChildAt(3)).setTypeface(AppRoundClocks.getInstance().getTypefaceForIndex(3));
        ((RadioButton) fontRadioGroup.getChildAt(4)).setTypeface(AppRoundClocks.getInstance().getTypefaceForIndex(4));
        ((RadioButton) fontRadioGroup.getChildAt(5)).setTypeface(AppRoundClocks.getInstance().getTypefaceForIndex(5));

        ((RadioButton) fontRadioGroup.getChildAt(PreferenceStore.getInstance().get(getString(R.string.prefKeyFontStyle), 0))).setChecked(true);

        // Stored size minus 50 gives the position. The default of 100 puts the thumb at 50, and
        // the listener then writes 50 plus 50, that is 100, back.
        sizeSeekBar.setProgress(PreferenceStore.getInstance().get(getString(R.string.prefKeyClockSize), 100) - 50);
        // These defaults must match the ones in onClick, so that the picker opens with the
        // swatch's color when nothing is stored yet.
        bgColorText.setSolidColor(PreferenceStore.getInstance().get(getString(R.string.prefKeyBackGroundColor), ContextCompat.getColor(this, R.color.colorWhite)));
        primaryDialText.setSolidColor(PreferenceStore.getInstance().get(getString(R.string.prefKeyPrimaryDialColor), ContextCompat.getColor(this, R.color.colorPrimaryDial)));
        secondaryDialText.setSolidColor(PreferenceStore.getInstance().get(getString(R.string.prefKeySecondaryDialColor), ContextCompat.getColor(this, R.color.colorSecondaryDial)));
        numberColorText.setSolidColor(PreferenceStore.getInstance().get(getString(R.string.prefKeyNumberColor), ContextCompat.getColor(this, R.color.colorPrimary)));
        secondColorText.setSolidColor(PreferenceStore.getInstance().get(getString(R.string.prefKeySecondColor), ContextCompat.getColor(this, R.color.colorSecond)));
        minuteHoursColorText.setSolidColor(PreferenceStore.getInstance().get(getString(R.string.prefKeyMinuteHoursColor), ContextCompat.getColor(this, R.color.colorPrimary)));
        digitalClockColorText.setSolidColor(PreferenceStore.getInstance().get(getString(R.string.prefKeyDigitalClockColor), ContextCompat.getColor(this, R.color.colorPrimary)));
        dateColorText.setSolidColor(PreferenceStore.getInstance().get(getString(R.string.prefKeyDateColor), ContextCompat.getColor(this, R.color.colorPrimary)));
        labelColorText.setSolidColor(PreferenceStore.getInstance().get(getString(R.string.prefKeyLabelColor), ContextCompat.getColor(this, R.color.colorPrimary)));

        // All display and speech toggles default to checked when their key is absent.
        secondHandCheck.setChecked(PreferenceStore.getInstance().get(getString(R.string.prefKeyShowSecond), true));
        speakTimeCheck.setChecked(PreferenceStore.getInstance().get(getString(R.string.prefKeyisSpeak), true));
        twelveHrCheck.setChecked(PreferenceStore.getInstance().get(getString(R.string.prefKeyis12Hr), true));
        // The 24-hour state is never stored; it is derived as the opposite of the 12-hour box so
        // the pair stays exclusive.
        twentyFourHrCheck.setChecked(!twelveHrCheck.isChecked());
        labelEdit.setText(PreferenceStore.getInstance().get(getString(R.string.prefKeyLabel), getString(R.string.prilavex)));

        // Puts the cursor at the end of the trimmed text; an empty label leaves the selection
        // untouched.
        if (labelEdit.getText().toString().trim().length() > 0) {
            labelEdit.setSelection(labelEdit.getText().toString().trim().length());
        }

        digitalClockCheck.setChecked(PreferenceStore.getInstance().get(getString(R.string.prefKeyShowDigitalClock), true));
        dateCheck.setChecked(PreferenceStore.getInstance().get(getString(R.string.prefKeyShowDate), true));

        // Of the three intervals, only the hourly one defaults to checked.
        interval15MinCheck.setChecked(PreferenceStore.getInstance().get(getString(R.string.prefKeyInterval15minute), false));
        interval30MinCheck.setChecked(PreferenceStore.getInstance().get(getString(R.string.prefKeyInterval30minute), false));
        interval1HourCheck.setChecked(PreferenceStore.getInstance().get(getString(R.string.prefKeyInterval1hour), true));
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        switch (compoundButton.getId()) {
            case R.id.activity_setting_ck_speaktime:
                PreferenceStore.getInstance().put(getString(R.string.prefKeyisSpeak), b);
                break;
            case R.id.activity_setting_ck_12hr:
                // Worked example: ticking 12-hour with b true sets 24-hour to false, whose
                // callback sets 12-hour to true again. That box already has this state, so no
                // further callback fires and the chain stops after one round.
                twentyFourHrCheck.setChecked(!b);
                PreferenceStore.getInstance().put(getString(R.string.prefKeyis12Hr), b);
                break;
            case R.id.activity_setting_ck_24hr:
                twelveHrCheck.setChecked(!b);
                // The 24-hour box stores the inverse of its own state under the 12-hour key, so
                // is12Hr stays correct whichever box was touched.
                PreferenceStore.getInstance().put(getString(R.string.prefKeyis12Hr), !b);
                break;
            case R.id.activity_setting_ck_show_secondhand:
                PreferenceStore.getInstance().put(getString(R.string.prefKeyShowSecond), b);
                break;
            case R.id.activity_setting_ck_show_digitalclock:
                PreferenceStore.getInstance().put(getString(R.string.prefKeyShowDigitalClock), b);
                break;
            case R.id.activity_setting_ck_show_date:
                PreferenceStore.getInstance().put(getString(R.string.prefKeyShowDate), b);
                break;
            case R.id.activity_setting_ck_interval_30minute:
                PreferenceStore.getInstance().put(getString(R.string.prefKeyInterval30minute), b);
                break;
            case R.id.activity_setting_ck_interval_15minute:
                PreferenceStore.getInstance().put(getString(R.string.prefKeyInterval15minute), b);
                break;
            case R.id.activity_setting_ck_interval_1hour:
                PreferenceStore.getInstance().put(getString(R.string.prefKeyInterval1hour), b);
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // Scans the six children in order and stores the index of the first checked one rather
        // than the id i, so the stored value is a position that loadSettings can pass to
        // getChildAt.
        int selectedFont = 0;

        if (((RadioButton) fontRadioGroup.getChildAt(0)).isChecked()) {
            selectedFont = 0;
        } else if (((RadioButton) fontRadioGroup.getChildAt(1)).isChecked()) {
            selectedFont = 1;
        } else if (((RadioButton) fontRadioGroup.getChildAt(2)).isChecked()) {
            selectedFont = 2;
        } else if (((RadioButton) fontRadioGroup.getChildAt(3)).isChecked()) {
            selectedFont = 3;
        } else if (((RadioButton) fontRadioGroup.getChildAt(4)).isChecked()) {
            selectedFont = 4;
        } else if (((RadioButton) fontRadioGroup.getChildAt(5)).isChecked()) {
            selectedFont = 5;
        } else {
            // When no child is checked, nothing is written and the previously stored font stays in
            // place.
            return;
        }
        PreferenceStore.getInstance().put(getString(R.string.prefKeyFontStyle), selectedFont);
    }

    @Override
    public void onBackPressed() {
        // Finishing is enough, because every listener has already written its value to the store.
        finish();
    }

    /**
     * target is one of the codes 1 to 9 assigned in onClick; it decides in the OK callback which
     * key and which swatch receive the chosen value.
     */
    private void showColorPickerDialog(final int target, int previousColor) {
        u1.b_2.n(this)
                .l(getString(R.string.cheese_color4))
                .g(previousColor)
                .m(t1.c_2.c_3.CIRCLE)
                .c(12)
                .j(new t1.d_2() {
                    // This callback does nothing, so only the OK callback changes stored state.
                    @Override
                    public void a(int indexOrColor) {

                    }
                })
                .k(getString(R.string.alert_ok), new u1.a_2() {
                    @Override
                    public void a(DialogInterface dialog, int indexOrColor, Integer[] actualColor) {


                        // The codes match onClick: 1 background, 2 primary dial, 3 secondary dial,
                        // 4 numbers, 5 seconds, 6 minutes and hours, 7 label, 8 digital clock, 9
                        // date. Any other code stores nothing. The store and the swatch are
                        // updated together, so the screen matches what was saved.
                        switch (target) {
                            case 1:
                                PreferenceStore.getInstance().put(getString(R.string.prefKeyBackGroundColor), indexOrColor);
                                bgColorText.setSolidColor(indexOrColor);
                                break;
                            case 2:
                                PreferenceStore.getInstance().put(getString(R.string.prefKeyPrimaryDialColor), indexOrColor);
                                primaryDialText.setSolidColor(indexOrColor);
                                break;
                            case 3:
                                PreferenceStore.getInstance().put(getString(R.string.prefKeySecondaryDialColor), indexOrColor);
                                secondaryDialText.setSolidColor(indexOrColor);
                                break;
                            case 4:
                                PreferenceStore.getInstance().put(getString(R.string.prefKeyNumberColor), indexOrColor);
                                numberColorText.setSolidColor(indexOrColor);
                                break;
                            case 5:
                                PreferenceStore.getInstance().put(getString(R.string.prefKeySecondColor), indexOrColor);
                                secondColorText.setSolidColor(indexOrColor);
                                break;
                            case 6:
                                PreferenceStore.getInstance().put(getString(R.string.prefKeyMinuteHoursColor), indexOrColor);
                                minuteHoursColorText.setSolidColor(indexOrColor);
                                break;
                            case 7:
                                PreferenceStore.getInstance().put(getString(R.string.prefKeyLabelColor), indexOrColor);
                                labelColorText.setSolidColor(indexOrColor);
                                break;
                            case 8:
                                PreferenceStore.getInstance().put(getString(R.string.prefKeyDigitalClockColor), indexOrColor);
                                digitalClockColorText.setSolidColor(indexOrColor);
                                break;
                            case 9:
                                PreferenceStore.getInstance().put(getString(R.string.prefKeyDateColor), indexOrColor);
                                dateColorText.setSolidColor(indexOrColor);
                                break;
                        }

                    }
                })
                .i(getString(R.string.alert_cancel), new DialogInterface.OnClickListener() {
                    // Cancel stores nothing, so the earlier value stays.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .b()
                .show();
    }

    public void showResetConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
        View viewInflated = getLayoutInflater().inflate(R.layout.dialog_are_you_sure, null);
        builder.setView(viewInflated);
        final AlertDialog dialog = builder.create();

        // requestWindowFeature must come before the dialog is shown, and show is called only at
        // the end of this method.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        if (window != null) {
            // Copying the current attributes first means only the width and height set below
            // differ from the window's own values.
            lp.copyFrom(window.getAttributes());
        }

        // Full width with wrapped height stretches the confirmation view across the screen.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        if (window != null) {
            window.setAttributes(lp);
        }
        // A transparent window background leaves only the inflated layout visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Not cancelable, so back or a tap outside cannot close it; only Yes or No does.
        dialog.setCancelable(false);

        CustomTextview tvMessage = viewInflated.findViewById(R.id.dialog_warning_tvMessage);
        tvMessage.setText(getString(R.string.msw_reset));

        CustomTextview tvYes = viewInflated.findViewById(R.id.dialog_warning_tvYes);
        CustomTextview tvNo = viewInflated.findViewById(R.id.dialog_warning_tvNo);

        tvYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

                // Clearing all settings keeps the purchase state and the app language
                boolean isSmartChecked = PreferenceStore.getInstance().get(getString(R.string.prefKeyPurchase), false);
                // Both values are read before clear, since clearing the store removes them.
                int selectedLanguage = AppRoundClocks.getPreferences().get(getString(R.string.prefKeyAppLanguage), 0);

                PreferenceStore.getInstance().clear();

                // The reload runs against the emptied store, so each control shows its default,
                // and any control whose state changes writes that default back through its
                // listener.
                loadSettings();

                // Written after loadSettings, which reads neither key, so the purchase flag and
                // language survive the reset.
                PreferenceStore.getInstance().put(getString(R.string.prefKeyPurchase), isSmartChecked);
                PreferenceStore.getInstance().put(getString(R.string.prefKeyAppLanguage), selectedLanguage);
            }
        });
        tvNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Resolves the clicked card to its target code and its current stored color, using the same
     * defaults as loadSettings, so the picker starts from what the swatch shows.
     */
    @Override
    public void onClick(View view) {
        int color;
        int type;
        if (view == bgColorCard) {
            color = PreferenceStore.getInstance().get(getString(R.string.prefKeyBackGroundColor), ContextCompat.getColor(this, R.color.colorWhite));
            type = 1;
        } else if (view == primaryDialCard) {
            color = PreferenceStore.getInstance().get(getString(R.string.prefKeyPrimaryDialColor), ContextCompat.getColor(this, R.color.colorPrimaryDial));
            type = 2;
        } else if (view == secondaryDialCard) {
            color = PreferenceStore.getInstance().get(getString(R.string.prefKeySecondaryDialColor), ContextCompat.getColor(this, R.color.colorSecondaryDial));
            type = 3;
        } else if (view == numberColorCard) {
            color = PreferenceStore.getInstance().get(getString(R.string.prefKeyNumberColor), ContextCompat.getColor(this, R.color.colorPrimary));
            type = 4;
        } else if (view == secondColorCard) {
            color = PreferenceStore.getInstance().get(getString(R.string.prefKeySecondColor), ContextCompat.getColor(this, R.color.colorSecond));
            type = 5;
        } else if (view == minuteHoursColorCard) {
            color = PreferenceStore.getInstance().get(getString(R.string.prefKeyMinuteHoursColor), ContextCompat.getColor(this, R.color.colorPrimary));
            type = 6;
        } else if (view == labelColorCard) {
            color = PreferenceStore.getInstance().get(getString(R.string.prefKeyLabelColor), ContextCompat.getColor(this, R.color.colorPrimary));
            type = 7;
        } else if (view == digitalClockColorCard) {
            color = PreferenceStore.getInstance().get(getString(R.string.prefKeyDigitalClockColor), ContextCompat.getColor(this, R.color.colorPrimary));
            type = 8;
        } else if (view == dateColorCard) {
            color = PreferenceStore.getInstance().get(getString(R.string.prefKeyDateColor), ContextCompat.getColor(this, R.color.colorPrimary));
            type = 9;
        } else {
            // Reset has no color or code; it opens its own dialog, and any other view returns
            // without effect.
            if (view == resetCard) {
                showResetConfirmDialog();
            }
            return;
        }

        // Reached only from one of the nine color branches, each of which has set both color and
        // type.
        showColorPickerDialog(type, color);
    }
}
