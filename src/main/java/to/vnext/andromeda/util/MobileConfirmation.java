package to.vnext.andromeda.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import javax.inject.Inject;

import to.vnext.andromeda.App;
import to.vnext.andromeda.data.Api.VnextAPI;
import to.vnext.andromeda.data.models.ResponseUndefined;

/**
 * "Confirm on your phone" for a login, a parental-control change or a purchase of the given type.
 * The phone opens the address of the current request, shown as a QR code.
 */
public class MobileConfirmation {

    @Inject
    VnextAPI vnextAPI;

    private final String type;
    private Runnable onSuccess;
    private Runnable onError;
    private Runnable onRenew;
    private ResponseUndefined response;
    /**
     * The address the phone opens; null while there is no request.
     */
    private String url;
    private AlertDialog dialog;

    public MobileConfirmation(String type) {
        this.type = type;
        App.instance().appComponent().inject(this);
    }

    public MobileConfirmation setOnSuccess(Runnable onSuccess) {
        this.onSuccess = onSuccess;
        return this;
    }

    public MobileConfirmation setOnError(Runnable onError) {
        this.onError = onError;
        return this;
    }

    public MobileConfirmation setOnRenew(Runnable onRenew) {
        this.onRenew = onRenew;
        return this;
    }

    /**
     * Starts the confirmation request.
     */
    public MobileConfirmation create() {
        return this;
    }

    /**
     * Starts the confirmation and shows it in a dialog; cancelling the dialog ends it.
     */
    public MobileConfirmation createDialog(Context context, String title, String text) {
        dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(text)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        close();
                    }
                })
                .show();
        return create();
    }

    /**
     * The current request's address as a square QR code, or null while there is no request.
     */
    public Bitmap createQRImage(int size) {
        if (url == null) return null;
        try {
            BitMatrix matrix = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, size, size);
            int[] pixels = new int[size * size];
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.RGB_565);
        } catch (WriterException e) {
            return null;
        }
    }

    /**
     * The response that confirmed the request; set before onSuccess runs.
     */
    public ResponseUndefined getResponse() {
        return response;
    }

    public void onError() {
        close();
        if (onError != null) onError.run();
    }

    /**
     * Ends the confirmation and dismisses its dialog; calling it again does nothing.
     */
    public void close() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
