/*
 * Sends the user to a music player, or failing that offers a bottom sheet to open or download one.
 * The static showDialog checks three candidates in order: a fixed player package, the package
 * saved in PreferenceManager, and an app-wall gift matched by the keyword "equalizer". It opens
 * PlayerLauncher as soon as one of them is installed. Only when none is installed does it create
 * the dialog, passing the package to show in the "packageName" argument. onCreateView reads that
 * argument and resolves a launch intent for it, and onClick uses both fields, so clicks depend on
 * the view having been created first.
 */
package app.dialog.player;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.base.core.util.PreferenceManager;
import app.equalizer.core.manager.PlayerLauncher;

import com.zenlelor.library.activity.base.BaseActivity;
import com.zenlelor.library.activity.base.BaseDialogFragment;
import com.ijoysoft.appwall.AppWallManager;
import com.ijoysoft.appwall.GiftEntity;
import com.ijoysoft.appwall.data.filter.impl.KeywordGiftFilter;
import com.ijoysoft.appwall.util.PackageUtils;
import com.lb.library.DisplayUtils;
import com.lb.library.DrawableUtils;
import com.lb.library.IntentUtils;
import com.lb.library.LogUtil;
import com.lb.library.MarketUtils;
import com.lb.library.StringUtils;
import com.lb.library.ViewUtils;

import sound.amplifier.volume.booster.R;

/**
 * 打开本地播放器
 */
public class OpenPlayerDialog extends BaseDialogFragment implements View.OnClickListener {
    /**
     * Package that the download button targets; set from the arguments in onCreateView, falling
     * back to the fixed player package.
     */
    private String packageName;
    /**
     * Launch intent for packageName, or null when that package has no launchable activity; it
     * decides whether the download button opens the app or the market page.
     */
    private Intent launchIntent;

    public static void showDialog(BaseActivity activity) {
        String googlePlayer = "mediaplayer.mp3.audio.musicplayer";
        if (PackageUtils.isInstalled(activity, googlePlayer)) {
            PlayerLauncher.openPlayer(activity);
            return;
        }
        String localPlayer = PreferenceManager.getInstance().getPlayerPackage();
        if (localPlayer != null && PackageUtils.isInstalled(activity, localPlayer)) {
            PlayerLauncher.openPlayer(activity);
        }
        else {
            // Reached when the saved package is null or not installed; the first gift whose data
            // matches the keyword becomes the candidate player.
            GiftEntity giftEntity = AppWallManager.getInstance().getGiftDataManager().findGift(new KeywordGiftFilter("equalizer"));
            if (giftEntity != null) {
                // The gift's package replaces the saved one, so the next call finds it through the
                // preference check above; the preference is written only when the two differ.
                if (!StringUtils.equals(giftEntity.getPackageName(), localPlayer)) {
                    localPlayer = giftEntity.getPackageName();
                    PreferenceManager.getInstance().setPlayerPackage(localPlayer);
                }
                if (giftEntity.isInstalled()) {
                    PlayerLauncher.openPlayer(activity);
                    return;
                }
            }
            OpenPlayerDialog dialog = new OpenPlayerDialog();
            Bundle args = new Bundle();
            // With no gift and no saved package, localPlayer is still null here, and the dialog
            // falls back to the fixed package name.
            args.putString("packageName", localPlayer == null ? googlePlayer : localPlayer);
            dialog.setArguments(args);
            dialog.show(activity.getSupportFragmentManager(), null);
        }
    }

    @Override
    protected boolean isBottomAligned() {
        return true;
    }

    @Override
    protected int getWidth(Configuration conf) {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    protected Drawable getBackgroundDrawable() {
        // Corner radii come in x/y pairs, clockwise from the top-left, so this rounds the two top
        // corners by 10dp and leaves the bottom edge square to sit flush with the bottom of the
        // screen.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.WHITE);
        int radius = DisplayUtils.dp2px(activity, 10);
        drawable.setCornerRadii(new float[]{radius, radius, radius, radius, 0, 0, 0, 0});
        return drawable;
    }

    @Override
    public void onClick(View v) {
        // Every click dismisses first; the close button matches neither branch below, so
        // dismissing is all it does.
        dismiss();
        if (v.getId() == R.id.open_player_other) {
            PlayerLauncher.openPlayer(activity);
        }
        else if (v.getId() == R.id.open_player_download) {
            // If starting the installed app throws, the error is logged and control falls through
            // to the market link, just as it does when no launch intent exists.
            try {
                if (launchIntent != null) {
                    launchIntent.setAction(Intent.ACTION_VIEW);
                    IntentUtils.startActivity(activity, launchIntent);
                    return;
                }
            } catch (Exception exception) {
                LogUtil.e(OpenPlayerDialog.class.getSimpleName(), exception);
            }
            MarketUtils.openLink(activity, MarketUtils.getMarketLink(packageName));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        // Arguments are absent only when the fragment is created without showDialog; the fixed
        // package is then used.
        packageName = arguments != null ? arguments.getString("packageName") : "mediaplayer.mp3.audio.musicplayer";

        View view = inflater.inflate(R.layout.dialog_open_music_player, null);
        View open = view.findViewById(R.id.open_player_other);
        View download = view.findViewById(R.id.open_player_download);

        float buttonRadius = DisplayUtils.dp2px(activity, 50);
        ViewUtils.setBackground(open, DrawableUtils.createRoundSelector(0xffeeeeee, 0x1a000000, buttonRadius));
        ViewUtils.setBackground(download, DrawableUtils.createRoundSelector(0xff1570f8, 0x1affffff, buttonRadius));
        open.setOnClickListener(this);
        download.setOnClickListener(this);

        View downloadAd = view.findViewById(R.id.open_player_download_ad);
        ViewUtils.setBackground(downloadAd, DrawableUtils.createRoundRect(DisplayUtils.dp2px(activity, 2), 0xffff5a5a));

        View close = view.findViewById(R.id.open_player_close);
        ViewUtils.setBackground(close, DrawableUtils.createSelector(Color.TRANSPARENT, 0x1a000000));
        close.setOnClickListener(this);

        // Resolved after the views are wired: a non-null intent means the package can be launched,
        // so the button text changes to the open string and the red ad badge is hidden.
        launchIntent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
        if (launchIntent != null) {
            ((TextView) view.findViewById(R.id.open_player_download_text)).setText(R.string.open_player_open);
            downloadAd.setVisibility(View.GONE);
        }

        return view;
    }
}
