/*
 * Shows one wallpaper passed in the intent, loading a thumbnail first and then the full-size
 * image, and lets the user adjust it with four filter values before saving, cropping or setting
 * it. onCreate wires the views and calls loadWallpaper; the thumbnail listener starts the
 * full-size download, whose bitmap becomes originalBitmap. The seek bar, the reset button and the
 * bottom navigation share filterMode and filterValues, and applyFilter turns originalBitmap into
 * filteredBitmap. Every save path hands filteredBitmap and a mode code to a WallpaperSaveTask,
 * which is kept in saveTask so that back and onDestroy can cancel it.
 */
package com.evleno.wallp.pro;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class DowaloadActivityFavorite extends AppCompatActivity implements View.OnClickListener {
    /**
     * originalBitmap is the downloaded full-size image and the source of every filter pass.
     * filteredBitmap is what is shown and what the save tasks receive. Right after loading, both
     * point to the same bitmap, and both are null until the full-size image arrives.
     */
    Bitmap originalBitmap, filteredBitmap;
    SimpleDraweeView previewImage;
    HorizontalScrollView imageScroll;
    ImageView wallpaperImage;
    BottomNavigationView bottomNavigation;
    BottomSheetBehavior<View> bottomSheet;
    String wallpaperFileName, thumbnailName;
    TextView nameText, dialogText, errorText;
    View buttonLayout, connectionErrorLayout;
    Wallpaper wallpaper;
    Button retryButton;
    /**
     * fullScreen records whether an image tap has hidden the top bar and the bottom sheet.
     * isFavorite starts from the favorite store and flips on each heart tap, so the toggle never
     * reads the store again.
     */
    boolean fullScreen = false, isFavorite;
    ProgressBar progressBar;
    /**
     * Holds the most recently started save, crop or set task, which back and onDestroy cancel.
     * Each new tap replaces it without cancelling the task before it.
     */
    WallpaperSaveTask saveTask;
    int filterMode = 0; //0=sat, 1=brightness, 2=hue, 3=blur
    /**
     * Defaults are saturation 10, brightness 10, hue 10 and blur 0. Every save path compares the
     * values with these defaults to choose between plain and filtered output.
     */
    int[] filterValues = {10, 10, 10, 0};
    /**
     * The reference for Arrays.equals in onClick: a difference in any of the four positions makes
     * the task carry the filtered flag and the joined values.
     */
    private static final int[] DEFAULT_FILTER_VALUES = {10, 10, 10, 0};

    /** The four filter values joined with dashes, for the saved file's name: "12-10-10-5". */
    private String filterValuesText() {
        return filterValues[0] + "-" + filterValues[1] + "-" + filterValues[2] + "-" + filterValues[3];
    }

    /**
     * Draws src into a new ARGB_8888 bitmap of the same size through a color filter built from
     * saturation, brightness and hue, with seek in place of the chosen filter's value. It also
     * stores seek in filterValues, so each call builds on the earlier ones. For example, with
     * {10,10,10,0}, seek 14 and filter 1, the color filter is built from (10,14,10) and the values
     * become {10,14,10,0}. src itself is not changed.
     */
    private Bitmap applyFilter(Bitmap src, int seek, int filter) {
        Bitmap bitmap = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();


        switch (filter) {
            case 0: //Saturation
                paint.setColorFilter(ColorMatrixUtil.createColorFilter(seek, filterValues[1], filterValues[2]));
                filterValues[0] = seek;
                break;
            case 1: //brightness
                paint.setColorFilter(ColorMatrixUtil.createColorFilter(filterValues[0], seek, filterValues[2]));
                filterValues[1] = seek;
                break;

            case 2: //hue
                paint.setColorFilter(ColorMatrixUtil.createColorFilter(filterValues[0], filterValues[1], seek));
                filterValues[2] = seek;
                break;

            case 3: //blur
                // This mode keeps the three color values as stored and only records the new fourth
                // value, which the step after drawing uses.
                paint.setColorFilter(ColorMatrixUtil.createColorFilter(filterValues[0], filterValues[1], filterValues[2]));
                filterValues[3] = seek;
                break;
        }
        // Drawing at the origin onto a canvas of equal size passes every pixel through the paint.
        // A filter code outside 0 to 3 arrives here with no color filter and with no value stored.
        canvas.drawBitmap(src, 0, 0, paint);

        // When the fourth value is not zero, the drawn bitmap goes through c.e.a.a_2, set up with
        // 800f and that value, and its result is returned instead. A value of 0 returns the
        // color-filtered canvas bitmap unchanged.
        if (filterValues[3] != 0) {
            c.e.a.a_2 blurBuilder = c.e.a.a_2.g(this);
            blurBuilder.f(800f);
            blurBuilder.c(filterValues[3]);
            bitmap = blurBuilder.d(bitmap);
        }
        return bitmap;
    }

    /**
     * Reads the stored favorites again on every call and compares each one with equals, so the
     * result depends on how Wallpaper defines equality. A null list counts as no favorites.
     */
    public boolean isFavorite(Wallpaper wallpaper) {
        List<Wallpaper> favoriteList = new FavoriteStore().getFavorites(this);
        if (favoriteList != null) {
            for (Wallpaper w : favoriteList) {
                if (w.equals(wallpaper))
                    return true;
            }
        }
        return false;
    }

    /**
     * Converts density-independent pixels to screen pixels, dropping any fraction. At a density of
     * 2.75, 112 dp gives 308 px.
     */
    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
    }

    /**
     * Runs a two-stage load. Fresco fetches the thumbnail into previewImage, and only once that
     * final image is set does Picasso fetch the full-size file into target. A failure at either
     * stage shows the error layout, with a message chosen by the connectivity check. Retry calls
     * this method again, which starts over from the thumbnail.
     */
    public void loadWallpaper() {
        String resolution = wallpaper.getResolution();
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

        // Shorter resolution strings skip this sizing, and previewImage keeps its layout size.
        if (resolution.length() > 6) {

            // Divides the width by the height, the numbers on either side of the separator. For
            // example, "1080x2340" gives 1080 / 2340 = 0.46. That is below 0.57, so the preview
            // takes the full screen width instead of that aspect ratio.
            String[] sides = resolution.split("\\D+");
            float ratio = Integer.parseInt(sides[0]) / (float) Integer.parseInt(sides[1]);
            if (ratio > 0.57)
                previewImage.setAspectRatio(ratio);
            else
                previewImage.getLayoutParams().width = displayMetrics.widthPixels;
        }


        // Receives the full-size download. It is created here, and only the thumbnail listener's
        // final-image callback uses it.
        Target target = new Target() {
            @Override
            public void onBitmapFailed(@Nullable Drawable errorDrawable) {
                progressBar.setVisibility(View.GONE);
                // With no connection the user sees the not-connected message; with a connection,
                // the general unable message.
                if (!(new InternetCheck(DowaloadActivityFavorite.this).connectedCheck()))
                    errorText.setText(R.string.not_connected);
                else
                    errorText.setText(R.string.unable);
                connectionErrorLayout.startAnimation(AnimationUtils.loadAnimation(DowaloadActivityFavorite.this, R.anim.slide_down));
                connectionErrorLayout.setVisibility(View.VISIBLE);
                dialogText.setVisibility(View.INVISIBLE);

            }

            @Override
            public void onPrepareLoad(@Nullable Drawable placeHolderDrawable) {

            }

            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                // Both references start as the same bitmap, so a save made before any filter
                // change passes the unfiltered download.
                originalBitmap = bitmap;
                filteredBitmap = bitmap;
                wallpaperImage.setImageBitmap(bitmap);
                progressBar.setVisibility(View.GONE);
                dialogText.setVisibility(View.GONE);
                // INVISIBLE, unlike GONE, keeps the preview's layout space while wallpaperImage
                // shows the full-size bitmap.
                previewImage.setVisibility(View.INVISIBLE);
                buttonLayout.startAnimation(AnimationUtils.loadAnimation(DowaloadActivityFavorite.this, R.anim.fadein));
                buttonLayout.setVisibility(View.VISIBLE);

                // An error layout left by an earlier failed attempt slides away. It is set to GONE
                // only when the animation ends, so it stays visible during the slide.
                if (connectionErrorLayout.getVisibility() == View.VISIBLE) {
                    Animation animation = AnimationUtils.loadAnimation(DowaloadActivityFavorite.this, R.anim.slide_up);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            connectionErrorLayout.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    connectionErrorLayout.startAnimation(animation);
                }
            }

        };

        // Handles the thumbnail stage. The full-size request starts only from onFinalImageSet, so
        // a failed thumbnail never leads to a full-size download.
        BaseControllerListener thumbnailListener = new BaseControllerListener<ImageInfo>() {

            @Override
            public void onIntermediateImageSet(String id, @Nullable ImageInfo imageInfo) {
            }

            @Override
            public void onFailure(String id, Throwable throwable) {
                progressBar.setVisibility(View.GONE);
                if (!(new InternetCheck(DowaloadActivityFavorite.this).connectedCheck()))
                    errorText.setText(R.string.not_connected);
                else
                    errorText.setText(R.string.unable);
                connectionErrorLayout.startAnimation(AnimationUtils.loadAnimation(DowaloadActivityFavorite.this, R.anim.slide_down));
                connectionErrorLayout.setVisibility(View.VISIBLE);
                dialogText.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, Animatable animatable) {
                // Posting waits until layout has given previewImage its width, then centers it. A
                // 2000 px preview on a 1080 px screen scrolls to 1000 - 540 = 460.
                imageScroll.post(() -> imageScroll.scrollTo((previewImage.getWidth() / 2) - (displayMetrics.widthPixels / 2), 0));
                // The wallpaper's file name is appended to the full-image path, and the result
                // arrives in target above.
                Picasso.with(DowaloadActivityFavorite.this).load("https://media.example/walp/ful/" + wallpaperFileName).into(target);
            }

        };


        PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();

        builder.setControllerListener(thumbnailListener);

        DraweeController dc = builder.setUri(Uri.parse("https://media.example/walp/thmb/" + thumbnailName)).build();

        previewImage.setController(dc);
    }

    @Override
    public void onBackPressed() {
        // An expanded sheet is collapsed first, so leaving from that state takes two back presses.
        if (bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else {
            // Both bitmap references are dropped and any running save is cancelled before the
            // activity finishes.
            filteredBitmap = null;
            originalBitmap = null;
            if (saveTask != null) {
                saveTask.cancel(true);
            }

            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {

        //If tapped the 'set as wallpaper' button
        if (v.getId() == R.id.set) {

            //if its api 24 or above, show the types dialog
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // On API 24 and up, a chooser dialog offers home screen (mode 1), lock screen
                // (mode 2) or both (mode 3), and the task starts only after a choice. Any
                // exception while the dialog is built is caught and ignored, in which case the tap
                // does nothing.
                try {
                    LayoutInflater layoutInflater = getLayoutInflater();
                    View dialogView = layoutInflater.inflate(R.layout.dialog_layout, null);
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.DialogDownloadTheme);
                    alertDialogBuilder.setView(dialogView);

                    final AlertDialog dialog = alertDialogBuilder.create();
                    final TextView homescreen, lockscreen, both;
                    homescreen = dialogView.findViewById(R.id.homescreen);
                    lockscreen = dialogView.findViewById(R.id.lockscreen);
                    both = dialogView.findViewById(R.id.both);

                    //show dialog
                    dialog.setView(dialogView);
                    dialog.create();
                    dialog.show();

                    // One shared listener picks the mode by view id and treats any id other than
                    // home screen or lock screen as both. It then starts the task and closes the
                    // dialog.
                    View.OnClickListener listener = v1 -> {
                        if (v1.getId() == R.id.homescreen) {
                            // Values other than the defaults send the filtered bitmap flag as true,
                            // plus the four values joined with dashes. For example, 12,10,10,5
                            // gives "12-10-10-5".
                            if (!Arrays.equals(filterValues, DEFAULT_FILTER_VALUES))
                                saveTask = new WallpaperSaveTask(DowaloadActivityFavorite.this, filteredBitmap, wallpaper.getName(), wallpaper.getId(), "https://media.example/walp/ful/" + wallpaperFileName, 1, progressBar, dialogText, buttonLayout, true, filterValuesText());
                            else
                                saveTask = new WallpaperSaveTask(DowaloadActivityFavorite.this, filteredBitmap, wallpaper.getName(), wallpaper.getId(), "https://media.example/walp/ful/" + wallpaperFileName, 1, progressBar, dialogText, buttonLayout, false, "");
                        } else if (v1.getId() == R.id.lockscreen) {
                            if (!Arrays.equals(filterValues, DEFAULT_FILTER_VALUES))
                                saveTask = new WallpaperSaveTask(DowaloadActivityFavorite.this, filteredBitmap, wallpaper.getName(), wallpaper.getId(), "https://media.example/walp/ful/" + wallpaperFileName, 2, progressBar, dialogText, buttonLayout, true, filterValuesText());
                            else
                                saveTask = new WallpaperSaveTask(DowaloadActivityFavorite.this, filteredBitmap, wallpaper.getName(), wallpaper.getId(), "https://media.example/walp/ful/" + wallpaperFileName, 2, progressBar, dialogText, buttonLayout, false, "");
                        } else {
                            if (!Arrays.equals(filterValues, DEFAULT_FILTER_VALUES))
                                saveTask = new WallpaperSaveTask(DowaloadActivityFavorite.this, filteredBitmap, wallpaper.getName(), wallpaper.getId(), "https://media.example/walp/ful/" + wallpaperFileName, 3, progressBar, dialogText, buttonLayout, true, filterValuesText());
                            else
                                saveTask = new WallpaperSaveTask(DowaloadActivityFavorite.this, filteredBitmap, wallpaper.getName(), wallpaper.getId(), "https://media.example/walp/ful/" + wallpaperFileName, 3, progressBar, dialogText, buttonLayout, false, "");
                        }

                        saveTask.execute();
                        dialog.dismiss();
                    };
                    homescreen.setOnClickListener(listener);
                    lockscreen.setOnClickListener(listener);
                    both.setOnClickListener(listener);
                } catch (Exception e) {
                }
            } else {
                // Below API 24 there is no chooser, so the tap goes straight to mode 3.
                if (!Arrays.equals(filterValues, DEFAULT_FILTER_VALUES))
                    saveTask = new WallpaperSaveTask(this, filteredBitmap, wallpaper.getName(), wallpaper.getId(), "https://media.example/walp/ful/" + wallpaperFileName, 3, progressBar, dialogText, buttonLayout, true, filterValuesText());
                else
                    saveTask = new WallpaperSaveTask(this, filteredBitmap, wallpaper.getName(), wallpaper.getId(), "https://media.example/walp/ful/" + wallpaperFileName, 3, progressBar, dialogText, buttonLayout, false, "");
                saveTask.execute();
            }
        }

        //when tapped on save button
        else if (v.getId() == R.id.save) {
            // The result of checkPermission decides the path: 0 ends the tap without a task, and
            // any other value starts a save with mode 0. A later grant in
            // onRequestPermissionsResult does not resume the save, so the user has to tap again.
            StoragePermissionChecker storagePermissionChecker = new StoragePermissionChecker(this);
            int permissionCheck = storagePermissionChecker.checkPermission();
            if (permissionCheck == 0) {
                return;
            } else {
                if (!Arrays.equals(filterValues, DEFAULT_FILTER_VALUES))
                    saveTask = new WallpaperSaveTask(this, filteredBitmap, wallpaper.getName(), wallpaper.getId(), "https://media.example/walp/ful/" + wallpaperFileName, 0, progressBar, dialogText, buttonLayout, true, filterValuesText());
                else
                    saveTask = new WallpaperSaveTask(this, filteredBitmap, wallpaper.getName(), wallpaper.getId(), "https://media.example/walp/ful/" + wallpaperFileName, 0, progressBar, dialogText, buttonLayout, false, "");
                saveTask.execute();
            }

        }

        //when tapped on crop button
        else if (v.getId() == R.id.crop) {
            // Uses the same permission gate as save; a non-zero result starts the task with mode
            // 4.
            StoragePermissionChecker storagePermissionChecker = new StoragePermissionChecker(this);
            int permissionCheck = storagePermissionChecker.checkPermission();
            if (permissionCheck == 0) {
                return;
            } else {
                if (!Arrays.equals(filterValues, DEFAULT_FILTER_VALUES))
                    saveTask = new WallpaperSaveTask(this, filteredBitmap, wallpaper.getName(), wallpaper.getId(), "https://media.example/walp/ful/" + wallpaperFileName, 4, progressBar, dialogText, buttonLayout, true, filterValuesText());
                else
                    saveTask = new WallpaperSaveTask(this, filteredBitmap, wallpaper.getName(), wallpaper.getId(), "https://media.example/walp/ful/" + wallpaperFileName, 4, progressBar, dialogText, buttonLayout, false, "");
                saveTask.execute();
            }
        }

        //when tapped on back button
        else if (v.getId() == R.id.backButton) {
            // The back button takes the system back path, which collapses an expanded sheet first.
            onBackPressed();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is read from the wallpPref preferences and set before super.onCreate and
        // setContentView, so the layout inflates with it. A value of 1 gives the AMOLED style, 2
        // the light style, and 0 or any other value the dark style.
        SharedPreferences pref = getSharedPreferences("wallpPref", MODE_PRIVATE);
        int selectedTheme = pref.getInt("theme", 0);
        if (selectedTheme == 1)
            super.setTheme(R.style.AmoledDownloadTheme);
        else if (selectedTheme == 2)
            super.setTheme(R.style.LightDownloadTheme);
        else
            super.setTheme(R.style.DarkDownloadTheme);
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Draws edge to edge: API 30 and up use setDecorFitsSystemWindows, older versions the
        // no-limits flag, and both system bars are made transparent. The insets listeners further
        // down then size the bottom sheet.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
            getWindow().setDecorFitsSystemWindows(false);
        else //noinspection deprecation
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        getWindow().setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.trans));
        getWindow().setNavigationBarColor(ContextCompat.getColor(getApplicationContext(), R.color.trans));
        setContentView(R.layout.activity_dowaload);

        // The wallpaper arrives as the serializable extra "object". If it is missing,
        // requireNonNull throws and the activity fails to start. The file and thumbnail names are
        // copied out for building the image URLs.
        wallpaper = (Wallpaper) Objects.requireNonNull(getIntent().getSerializableExtra("object"));
        wallpaperFileName = wallpaper.getFileName();
        thumbnailName = wallpaper.getThumbnail();


        imageScroll = findViewById(R.id.imageScroll);
        previewImage = findViewById(R.id.imageView2);
        wallpaperImage = findViewById(R.id.imageView3);
        connectionErrorLayout = findViewById(R.id.connectionerrorD);
        errorText = findViewById(R.id.dowIntErrorText);
        progressBar = findViewById(R.id.progressBarD);


        //getting info data text views
        TextView idText = findViewById(R.id.wallpaper_id_text);
        TextView down = findViewById(R.id.wallpaper_downloads_text);
        TextView res = findViewById(R.id.wallpaper_resolution_text);
        TextView si = findViewById(R.id.wallpaper_size_text);

        //setting data
        idText.setText(getString(R.string.id_string, wallpaper.getId()));
        down.setText(wallpaper.getDownloads());
        res.setText(wallpaper.getResolution());
        si.setText(wallpaper.getSize());

        //adding to favorites
        final ImageView fav = findViewById(R.id.favImage);
        // The starting state is read from the store once. After that, each tap flips the
        // isFavorite field, so the icon, the store and the field change together without another
        // read.
        final boolean favorite = isFavorite(wallpaper);
        isFavorite = favorite;
        FavoriteStore favoriteStore = new FavoriteStore();
        // One Toast is created up front, and its text is set before each show.
        final Toast toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);

        if (favorite)
            fav.setImageDrawable(ContextCompat.getDrawable(DowaloadActivityFavorite.this, R.drawable.ic_favorite_red_24dp));

        fav.setOnClickListener(v -> {
            if (isFavorite) {
                fav.setImageDrawable(ContextCompat.getDrawable(DowaloadActivityFavorite.this, R.drawable.ic_outline_favorite_border_24px));
                favoriteStore.removeFavorite(DowaloadActivityFavorite.this, wallpaper);
                toast.setText(R.string.fav_removed);
                toast.show();
                isFavorite = false;
            } else {
                fav.setImageDrawable(ContextCompat.getDrawable(DowaloadActivityFavorite.this, R.drawable.ic_favorite_red_24dp));
                favoriteStore.addFavorite(DowaloadActivityFavorite.this, wallpaper);
                toast.setText(R.string.fav_Added);
                toast.show();
                isFavorite = true;
            }
        });

        buttonLayout = findViewById(R.id.button_layout);
        dialogText = findViewById(R.id.dialog_text);


        retryButton = findViewById(R.id.retryButtonD);
        // Retry slides the error layout away, brings back the loading state and calls
        // loadWallpaper again, which starts over from the thumbnail.
        retryButton.setOnClickListener(v -> {
            Animation animation = AnimationUtils.loadAnimation(DowaloadActivityFavorite.this, R.anim.slide_up);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    connectionErrorLayout.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            connectionErrorLayout.startAnimation(animation);
            progressBar.setVisibility(View.VISIBLE);
            dialogText.setText(R.string.loading_infullres);
            dialogText.setVisibility(View.VISIBLE);
            loadWallpaper();
        });
        nameText = findViewById(R.id.wallpaperName);
        nameText.setText(wallpaper.getName());

        // This runs before the bottom sheet and filter controls are wired. The downloads are
        // asynchronous, so their callbacks run after onCreate has finished.
        loadWallpaper();

        //bottomSheet Code
        final ImageView pill = findViewById(R.id.pill);
        final View bottomSheetView = findViewById(R.id.bottom_sheet);
        bottomSheet = BottomSheetBehavior.from(bottomSheetView);
        final View containView = findViewById(R.id.contain);
        final View animLayout = findViewById(R.id.animLayout);
        // slideOffset goes from 0 when collapsed to 1 when expanded, so containView and animLayout
        // fade in as the sheet opens.
        bottomSheet.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                containView.animate().alpha(slideOffset);
                animLayout.animate().alpha(slideOffset);
            }

            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {

            }
        });

        // The pill toggles between expanded and collapsed; any state other than expanded is
        // expanded.
        pill.setOnClickListener(v -> {

            if (bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED)
                bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
            else
                bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
        });


        bottomNavigation = findViewById(R.id.bottom_navigation_download);

        //if its android 6 or above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The filter controls exist only on API 23 and up. One seek bar serves all four modes,
            // and each menu item loads that mode's stored value into it.
            final SeekBar saturationBar = findViewById(R.id.saturation_seekbar);
            final TextView filterText = findViewById(R.id.filter_text);


            bottomNavigation.setOnNavigationItemSelectedListener(item -> {
                switch (item.getItemId()) {

                    case R.id.filter_saturation:
                        filterText.setText(R.string.saturation);
                        filterMode = 0;
                        saturationBar.setProgress(filterValues[0]);
                        saturationBar.setMax(20);
                        break;

                    case R.id.filter_brightness:
                        filterText.setText(R.string.brightness);
                        filterMode = 1;
                        saturationBar.setProgress(filterValues[1]);
                        saturationBar.setMax(20);
                        break;

                    case R.id.filter_hue:
                        filterText.setText(R.string.hue);
                        filterMode = 2;
                        saturationBar.setProgress(filterValues[2]);
                        saturationBar.setMax(20);
                        break;

                    case R.id.filter_blur:
                        filterText.setText(R.string.blur);
                        filterMode = 3;
                        // Max is set before progress here because this mode goes up to 25. If
                        // progress were set first, a stored value above the earlier max of 20
                        // would be clamped. The three color modes run from 0 to 20, with 10 as the
                        // default.
                        saturationBar.setMax(25);
                        saturationBar.setProgress(filterValues[3]);
                        break;
                }
                return true;
            });

            saturationBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                    // Applied only when the thumb is released, so a drag renders once rather than
                    // on every tick. Until originalBitmap has loaded, the bar goes back to the stored value.
                    if (originalBitmap == null) {
                        seekBar.setProgress(filterValues[filterMode]);
                        return;
                    }
                    // Uses the current filterMode, so the new value goes into that mode's slot and
                    // combines with the values stored for the other modes.
                    filteredBitmap = applyFilter(originalBitmap, seekBar.getProgress(), filterMode);
                    wallpaperImage.setImageBitmap(filteredBitmap);
                }
            });
            final ImageView reset = findViewById(R.id.reset_button);
            // Reset restores only the current mode's value, 10 for the color modes and 0 for the
            // fourth, and returns early if the value is already there. It then applies the filter
            // again, so the other modes' values stay in effect.
            reset.setOnClickListener(v -> {
                switch (filterMode) {
                    case 0:
                        if (filterValues[0] == 10) return;
                        filterValues[0] = 10;
                        saturationBar.setProgress(filterValues[0]);
                        filteredBitmap = applyFilter(originalBitmap, filterValues[0], filterMode);
                        wallpaperImage.setImageBitmap(filteredBitmap);
                        break;
                    case 1:
                        if (filterValues[1] == 10) return;
                        filterValues[1] = 10;
                        saturationBar.setProgress(filterValues[1]);
                        filteredBitmap = applyFilter(originalBitmap, filterValues[1], filterMode);
                        wallpaperImage.setImageBitmap(filteredBitmap);
                        break;
                    case 2:
                        if (filterValues[2] == 10) return;
                        filterValues[2] = 10;
                        saturationBar.setProgress(filterValues[2]);
                        filteredBitmap = applyFilter(originalBitmap, filterValues[2], filterMode);
                        wallpaperImage.setImageBitmap(filteredBitmap);
                        break;
                    case 3:
                        if (filterValues[3] == 0) return;
                        filterValues[3] = 0;
                        saturationBar.setProgress(filterValues[3]);
                        filteredBitmap = applyFilter(originalBitmap, filterValues[3], filterMode);
                        wallpaperImage.setImageBitmap(filteredBitmap);
                        break;
                }

            });

        }

        //if its android below M
        else {
            // Below API 23 the filter bar is hidden and the collapsed sheet shrinks to 112 dp.
            RelativeLayout seekbarLayout = findViewById(R.id.seekbar_saturation_layout);
            seekbarLayout.setVisibility(View.GONE);
            bottomSheet.setPeekHeight(dpToPx(112));
        }

        final RelativeLayout topLayout = findViewById(R.id.top_layout);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // On API 30 and up, the bottom navigation's inset padding is cleared. The sheet's peek
            // height becomes the navigation bar inset plus 176 dp: with a 126 px bar at density
            // 2.75, that is 126 + 484 = 610 px.
            bottomNavigation.setOnApplyWindowInsetsListener((v, insets) -> {
                bottomNavigation.setPadding(0, 0, 0, 0);
                return insets;
            });
            bottomSheetView.setOnApplyWindowInsetsListener((v, insets) -> {
                bottomSheet.setPeekHeight(insets.getInsets(WindowInsets.Type.navigationBars()).bottom + dpToPx(176));
                return insets;
            });
        }

        // An image tap moves through three states. An expanded sheet collapses. Otherwise, a
        // normal view goes full screen, with the top bar sliding away and the sheet hidden. A
        // full-screen view returns with the sheet collapsed and the top bar sliding back in.
        wallpaperImage.setOnClickListener(v -> {
            if (bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED)
                bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
            else if (!fullScreen) {
                // The sheet has to be hideable before it can be set to hidden. It is made
                // non-hideable again on return, so outside full screen it can't be dragged to
                // hidden.
                bottomSheet.setHideable(true);

                Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_up_downlaod);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // GONE is set only at the end of the animation, so the bar stays visible
                        // while it slides.
                        topLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                topLayout.startAnimation(animation);

                bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
                fullScreen = true;
            } else {
                bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
                topLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_down_downoad));
                topLayout.setVisibility(View.VISIBLE);
                fullScreen = false;
                bottomSheet.setHideable(false);

            }

        });

        ImageButton backButton = findViewById(R.id.backButton);
        backButton.setOnClickListener(this);

        Button set = findViewById(R.id.set);
        Button crop = findViewById(R.id.crop);
        Button save = findViewById(R.id.save);
        set.setOnClickListener(this);
        crop.setOnClickListener(this);
        save.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A task still running is cancelled when the activity is destroyed, as it is on back.
        if (saveTask != null) saveTask.cancel(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only request code 1 is handled, which matches the request made by the allow button
        // below. A grant needs no action here; only a denial shows a dialog.
        if (requestCode != 1) return;


        try {
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) { //permission denied
                AlertDialog.Builder alertDialogBuilder;
                // Below API 23, or when the system would still show a rationale, the dialog offers
                // to ask again. Otherwise the permission counts as permanently denied, and the
                // dialog sends the user to this app's settings screen.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || shouldShowRequestPermissionRationale(permissions[0])) {
                    alertDialogBuilder = new AlertDialog.Builder(DowaloadActivityFavorite.this);
                    alertDialogBuilder.setTitle(getResources().getString(R.string.permissionDenied));
                    alertDialogBuilder.setMessage(getResources().getString(R.string.permissionDeniedMessage));

                    alertDialogBuilder.setNegativeButton(getResources().getString(R.string.no), (dialog, which) -> {
                        dialog.dismiss();

                    });
                    alertDialogBuilder.setPositiveButton(getResources().getString(R.string.allow), (dialog, which) -> {
                        ActivityCompat.requestPermissions(DowaloadActivityFavorite.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                        dialog.dismiss();
                    });

                } else { //permanently deny
                    alertDialogBuilder = new AlertDialog.Builder(DowaloadActivityFavorite.this);
                    alertDialogBuilder.setTitle(getResources().getString(R.string.permissionDisabled));
                    alertDialogBuilder.setMessage(getResources().getString(R.string.permissionDisabledMessage));

                    alertDialogBuilder.setNegativeButton(getResources().getString(R.string.cancel), (dialog, which) -> {
                        dialog.dismiss();
                    });

                    alertDialogBuilder.setPositiveButton(getResources().getString(R.string.settings), (dialog, which) -> {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The package URI opens this app's details page, and the flags keep the
                        // settings screen out of history and recents.
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        DowaloadActivityFavorite.this.startActivity(intent);
                    });
                }
                // Neither dialog can be cancelled with back or an outside tap, so the user must
                // pick a button. Any exception while the dialog is built or shown is caught and
                // ignored.
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.show();
            }
        } catch (Exception e) {

        }
    }

}
