/*
 * Plays a full-screen rewarded video ad described by a RewardAtomEntry passed in the launching
 * Intent. The screen has a countdown, a close button that stays disabled for a set number of
 * seconds, a sound toggle, a click-through button and a privacy link. onCreate reads the extras,
 * takes the MediaPlayer and the image from MediaCache, chooses a landscape or portrait layout and
 * rewires its constraints, then waits for the TextureView surface before starting playback and
 * both timers. The static listener set through setCallback receives the play, click, reward,
 * complete and close events, and RewardAtomAd.sendImpression reports the st, sk and cp stages.
 * Completion or a player error switches the back and close paths from a skip-confirmation dialog
 * to finishing directly.
 */
package com.prilatec.adapter.fullscreen.reward.adop;

import android.animation.Animator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import ad.bidmad.adapter.AdLogger;
import ad.bidmad.adapter.ResourceIds;
import ad.bidmad.adapter.ViewIds;
import ad.bidmad.adapter.LayoutIds;

public class RewardAtomActivity extends Activity {
    /**
     * Read by the sound button handler: when true a click mutes the player, and when false it
     * restores full volume; applyRingerVolume also writes it.
     */
    boolean soundOn = false;
    boolean videoStarted = true;
    private TextView tvCountdown, tvAdTitle, tvAdDesc;
    private Button btnAdLink;
    private ImageButton btnCloseAd, btnSound;
    private ImageView ivAdImage;
    private CustomTextureView videoView;
    /**
     * Set to this activity in onCreate; being static, it stays reachable from outside the instance
     * until it is replaced.
     */
    public static Context appContext;
    private RewardAtomEntry adEntry;
    private ConstraintLayout rootLayout, bottomLayout, controlLayout;
    private FrameLayout tvPrivacy;
    /**
     * Shared by every instance and called without a null check in the surface, click, close and
     * back handlers, so setCallback has to run before the activity starts.
     */
    private static RewardAdListener callback;
    /**
     * adTimer drives the remaining-time text and closeTimer keeps the close button locked; both
     * are created only in the surface callback, so they are null before the video surface exists.
     */
    private CountDownTimer adTimer, closeTimer;
    /**
     * Suffix taken from the countdown view's layout text in onCreate and appended to the seconds
     * number on every tick.
     */
    private String countdownText;
    private boolean isImpression = false;
    /**
     * Remaining playback in milliseconds, recomputed from the player on each countdown tick and
     * used by resumeVideo to rebuild the countdown.
     */
    private long saveTimerForDuration = 0;
    /**
     * Milliseconds left before the close button unlocks, updated each close-timer tick so that
     * resumeVideo can restart the lock from where the pause left it.
     */
    private long saveTimerForClose = 0;
    /**
     * Set on completion or on a player error; once true, back and close finish the ad as completed
     * instead of asking to skip, and onResume no longer restarts playback.
     */
    private boolean isAlmostCompleted = false;
    private boolean isPause = false;
    private String imageUrl = "";

    private MediaPlayer mediaPlayer;
    private String playerUrl;
    /**
     * Guards animateViewSlide so that a tap during a running slide cycle is ignored until the
     * slide-out ends.
     */
    private boolean isAnimation = false;

    /**
     * Landscape arrangement: the video fills the root and the bottom panel overlays its lower edge
     * across the video's width. The control group is pinned top-end, the sound button top-start
     * and the privacy link bottom-end. Inside the panel the image, title and link button form a
     * row, each centred vertically. Inside the control group the countdown text and the close
     * button are chained side by side. Each ConstraintSet is cloned from its layout, so
     * constraints not named here keep their XML values, and nothing changes on screen until the
     * three applyTo calls.
     */
    private void applyLandscapeConstraints() {

        int adrootId = videoView.getId();
        int adbottomId = bottomLayout.getId();
        int adimageId = ivAdImage.getId();
        int adtitleId = tvAdTitle.getId();
        int btnLinkId = btnAdLink.getId();
        int adcontrolId = controlLayout.getId();
        int closetextId = tvCountdown.getId();
        int closebuttonId = btnCloseAd.getId();
        int soundId = btnSound.getId();
        int privacyId = tvPrivacy.getId();

        // Three sets are needed because a ConstraintSet only handles the direct children of the
        // ConstraintLayout it is cloned from and applied to, and the panel's and control group's
        // children sit in nested layouts.
        ConstraintSet setroot = new ConstraintSet();
        ConstraintSet setbottom = new ConstraintSet();
        ConstraintSet setcontrol = new ConstraintSet();

        setroot.clone(rootLayout);
        setroot.connect(adrootId, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        setroot.connect(adrootId, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        setroot.connect(adrootId, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        setroot.connect(adrootId, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);

        setroot.connect(adbottomId, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        setroot.connect(adbottomId, ConstraintSet.END, adrootId, ConstraintSet.END);
        setroot.connect(adbottomId, ConstraintSet.START, adrootId, ConstraintSet.START);

        setroot.connect(adcontrolId, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        setroot.connect(adcontrolId, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);

        setroot.connect(soundId, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        setroot.connect(soundId, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);

        setroot.connect(privacyId, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        setroot.connect(privacyId, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);


        setbottom.clone(bottomLayout);
        setbottom.connect(adimageId, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        setbottom.connect(adimageId, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        setbottom.connect(adimageId, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);

        setbottom.connect(adtitleId, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        setbottom.connect(adtitleId, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        setbottom.connect(adtitleId, ConstraintSet.START, adimageId, ConstraintSet.END);

        setbottom.connect(btnLinkId, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        setbottom.connect(btnLinkId, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        setbottom.connect(btnLinkId, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);

        setcontrol.clone(controlLayout);
        setcontrol.connect(closetextId, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        setcontrol.connect(closetextId, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        setcontrol.connect(closetextId, ConstraintSet.END, closebuttonId, ConstraintSet.START);
        setcontrol.connect(closetextId, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);

        setcontrol.connect(closebuttonId, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        setcontrol.connect(closebuttonId, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        setcontrol.connect(closebuttonId, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        setcontrol.connect(closebuttonId, ConstraintSet.START, closetextId, ConstraintSet.END);


        setroot.applyTo(rootLayout);
        setbottom.applyTo(bottomLayout);
        setcontrol.applyTo(controlLayout);
    }

    /**
     * Portrait arrangement: the video and the bottom panel form a vertical chain, with the video's
     * bottom tied to the panel's top and the panel pinned to the parent bottom. The vertical
     * weight of 1 lets the video take the height the panel leaves, which only takes effect when
     * the video's height is a match-constraint size. The control group, sound button and privacy
     * link are placed as in landscape.
     */
    private void applyPortraitConstraints() {

        int adrootId = videoView.getId();
        int adbottomId = bottomLayout.getId();
        int adimageId = ivAdImage.getId();
        int adtitleId = tvAdTitle.getId();
        int addescId = tvAdDesc.getId();
        int btnLinkId = btnAdLink.getId();
        int adcontrolId = controlLayout.getId();
        int closetextId = tvCountdown.getId();
        int closebuttonId = btnCloseAd.getId();
        int soundId = btnSound.getId();
        int privacyId = tvPrivacy.getId();

        ConstraintSet setroot = new ConstraintSet();
        ConstraintSet setbottom = new ConstraintSet();
        ConstraintSet setcontrol = new ConstraintSet();

        setroot.clone(rootLayout);
        setroot.connect(adrootId, ConstraintSet.BOTTOM, adbottomId, ConstraintSet.TOP);
        setroot.connect(adrootId, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        setroot.connect(adrootId, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        setroot.connect(adrootId, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        setroot.setVerticalWeight(adrootId, 1);

        setroot.connect(adbottomId, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        setroot.connect(adbottomId, ConstraintSet.TOP, adrootId, ConstraintSet.BOTTOM);
        setroot.connect(adbottomId, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        setroot.connect(adbottomId, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);


        setroot.connect(adcontrolId, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        setroot.connect(adcontrolId, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);

        setroot.connect(soundId, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        setroot.connect(soundId, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);

        setroot.connect(privacyId, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        setroot.connect(privacyId, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);


        // Inside the panel the image sits above the link button, the title below the image and the
        // description below the title, with the link button pinned to the bottom; the control
        // group chain is the same as in landscape.
        setbottom.clone(bottomLayout);
        setbottom.connect(adimageId, ConstraintSet.BOTTOM, btnLinkId, ConstraintSet.TOP);
        setbottom.connect(adimageId, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        setbottom.connect(adimageId, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);

        setbottom.connect(adtitleId, ConstraintSet.TOP, adimageId, ConstraintSet.BOTTOM);
        setbottom.connect(adtitleId, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        setbottom.connect(adtitleId, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);

        setbottom.connect(addescId, ConstraintSet.TOP, adtitleId, ConstraintSet.BOTTOM);
        setbottom.connect(addescId, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        setbottom.connect(addescId, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);

        setbottom.connect(btnLinkId, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        setbottom.connect(btnLinkId, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        setbottom.connect(btnLinkId, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);

        setcontrol.clone(controlLayout);
        setcontrol.connect(closetextId, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        setcontrol.connect(closetextId, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        setcontrol.connect(closetextId, ConstraintSet.END, closebuttonId, ConstraintSet.START);
        setcontrol.connect(closetextId, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);

        setcontrol.connect(closebuttonId, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        setcontrol.connect(closebuttonId, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        setcontrol.connect(closebuttonId, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        setcontrol.connect(closebuttonId, ConstraintSet.START, closetextId, ConstraintSet.END);


        setroot.applyTo(rootLayout);
        setbottom.applyTo(bottomLayout);
        setcontrol.applyTo(controlLayout);
    }

    // Slides the view into place, then moves it back out of sight after a short delay.
    private void animateViewSlide(View view) {
        // One cycle lasts about four seconds: a 1000 ms slide-in, a 2000 ms hold, then a 1000 ms
        // slide-out; only after that can another tap start a new cycle.
        if (!isAnimation) {
            isAnimation = true;
            // The listener is cleared because view.animate() returns the same animator for a view
            // each time, so the previous cycle's end listener would otherwise still be attached
            // and would reset isAnimation when this slide-in ends.
            view.animate()
                    .translationY(0)
                    .setDuration(1000)
                    .setStartDelay(0)
                    .setListener(null)
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            // Moves the view down by its own height, which takes it below its
                            // resting position; in landscape this hides the bottom panel until the
                            // next tap.
                            view.animate()
                                    .translationY(view.getHeight())
                                    .setDuration(1000)
                                    .setStartDelay(2000)
                                    .setListener(new Animator.AnimatorListener() {
                                        @Override
                                        public void onAnimationStart(Animator animation) {

                                        }

                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            // Only the end of the slide-out reopens the guard.
                                            isAnimation = false;
                                        }

                                        @Override
                                        public void onAnimationCancel(Animator animation) {

                                        }

                                        @Override
                                        public void onAnimationRepeat(Animator animation) {

                                        }
                                    });
                        }
                    });
        }
    }

    /**
     * Builds the click-through URL by formatting entry fields into the query string in a fixed
     * order, with adt fixed to video. Only the ack value is URL-encoded, since it becomes the last
     * parameter r; the other fields go in as their plain text.
     */
    private static String buildClickUrl(RewardAtomEntry adEntry) {
        String clickUrl = "";
        try {
            // If encoding throws, the error is logged and clickUrl becomes null, which
            // String.format writes as the text null.
            clickUrl = URLEncoder.encode(adEntry.getAck(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            AdLogger.log("ee5efa3b-6dd9-11ec-8e02-021baddf8c08", "Acme Atom Reward parseClickUrl : "+e.toString());
            clickUrl = null;
        }

        return String.format("https://dsp.example/serving/c?u=%s&g=%s&c=%s&cm=%s&ta=%s&i=%s&ig=%s&ar=%s&tp=%s&pa=%s&pf=%s&pp=%s&adt=video&rg=%s&r=%s",
                adEntry.getUi(), adEntry.getGi(), adEntry.getCi(), adEntry.getCmi(), adEntry.getTr(), adEntry.getIi(),
                adEntry.getIgi(), adEntry.getAreaIdx(), adEntry.getTp(), adEntry.getTarPriceAgency(), adEntry.getTarPriceFee(),
                adEntry.getTarPriceAdop(), adEntry.getRg(), clickUrl);
    }

    /**
     * Gets the bitmap from MediaCache.cacheBitmap using the URL as the key and shows it; any
     * exception is logged and leaves the view unchanged.
     */
    private void setAdImage(String url, ImageView adImageView) {
        try {
            Bitmap bm = MediaCache.cacheBitmap(url, null);
            adImageView.setImageBitmap(bm);
        } catch (Exception e) {
            e.getStackTrace();
            AdLogger.log("ee5efa3b-6dd9-11ec-8e02-021baddf8c08", "setAdImage error : " + e.getMessage());
        }
    }

    /**
     * Stores the listener in the static field shared by all instances; it has to be set before the
     * activity is launched.
     */
    public static void setCallback(RewardAdListener callback) {
        RewardAtomActivity.callback = callback;
    }

    /**
     * Cancels the timers but keeps saveTimerForDuration and saveTimerForClose, so resumeVideo can
     * rebuild both timers from them; the null checks cover a pause that arrives before the surface
     * callback has created the timers.
     */
    private void cancelTimers() {
        if (adTimer != null) {
            adTimer.cancel();
        }
        if (closeTimer != null) {
            closeTimer.cancel();
        }
    }

    /**
     * The player is paused only if it is playing, but the timers are cancelled either way, so the
     * countdown text freezes at its last value.
     */
    private void pauseVideo(){
        if(mediaPlayer != null){
            if(mediaPlayer.isPlaying()) {
            mediaPlayer.pause ();
            }
            cancelTimers();
        }
    }

    /**
     * Restarts playback and builds new timers from the saved remainders; for example, a close lock
     * paused 3200 ms before unlocking restarts as a 3200 ms timer. On Android 8 and later it also
     * asks for audio focus again. Re-running the ringer check makes the mute state follow the
     * device again, so it replaces whatever the sound button last set.
     */
    private void resumeVideo(){
        if(mediaPlayer != null){
            mediaPlayer.start();
            startCountdown(saveTimerForDuration);
            startCloseTimer(saveTimerForClose);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                requestAudioFocus();
            }
                applyRingerVolume(this, mediaPlayer, btnSound);
        }
    }

    /**
     * Locks the close button for the given duration. Each tick saves the remainder, and onFinish
     * swaps in the close icon and enables the button. The surface callback passes the entry's ask
     * value in seconds times 1000, so an ask of "5" gives a 5000 ms lock.
     */
    private void startCloseTimer(long duration) {
        btnCloseAd.setEnabled(false);
        closeTimer = new CountDownTimer(duration, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                saveTimerForClose = millisUntilFinished;
            }

            @Override
            public void onFinish() {
                btnCloseAd.setImageResource(ResourceIds.bannerLayoutId);
                btnCloseAd.setEnabled(true);
            }
        }.start();
    }

    /**
     * The timer's own remaining time is not used for the text: each tick reads the player's
     * duration minus its current position, so the text stays in step with the video after pauses.
     * For example, a 30000 ms video at position 12600 gives 17400 ms, which integer division shows
     * as 17 followed by countdownText.
     */
    private void startCountdown(long duration) {
        tvCountdown.setVisibility(View.VISIBLE);
        // The duration only limits how long ticks keep arriving; ticks come once per second.
        adTimer = new CountDownTimer(duration, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                saveTimerForDuration = mediaPlayer.getDuration()-mediaPlayer.getCurrentPosition();
                // A negative result, where the position is past the reported duration, leaves the
                // text as it was.
                if(saveTimerForDuration >= 0) {
                    tvCountdown.setText(saveTimerForDuration / 1000 + countdownText);
                    AdLogger.log("ee5efa3b-6dd9-11ec-8e02-021baddf8c08", "video restart saveTimerForDuration : " + mediaPlayer.getCurrentPosition());
                    AdLogger.log("ee5efa3b-6dd9-11ec-8e02-021baddf8c08", "video restart getDuration : " + mediaPlayer.getDuration());

                    // In the last second the text is hidden and the control group's background is
                    // cleared, leaving the close button on a transparent strip.
                    if (saveTimerForDuration < 1000) {
                        tvCountdown.setVisibility(View.GONE);
                        controlLayout.setBackground(new ColorDrawable(Color.TRANSPARENT));
                    }
                }
            }
            @Override
            public void onFinish() {}
        }.start();
    }

    /**
     * Runs when playback completes. It hides the on-screen controls and the sound button, then
     * opens a full-screen transparent dialog that repeats the image, title and link button. The
     * bitmap is read from the given ImageView's drawable, so that drawable must be a
     * BitmapDrawable, which is what setAdImage's setImageBitmap call produces.
     */
    public void showEndDialog(ImageView image) {
        controlLayout.setVisibility(View.GONE);
        btnSound.setVisibility(View.INVISIBLE);
        Dialog endDialog = new Dialog(this);
        endDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        endDialog.setContentView(LayoutIds.endDialog);
        endDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams lp = endDialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        endDialog.getWindow().setAttributes(lp);
        // These locals hide the activity's fields of the same names and refer to the dialog's own
        // views.
        ImageView ivAdImage = endDialog.findViewById(ViewIds.endImage);
        TextView tvAdTitle = endDialog.findViewById(ViewIds.endTitle);
        Button btnAdLink = endDialog.findViewById(ViewIds.endLinkButton);
        ImageButton btnCloseAd = endDialog.findViewById(ViewIds.endCloseButton);
        if(image != null) {
            ivAdImage.setImageBitmap(((BitmapDrawable) image.getDrawable()).getBitmap());
        }
        // Without an entry, the dialog keeps the texts from its layout.
        if(adEntry != null) {
            btnAdLink.setText(adEntry.getAbt());
            tvAdTitle.setText(adEntry.getAnm());
        }
        // The dialog cannot be cancelled, so the back key does not dismiss it; the only way out is
        // its close button.
        endDialog.setCancelable(false);
        endDialog.show();

        btnAdLink.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Delegates to the activity's link button, so the click URL, the browser intent
                // and callback.onClickAd all come from the single handler set in onCreate.
                RewardAtomActivity.this.btnAdLink.callOnClick();
            }
        });
        btnCloseAd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // isAlmostCompleted is already true when this dialog exists, so this goes straight
                // to the completion branch of onBackPressed.
                onBackPressed();
            }
        });
    }

    /**
     * Handles both the system back key and the close buttons. Before completion it shows a
     * confirmation dialog that cannot be cancelled and pauses playback. After completion or a
     * player error it reports completion and finishes.
     */
    @Override
    public void onBackPressed() {
        if (!isAlmostCompleted) {
            Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(LayoutIds.closeDialog);

            final Button btnClose = dialog.findViewById(ViewIds.dialogCloseButton);
            final Button btnCancel = dialog.findViewById(ViewIds.dialogCancelButton);
            dialog.setCancelable(false);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
            pauseVideo();

            // Confirming the skip still fires onRewardGranted before onCloseAd, then reports the
            // sk stage and finishes the activity before dismissing the dialog.
            btnClose.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    callback.onRewardGranted();
                    callback.onCloseAd();
                    RewardAtomAd.sendImpression("sk");
                    finish();
                    dialog.dismiss();
                }
            });
            // Cancel restarts the player, both timers, audio focus and the ringer-based volume
            // through resumeVideo.
            btnCancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    resumeVideo();

                    dialog.dismiss();
                }
            });
        }
        // This is a separate check rather than an else, but the first branch never sets the flag,
        // so exactly one branch runs per call.
        if (isAlmostCompleted) {
            // Order on completion: onCompleteAd, the cp impression, onCloseAd, then finish.
            callback.onCompleteAd();
            RewardAtomAd.sendImpression("cp");
            callback.onCloseAd();
            finish();
        }
    }

    /**
     * Setup runs in a fixed order: extras and player, layout and orientation, view lookups, texts,
     * constraints, image, the st impression, then the listeners. Any exception in this block, for
     * example a missing extra that leaves adEntry null, prints the stack trace and finishes the
     * activity without calling the listener.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature is requested before setContentView, because the platform refuses
        // feature requests after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        String videoUrl = "";
        try {
            Intent intent = getIntent();
            adEntry = (RewardAtomEntry) intent.getSerializableExtra("adcode");
            imageUrl = intent.getStringExtra("image");
            videoUrl = intent.getStringExtra("player");
            playerUrl = videoUrl;
            // The player is keyed in MediaCache by the video URL; onDestroy removes it through
            // playerUrl, which holds the same key.
            mediaPlayer = MediaCache.cachePlayer(videoUrl, mediaPlayer);

            appContext = this;

            // Any Adr value other than exactly "L" gives the portrait layout and a portrait sensor
            // orientation.
            if (adEntry.getAdr().equals("L")) {
                setContentView(LayoutIds.activityLandscape);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else {
                setContentView(LayoutIds.activityPortrait);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
            rootLayout = findViewById(ViewIds.rootLayout);
            bottomLayout = findViewById(ViewIds.bottomLayout);
            controlLayout = findViewById(ViewIds.controlLayout);
            videoView = findViewById(ViewIds.videoView);
            ivAdImage = findViewById(ViewIds.adImage);
            tvAdTitle = findViewById(ViewIds.adTitle);
            tvAdDesc = findViewById(ViewIds.adDesc);
            btnSound = findViewById(ViewIds.soundButton);
            tvCountdown = findViewById(ViewIds.countdownText);
            countdownText = (String) tvCountdown.getText();
            btnAdLink = findViewById(ViewIds.linkButton);
            btnCloseAd = findViewById(ViewIds.closeButton);
            tvPrivacy = findViewById(ViewIds.privacyLayout);

            btnAdLink.setText(adEntry.getAbt());
            tvAdTitle.setText(adEntry.getAnm());

            // In landscape, tapping the video replays the slide so the panel can be shown again
            // after it slides away. In portrait the description is filled in instead, since only
            // the portrait constraints place it.
            if (adEntry.getAdr().equals("L")) {
                applyLandscapeConstraints();
                videoView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        animateViewSlide(bottomLayout);
                    }
                });
            } else {
                applyPortraitConstraints();
                tvAdDesc.setText(adEntry.getAdc());
            }

            setAdImage(imageUrl, ivAdImage);
            RewardAtomAd.sendImpression("st");

            // Playback starts here rather than in onPrepared, because the player needs an output
            // surface first; setSurface runs before start, and both timers start just before the
            // video. getDuration gives milliseconds, matching the countdown timer.
            videoView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surfaceTexture, int width, int height) {
                    videoView.setVideoSize(mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight());
                    Surface mSurface = new Surface(surfaceTexture);
                    mediaPlayer.setSurface(mSurface);
                    startCountdown(mediaPlayer.getDuration());
                    // parseInt needs the ask value to be whole-number text.
                    startCloseTimer(Integer.parseInt(adEntry.getAsk()) * 1000);

                    if (adEntry.getAdr().equals("L")) {
                        animateViewSlide(bottomLayout);
                    }
                    // onPlayStart fires just before the player starts.
                    callback.onPlayStart();
                    mediaPlayer.start();
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        requestAudioFocus();
                    }
                    applyRingerVolume(RewardAtomActivity.this, mediaPlayer, btnSound);
                    videoStarted = false;
                }
                @Override
                public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surfaceTexture, int i, int i1) {
                }
                @Override
                public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surfaceTexture) {
                    // Returning false tells the TextureView that the app will release the
                    // SurfaceTexture itself.
                    return false;
                }
                @Override
                public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surfaceTexture) {
                }
            });

            // This listener only logs.
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    AdLogger.log("ee5efa3b-6dd9-11ec-8e02-021baddf8c08", "RewardAtomAcivity mediaPlayer setOnPreparedListener");
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // The flag is set before the end dialog opens, so the dialog's close button
                    // takes the completion path.
                    isAlmostCompleted = true;
                    showEndDialog(ivAdImage);
                    AdLogger.log("ee5efa3b-6dd9-11ec-8e02-021baddf8c08", "RewardAtomAcivity mediaPlayer setOnCompletionListener");
                }
            });
            // Returning true marks the error as handled, so MediaPlayer does not go on to call the
            // completion listener. Instead the close button unlocks at once and the flag is set,
            // so closing reports the ad as completed.
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    AdLogger.log("ee5efa3b-6dd9-11ec-8e02-021baddf8c08", "RewardAtomAcivity mediaPlayer setOnErrorListener");
                    btnCloseAd.setEnabled(true);
                    btnCloseAd.setImageResource(ResourceIds.bannerLayoutId);
                    isAlmostCompleted = true;
                    return true;
                }
            });

            btnCloseAd.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    AdLogger.log("ee5efa3b-6dd9-11ec-8e02-021baddf8c08", "Close Button Event");
                    onBackPressed();
                }
            });

            btnAdLink.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    AdLogger.log("ee5efa3b-6dd9-11ec-8e02-021baddf8c08", "link Button Event");
                    // The URL is built at click time and opened with ACTION_VIEW before onClickAd;
                    // playback is paused by onPause when the opened activity covers this one.
                    final Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(buildClickUrl(adEntry)));
                    startActivity(intent);
                    callback.onClickAd();
                }
            });

            // Flips the player volume between 0 and full and swaps the icon to match.
            btnSound.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (soundOn) {
                        AdLogger.log("ee5efa3b-6dd9-11ec-8e02-021baddf8c08", "sound Button click off");
                        btnSound.setImageResource(ResourceIds.bannerCloseId);
                        mediaPlayer.setVolume(0f, 0f);
                        soundOn = false;
                    } else {
                        AdLogger.log("ee5efa3b-6dd9-11ec-8e02-021baddf8c08", "sound Button click on");
                        btnSound.setImageResource(ResourceIds.bannerLabelId);
                        mediaPlayer.setVolume(1f, 1f);
                        soundOn = true;
                    }
                }
            });

            // Opens the fixed policy page with ACTION_VIEW, independent of the ad entry.
            tvPrivacy.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    final Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://policy.example/privacy_policy.html"));
                    startActivity(intent);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    /**
     * Teardown: gives up audio focus using the same listener, releases the player, and removes the
     * player and the bitmap from MediaCache under the URLs read in onCreate. audioManager stays
     * null if requestAudioFocus never ran, for example below Android 8.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(audioManager != null){
            audioManager.abandonAudioFocus(audioFocusListener);
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();

            MediaCache.removePlayer(playerUrl);
        }
        if(imageUrl != null) {
            MediaCache.removeBitmap(imageUrl);
        }
    }

    /**
     * isPause tells onResume that a resume is needed; the first onResume after creation finds it
     * false and leaves the start to the surface callback.
     */
    @Override
    protected void onPause() {
        super.onPause();
        pauseVideo();
        isPause = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Once the ad has completed or failed, returning to the screen leaves the player stopped.
        if (isPause && !isAlmostCompleted) {
            resumeVideo();
        }
    }

    /**
     * Only logs each focus change; playback and volume are not changed on loss or gain.
     */
    AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        public void onAudioFocusChange(int focusChange) {

            AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            AdLogger.log("ee5efa3b-6dd9-11ec-8e02-021baddf8c08", "focusChange = " + focusChange);
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    AdLogger.log("ee5efa3b-6dd9-11ec-8e02-021baddf8c08", "AUDIOFOCUS_GAIN = ");
                    break;
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                    AdLogger.log("ee5efa3b-6dd9-11ec-8e02-021baddf8c08", "AUDIOFOCUS_GAIN = ");
                    break;
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                    AdLogger.log("ee5efa3b-6dd9-11ec-8e02-021baddf8c08", "AUDIOFOCUS_GAIN = ");
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    AdLogger.log("ee5efa3b-6dd9-11ec-8e02-021baddf8c08", "abandonAudioFocus = ");
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    AdLogger.log("ee5efa3b-6dd9-11ec-8e02-021baddf8c08", "abandonAudioFocus = ");
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    AdLogger.log("ee5efa3b-6dd9-11ec-8e02-021baddf8c08", "abandonAudioFocus = ");
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Set only by requestAudioFocus and read by onDestroy.
     */
    private AudioManager audioManager;

    /**
     * Requests transient focus for media playback and accepts a delayed grant. The result is only
     * logged, so playback goes ahead whether or not focus is granted.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public void requestAudioFocus () {
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        final AudioAttributes attrs = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build();
        final AudioFocusRequest focusReqest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                .setAudioAttributes(attrs)
                .setAcceptsDelayedFocusGain(true)
                .setOnAudioFocusChangeListener(audioFocusListener)
                .build();
        final int requestResult = audioManager.requestAudioFocus(focusReqest);
        AdLogger.log("ee5efa3b-6dd9-11ec-8e02-021baddf8c08", "focusReqest = " + requestResult);
    }

    // Mutes playback when the device is silent or vibrating, or the media volume is zero.
    public void applyRingerVolume(final Context context, MediaPlayer mediaPlayer, ImageView btnSound) {
        AudioManager audio = (AudioManager) context.getSystemService(AUDIO_SERVICE);

        // Ringer modes other than vibrate, silent and normal leave the volume and the icon as they
        // were.
        switch (audio.getRingerMode()) {
            case AudioManager.RINGER_MODE_VIBRATE:
                AdLogger.log("ee5efa3b-6dd9-11ec-8e02-021baddf8c08", "audioStatus VIBRATE or SILENT");
                soundOn = true;
                btnSound.setImageResource(ResourceIds.bannerCloseId);
                mediaPlayer.setVolume(0f, 0f);
                break;
            case AudioManager.RINGER_MODE_SILENT:
                AdLogger.log("ee5efa3b-6dd9-11ec-8e02-021baddf8c08", "audioStatus VIBRATE or SILENT");
                soundOn = true;
                btnSound.setImageResource(ResourceIds.bannerCloseId);
                mediaPlayer.setVolume(0f, 0f);
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                // In normal mode the music stream volume decides: 0 mutes the player, and any
                // level of 1 or more sets the player to full scale 1.0, which MediaPlayer applies
                // relative to that stream volume.
                int currentVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
                AdLogger.log("ee5efa3b-6dd9-11ec-8e02-021baddf8c08", "media volume : " + currentVolume);
                if (currentVolume < 1) {
                    AdLogger.log("ee5efa3b-6dd9-11ec-8e02-021baddf8c08", "audioStatus RINGER_MODE_NORMAL < 1");
                    soundOn = true;
                    btnSound.setImageResource(ResourceIds.bannerCloseId);
                    mediaPlayer.setVolume(0f, 0f);
                } else {
                    AdLogger.log("ee5efa3b-6dd9-11ec-8e02-021baddf8c08", "audioStatus RINGER_MODE_NORMAL >= 1");
                    soundOn = false;
                    btnSound.setImageResource(ResourceIds.bannerLabelId);
                    mediaPlayer.setVolume(1f, 1f);
                }
                break;
            default:
                break;
        }
    }
}
