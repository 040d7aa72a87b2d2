/*
 * Looks up the fragment's four views by id in a given root view and assigns them to its fields;
 * unbind sets those fields back to null.
 */
package to.vnext.andromeda.ui.login;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import to.vnext.andromeda.R;

public class LoginOTPFragment_ViewBinding implements Unbinder {
  private LoginOTPFragment target;

  @UiThread
  public LoginOTPFragment_ViewBinding(LoginOTPFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has a different type; the quoted field
    // name appears in that error.
    target.txtError = Utils.findRequiredViewAsType(source, R.id.error, "field 'txtError'", TextView.class);
    target.txtPassword = Utils.findRequiredViewAsType(source, R.id.password, "field 'txtPassword'", EditText.class);
    target.btnSubmit = Utils.findRequiredViewAsType(source, R.id.submit_button, "field 'btnSubmit'", Button.class);
    target.btnBack = Utils.findRequiredViewAsType(source, R.id.back_button, "field 'btnBack'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginOTPFragment target = this.target;
    // A second unbind throws because the first one already nulled target; clearing the view fields
    // means the fragment no longer holds the views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtError = null;
    target.txtPassword = null;
    target.btnSubmit = null;
    target.btnBack = null;
  }
}
