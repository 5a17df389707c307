/*
 * Saves a wallpaper into the Pictures/Wallp folder, or applies it, on a background thread while
 * the screen shows a progress state. doInBackground first makes sure the JPEG exists: it writes
 * the filtered bitmap or downloads the URL, but only when the target path resolves inside the
 * download folder. It then acts on type: 1 sets the home screen, 2 the lock screen, 3 both through
 * the calls without a flag, and 4 the system crop screen; any other value just downloads.
 * onPostExecute restores the buttons, reports the download count to the server for fresh
 * downloads, and shows a toast. Flags set on the worker thread are read afterwards on the main
 * thread.
 */
package com.evleno.wallp.pro;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import androidx.annotation.RequiresApi;
import androidx.core.content.FileProvider;
import androidx.appcompat.app.AlertDialog;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Each instance runs once, as with any AsyncTask, and its view references are dropped when it
 * finishes.
 */
class WallpaperSaveTask extends AsyncTask<String, Integer, String> {
    private TextView dialogText;
    private View layout;
    private String wallpaperURL;
    private String wallpaperPath;
    private String downloadFolder;
    /**
     * Set in doInBackground. When false, nothing is written to disk and the in-memory bitmap is
     * used instead.
     */
    private boolean inDownloadFolder;
    private String wallpaperId;
    private Context ctx;
    private Bitmap wallpaper;
    private int type=0;
    private ProgressBar loading;
    /**
     * True only when the file was already in the folder before this run. It suppresses both the
     * download count and the gallery scan.
     */
    private boolean fileExist;
    private boolean filtered;
    private boolean downloadFailed, setFailed;
    // The screen's constructor: the file is kept in the app's download folder, named from the
    // wallpaper's name and id, plus the filter values when the image is filtered.
    WallpaperSaveTask(Context context, Bitmap bitmap, String name, String id, String url, int type, ProgressBar load, TextView dialogText, View buttonLayout, boolean filtered, String filterValues) {
        // The prefix becomes Pictures/Wallp/<name>_, so the file is
        // Pictures/Wallp/<name>_<id>.jpg.
        this(context, bitmap, downloadFolder() + name + "_", id, url, type, load, dialogText, buttonLayout);
        this.filtered = filtered;
        // A filtered copy gets its own file name. For example, it becomes
        // <name>_<id>_<filterValues>.jpg, so it never reuses the unfiltered download.
        if (filtered)
            wallpaperPath += "_" + filterValues;
    }
    private static String downloadFolder() {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Wallp");
        // The result of mkdirs is not checked. An existing folder and a failed creation both just
        // return the path.
        folder.mkdirs();
        return folder + File.separator;
    }
    /**
     * pathPrefix is both the start of the file path and the base for the folder check. Only its
     * directory part counts as the download folder.
     */
    WallpaperSaveTask(Context context, Bitmap bitmap, String pathPrefix, String id, String url, int type, ProgressBar load, TextView dialogText, View buttonLayout) {
        ctx=context;
        wallpaperURL=url;
        wallpaperPath=pathPrefix+id;
        downloadFolder=pathPrefix;
        this.type=type;
        loading=load;
        this.dialogText=dialogText;
        wallpaperId=id;
        layout=buttonLayout;
        wallpaper=bitmap;
    }
    /**
     * The bitmap stays null here, so only the paths that read the downloaded file have an image to
     * use.
     */
    WallpaperSaveTask(Context context, String pathPrefix, String id, String url, int type, ProgressBar load, TextView dialogText, View buttonLayout) {
        ctx=context;
        wallpaperURL=url;
        wallpaperPath=pathPrefix+id;
        downloadFolder=pathPrefix;
        this.type=type;
        loading=load;
        this.dialogText=dialogText;
        wallpaperId=id;
        layout=buttonLayout;
    }
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Types 1 to 3 apply a wallpaper and get the "updating" text. All other types are treated
        // as a download.
        if(type==1||type==2||type==3){
            dialogText.setText(R.string.updating);
        }
        else{
            dialogText.setText(R.string.downloading);
        }
        // The action buttons are hidden so that no second task starts while this one runs.
        // onPostExecute shows them again.
        layout.setVisibility(View.INVISIBLE);
        dialogText.setVisibility(View.VISIBLE);
        loading.setVisibility(View.VISIBLE);
    }

    /**
     * setStream and setBitmap with a crop rectangle, backup flag and which flag need API 24.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    protected String doInBackground(String... strings) {
        File file = new File(wallpaperPath+".jpg");
        // Comparing canonical paths means a name whose ".." parts lead out of the folder disables
        // every file write and read below.
        inDownloadFolder=isInsideDownloadFolder(file);
        fileExist=inDownloadFolder&&file.exists();
        // A filtered image is written from the in-memory bitmap because the server only has the
        // unfiltered file.
        if(!fileExist&&inDownloadFolder&&filtered) {
            copyBitmapToFile(wallpaper, file);
        }
        else if(!fileExist&&inDownloadFolder) {
            try {
                URL url = new URL(wallpaperURL);
                URLConnection connection = url.openConnection();
                connection.connect();

                int fileLength = connection.getContentLength();

                try (InputStream input = new BufferedInputStream(connection.getInputStream());
                     OutputStream output = new FileOutputStream(wallpaperPath + ".jpg")) {
                    byte data[] = new byte[1024];
                    long total = 0;
                    int count;
                    while ((count = input.read(data)) != -1) {
                        total += count;
                        // Progress is a percentage of the Content-Length. For example, 512000 of
                        // 1024000 bytes gives 50.
                        publishProgress((int) ((total * 100) / fileLength));
                        output.write(data, 0, count);
                    }

                    output.flush();
                }
            } catch (Exception e) {
                // A partial file would pass as already downloaded next time.
                file.delete();
                downloadFailed = true;
            }
        }
        if(type==1){
            WallpaperManager wallpaperManager;
            wallpaperManager = WallpaperManager.getInstance(ctx);
            try {
                // The saved file is used when present. Otherwise the in-memory bitmap is used, for
                // example when the path was outside the folder.
                if (inDownloadFolder && file.exists()) {
                    try (InputStream in = new FileInputStream(wallpaperPath+".jpg")) {
                        // A null crop rectangle uses the whole image, and true allows the
                        // wallpaper to be backed up.
                        wallpaperManager.setStream(in,null,true,WallpaperManager.FLAG_SYSTEM);
                    }
                }
                else{
                    wallpaperManager.setBitmap(wallpaper,null,true,WallpaperManager.FLAG_SYSTEM);
                }
            } catch (IOException e) {
                e.printStackTrace();
                // Only IOException is caught, and it turns the toast into "Not Updated".
                setFailed = true;
            }
        }
        else if(type==2){
            WallpaperManager wallpaperManager;
            wallpaperManager = WallpaperManager.getInstance(ctx);
            try {
                if (inDownloadFolder && file.exists()) {
                    try (InputStream in = new FileInputStream(wallpaperPath+".jpg")) {
                        wallpaperManager.setStream(in,null,true,WallpaperManager.FLAG_LOCK);
                    }
                }
                else{
                    wallpaperManager.setBitmap(wallpaper,null,true,WallpaperManager.FLAG_LOCK);
                }
            } catch (IOException e) {
                e.printStackTrace();
                setFailed = true;
            }
        }
        else if(type==3){
            WallpaperManager wallpaperManager;
            wallpaperManager = WallpaperManager.getInstance(ctx);
            try {
                if (inDownloadFolder && file.exists()) {
                    try (InputStream in = new FileInputStream(wallpaperPath+".jpg")) {
                        wallpaperManager.setStream(in);
                    }
                }
                else{
                    wallpaperManager.setBitmap(wallpaper);
                }
            } catch (IOException e) {
                e.printStackTrace();
                setFailed = true;
            }
        }
        else if(type==4){
           try {
               // A crop failure is only logged. Type 4 toasts from the download flags, not from
               // setFailed.
               cropWallpaper();
           }
           catch (IOException e){
               e.printStackTrace();
           }
        }
        return "";
    }

    @Override
    protected void onPostExecute(String s) {
        dialogText.setVisibility(View.INVISIBLE);
        loading.setVisibility(View.INVISIBLE);
        layout.startAnimation(AnimationUtils.loadAnimation(ctx, R.anim.fadein));
        layout.setVisibility(View.VISIBLE);
        // A download counts only when a new file was produced or nothing was attempted. For
        // example, setting an already saved wallpaper does not count again.
        if(!fileExist&&!downloadFailed){
            IncrementDownload incrementDownload=new IncrementDownload(wallpaperId);
            incrementDownload.execute();
            // The gallery scan runs only for files actually written inside the download folder.
            if(inDownloadFolder)
                galleryAddPic();
        }
        if(type==1||type==2||type==3) {
            Toast.makeText(ctx, setFailed ? "Wallpaper Not Updated" : "Wallpaper Updated", Toast.LENGTH_SHORT).show();
        }
        else{
            if(downloadFailed)
                Toast.makeText(ctx, "Wallpaper Not Downloaded", Toast.LENGTH_SHORT).show();
            else if(fileExist)
                Toast.makeText(ctx, "Wallpaper Already Available", Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(ctx, "Wallpaper Downloaded", Toast.LENGTH_SHORT).show();
        }
        // Drops the screen's views so that the finished task does not keep them alive.
        layout=null;
        loading=null;
        dialogText=null;
    }



    private boolean isInsideDownloadFolder(File file) {
        try {
            // Adding "x" yields a file name inside the prefix's directory, so its parent is that
            // directory. For example, .../Wallp/Sunset_ + x has the parent .../Wallp.
            File baseDir = new File(downloadFolder + "x").getCanonicalFile().getParentFile();
            if (baseDir == null) {
                return false;
            }
            String basePath = baseDir.getPath();
            // The trailing separator keeps a sibling such as .../Wallp2/a.jpg from matching the
            // base .../Wallp.
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return file.getCanonicalPath().startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    private void galleryAddPic() {
        // Asks the media scanner to index the new JPEG so that it shows up in the gallery.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(wallpaperPath+ ".jpg");
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        ctx.sendBroadcast(mediaScanIntent);
    }
    private void cropWallpaper() throws IOException {
        try {
            // The bitmap goes through one fixed cache file, wallpaper.jpg, which every crop
            // overwrites.
            File cachePath = new File(ctx.getCacheDir() + "/images");
            if (!cachePath.exists()) {
                cachePath.mkdirs();
            }
            File file = new File(cachePath, "wallpaper.jpg");
            if (!file.exists())
                file.createNewFile();
            copyBitmapToFile(wallpaper, file);
            // The authority must match a FileProvider declared in the manifest, otherwise this
            // throws IllegalArgumentException.
            Uri uri = FileProvider.getUriForFile(ctx, "com.evleno.wallp.pro.fileprovider", file);
            WallpaperManager wallpaperManager;
            wallpaperManager = WallpaperManager.getInstance(ctx);
            Intent cropIntent;
            cropIntent = wallpaperManager.getCropAndSetWallpaperIntent(uri);
            // Starts the crop screen from the background thread. The system then sets the
            // wallpaper, so this task reports no result for it.
            ctx.startActivity(cropIntent);
        }
        catch (IllegalArgumentException e){
            // This runs in doInBackground, and a dialog can only be shown from the main thread.
            new Handler(Looper.getMainLooper()).post(() -> {
            try {
                new AlertDialog.Builder(ctx, R.style.CustomDialogTheme)
                        .setMessage("Sorry! This feature is not available on your device.")
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        })
                        .setCancelable(false)
                        .show();
            }
            catch (Exception ignored){

            }
            });
        }
    }
    private void copyBitmapToFile(Bitmap bitmap, File file) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Writes JPEG at quality 100. Failures are only logged, so callers find out only by
            // later checks on the file.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
