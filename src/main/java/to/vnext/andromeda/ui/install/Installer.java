/*
 * Downloads an APK over HTTP on an AsyncTask worker thread, saves it under the app's external
 * downloads directory and opens it with the system package installer through a FileProvider URI.
 * Callers must call setContext before execute, because the download path and every intent depend
 * on it. Any exception during download or install shows ErrorDialog with the exception message.
 * The abstract onPostExecute hook runs afterwards in either case.
 */
package to.vnext.andromeda.ui.install;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import timber.log.Timber;

import to.vnext.andromeda.ui.error.ErrorDialog;

public abstract class Installer extends AsyncTask<String, Void, Void> {
    /**
     * Used for the files directory, the FileProvider, package queries and starting activities; it
     * stays null until setContext is called.
     */
    private Context context;
    private String TAG = "AppUpdater";

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * A no-argument hook, separate from AsyncTask's onPostExecute(Void). It is called from
     * doInBackground's finally block, so it runs on the worker thread after success or failure.
     */
    protected abstract void onPostExecute();

    @Override
    protected Void doInBackground(String... urls) {
        try {
            // Only the first URL is used. With no arguments, the index error is caught and
            // reported like any other failure.
            URL url = new URL(urls[0]);
            Timber.tag(this.getClass().getSimpleName()).d("Starte Update von: %s", url.toString());
            HttpURLConnection c = (HttpURLConnection) url.openConnection();
            c.setRequestMethod("GET");
            c.setDoOutput(false);
            c.connect();

            String PATH = this.context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
            File file = new File(PATH);
            file.mkdirs();
            File outputFile = new File(file, "installation.apk");
            // The same file name is reused on every run, so an earlier download is removed before
            // writing.
            if (outputFile.exists()) {
                outputFile.delete();
                Timber.tag(this.getClass().getSimpleName()).d("Lösche vorhandene update.apk");
            }
            FileOutputStream fos = new FileOutputStream(outputFile);

            InputStream is = c.getInputStream();

            // Copies the response body in 1024-byte chunks until read returns -1 at end of stream.
            byte[] buffer = new byte[1024];
            int bytesRead = 0;
            while ((bytesRead = is.read(buffer)) != -1) {
                fos.write(buffer, 0, bytesRead);
            }
            fos.close();
            is.close();

            Timber.tag(this.getClass().getSimpleName()).d("Datei wurde geschrieben");

            Install(outputFile);


        } catch (Exception e) {
            Timber.tag(this.getClass().getSimpleName()).e("Update error! %s", e.getMessage());
            Intent errorDialog = new Intent(this.context, ErrorDialog.class);
            // NEW_TASK is set because the context need not be an Activity.
            errorDialog.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            errorDialog.putExtra("headline", "Fehler beim Update");
            errorDialog.putExtra("code", e.getMessage());
            this.context.startActivity(errorDialog);
        } finally {
            onPostExecute();
        }
        return null;
    }

    public void Install(File file) {
        if (file.exists()) {
            file.setReadable(true);
            // The authority is the package name plus ".fileprovider". It must match the provider
            // declared for this app, or getUriForFile throws.
            Uri fileURI = FileProvider.getUriForFile(this.context, this.context.getPackageName() + ".fileprovider", file);
            Intent install = new Intent(Intent.ACTION_VIEW);
            install.setDataAndType(fileURI, "application/vnd.android.package-archive");
            install.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // From Android N on, read and write access to the URI is also granted to every
            // activity that can handle the install intent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                install.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                List<ResolveInfo> resInfoList = context.getPackageManager()
                        .queryIntentActivities(install, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    this.context.grantUriPermission(packageName, fileURI, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
            }
            this.context.startActivity(install);
        } else {
            Timber.tag(this.getClass().getSimpleName()).d("Installationsdatei wurde nicht gefunden");
        }
    }
}
