/*
 * ButterKnife binding that fills LoginFragment's view fields from the inflated layout and clears
 * them again on unbind. The constructor looks up each id in source and fails if a view is missing
 * or of another type, naming the field in the message.
 */
package to.vnext.andromeda.ui.login;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import to.vnext.andromeda.R;

public class LoginFragment_ViewBinding implements Unbinder {
  private LoginFragment target;

  public LoginFragment_ViewBinding(LoginFragment target, View source) {
    this.target = target;

    target.txtError = Utils.findRequiredViewAsType(source, R.id.error, "field 'txtError'", TextView.class);
    target.txtUsername = Utils.findRequiredViewAsType(source, R.id.username, "field 'txtUsername'", EditText.class);
    target.txtPassword = Utils.findRequiredViewAsType(source, R.id.password, "field 'txtPassword'", EditText.class);
    target.btnSubmit = Utils.findRequiredViewAsType(source, R.id.submit_button, "field 'btnSubmit'", Button.class);
    target.btnOtp = Utils.findRequiredViewAsType(source, R.id.otp_button, "field 'btnOtp'", Button.class);
    target.layoutQrWrapper = Utils.findRequiredViewAsType(source, R.id.qr_wrapper, "field 'layoutQrWrapper'", LinearLayout.class);
    target.imageQrCode = Utils.findRequiredViewAsType(source, R.id.qr_image, "field 'imageQrCode'", ImageView.class);
  }

  @Override
  public void unbind() {
    LoginFragment target = this.target;
    // unbind can run only once. The target reference is nulled before the fields are cleared, so a
    // second call throws instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtError = null;
    target.txtUsername = null;
    target.txtPassword = null;
    target.btnSubmit = null;
    target.btnOtp = null;
    target.layoutQrWrapper = null;
    target.imageQrCode = null;
  }
}
