package to.vnext.andromeda.util;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import javax.inject.Inject;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import timber.log.Timber;

import to.vnext.andromeda.App;
import to.vnext.andromeda.data.Api.VnextAPI;
import to.vnext.andromeda.data.models.ResponseUndefined;

/**
 * "Confirm on your phone" for a login, a parental-control change or a purchase of the given type.
 * The phone opens the address of the current request, shown as a QR code. Its request and timer
 * are its own, out of App.addRequest and App.postDelayed, so WaitForRequests and CancelRequests
 * leave it alone.
 */
public class MobileConfirmation {
    /**
     * Time between two status requests while the phone has not answered.
     */
    private static final int POLL_MILLIS = 3000;

    @Inject
    VnextAPI vnextAPI;

    private final String type;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable onSuccess;
    private Runnable onError;
    private Runnable onRenew;
    private ResponseUndefined response;
    private Subscription subscription;
    /**
     * Id and address the phone opens of the current request; null while there is none.
     */
    private String id;
    private String url;
    private AlertDialog dialog;
    private ImageView qrImage;
    private final Runnable poll = () -> send(vnextAPI.getRequest(id));

    /**
     * The request's JSON data: status is pending, confirmed or expired.
     */
    private static class Request {
        String id;
        String url;
        String status;
    }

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
        send(vnextAPI.setRequest(type));
        return this;
    }

    /**
     * Starts the confirmation and shows it with its QR code in a dialog, which closes on success,
     * on error and when cancelled; closing the dialog ends the confirmation.
     */
    public MobileConfirmation createDialog(Context context, String title, String text) {
        qrImage = new ImageView(context);
        dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(text)
                .setView(qrImage)
                .setNegativeButton("Abbrechen", null)
                .setOnDismissListener(dialogInterface -> close())
                .show();
        return create();
    }

    private void send(Observable<ResponseUndefined> request) {
        subscription = request
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onResponse, e -> {
                    Timber.tag(getClass().getSimpleName()).e("Error request %s: %s", type, e.getMessage());
                    onError();
                });
    }

    /**
     * A pending request is polled again, an expired one renewed, a new one shown; the confirmed
     * response ends the confirmation and runs onSuccess.
     */
    private void onResponse(ResponseUndefined answer) {
        Request request = answer.getError() == 0 && answer.getData() != null ? new Gson().fromJson(answer.getData(), Request.class) : null;
        if (request == null) {
            onError();
        } else if ("confirmed".equals(request.status)) {
            response = answer;
            close();
            if (onSuccess != null) onSuccess.run();
        } else if ("expired".equals(request.status)) {
            send(vnextAPI.setRequest(type, request.id));
        } else {
            if (!request.id.equals(id)) {
                id = request.id;
                url = request.url;
                if (qrImage != null) qrImage.setImageBitmap(createQRImage(Util.getWidthInPercent(20)));
                if (onRenew != null) onRenew.run();
            }
            handler.postDelayed(poll, POLL_MILLIS);
        }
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
        if (subscription != null) subscription.unsubscribe();
        handler.removeCallbacks(poll);
        if (dialog != null) {
            AlertDialog shown = dialog;
            dialog = null;
            shown.dismiss();
        }
    }
}
