/*
 * Backs a four-box PIN dialog through data binding. Each box's character lives in its own bindable
 * field, the focused box is tracked by view id, and a failure flag lets the layout show an error.
 * authenticate() joins the four characters and hands them to the listener, which decides whether
 * they are valid; dismiss() is forwarded to the same listener. listenCharacter attaches a text
 * watcher that moves focus to the first box still empty when a box is cleared, and clearAllDigits
 * empties every box for a new attempt. Until setListener is called, authenticate and dismiss do
 * nothing.
 */
package br.com.fenvitia.jshtv.models.dialog;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;

import br.com.fenvitia.jshtv.R;

import java.util.Locale;

public class DialogPasswordAdultModel extends BaseObservable {

    /**
     * Receiver of authenticate and dismiss; while it is null both calls return without effect.
     */
    private DialogPasswordAdultListener mListener;
    // The id of view that has the focus
    private int viewWithFocus = R.id.mEditFirst;
    // The characters of the pin
    private String firstCharacter = "";
    private String secondCharacter = "";
    private String thirdCharacter = "";
    private String fourthCharacter = "";
    // Flag to indicate if the authentication failed
    private boolean authenticationFailed = false;

    public void setListener(DialogPasswordAdultListener mListener) {
        this.mListener = mListener;
    }

    public void authenticate() {
        if (this.mListener != null) {
            // The boxes are joined in order with no separator. With "1", "2", "" and "4" the
            // listener receives "124", so the listener has to check the length itself.
            this.mListener.passwordInputChecker(
                    String.format(Locale.getDefault(), "%s%s%s%s",
                            this.firstCharacter, this.secondCharacter, this.thirdCharacter, this.fourthCharacter));
        }
    }

    public void dismiss() {
        if (this.mListener != null) {
            this.mListener.dismiss();
        }
    }

    @Bindable
    public String getFirstCharacter() {
        return firstCharacter;
    }

    public void setFirstCharacter(String character) {
        this.firstCharacter = character;
        // Each setter notifies with its own property id, so only bindings on that one property
        // refresh.
        notifyPropertyChanged(20);
    }

    @Bindable
    public String getSecondCharacter() {
        return secondCharacter;
    }

    public void setSecondCharacter(String character) {
        this.secondCharacter = character;
        notifyPropertyChanged(50);
    }

    @Bindable
    public String getThirdCharacter() {
        return thirdCharacter;
    }

    public void setThirdCharacter(String character) {
        this.thirdCharacter = character;
        notifyPropertyChanged(66);
    }

    @Bindable
    public String getFourthCharacter() {
        return fourthCharacter;
    }

    public void setFourthCharacter(String character) {
        this.fourthCharacter = character;
        notifyPropertyChanged(23);
    }

    @Bindable
    public boolean isAuthenticationFailed() {
        return this.authenticationFailed;
    }

    public void setAuthenticationFailed(boolean failed) {
        // Set by the owner after it checks the PIN; the layout reads it through
        // isAuthenticationFailed.
        this.authenticationFailed = failed;
        notifyPropertyChanged(5);
    }

    @Bindable
    public int getViewWithFocus() {
        return viewWithFocus;
    }

    public void setViewWithFocus(int viewId) {
        // Holds a view id; BindingUtils.requestFocus focuses a view only when its own id equals
        // this value.
        this.viewWithFocus = viewId;
        notifyPropertyChanged(79);
    }

    /**
     * Method to set directly the view that has the focus when the user delete a digit.
     * @param edit
     * The TextView to be binded.
     * @param model
     * The data model class.
     */
    public static void listenCharacter(TextView edit, final DialogPasswordAdultModel model) {
        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Acts only when the watched box becomes empty, as on a delete; typing a character
                // does not move focus here. The boxes are searched in order, so with the first two
                // filled and the third empty, focus goes to mEditThird. When all four are filled,
                // focus is left where it is.
                if (charSequence.length() == 0) {
                    if (model.getFirstCharacter().isEmpty()) {
                        model.setViewWithFocus(R.id.mEditFirst);
                    } else if (model.getSecondCharacter().isEmpty()) {
                        model.setViewWithFocus(R.id.mEditSecond);
                    } else if (model.getThirdCharacter().isEmpty()) {
                        model.setViewWithFocus(R.id.mEditThird);
                    } else if (model.getFourthCharacter().isEmpty()){
                        model.setViewWithFocus(R.id.mEditFourth);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Method to clear the inputed digits
     */
    public void clearAllDigits() {
        // Each setter fires its own notification, so the layout receives four separate changes.
        // Focus and the failure flag are left unchanged.
        this.setFirstCharacter("");
        this.setSecondCharacter("");
        this.setThirdCharacter("");
        this.setFourthCharacter("");
    }

    /**
     * Listener to the dialog acitivity to dismiss or to process input password.
     */
    public interface DialogPasswordAdultListener {
        void dismiss();
        void passwordInputChecker(String password);
    }

}
