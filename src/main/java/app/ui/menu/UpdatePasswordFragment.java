/*
 * Lets the user change the password kept by PasswordStore. The positive button runs validation
 * over the old, new and confirm fields. The first problem found is reported on that field with an
 * error text, a shake and focus; otherwise the new password is saved and a toast reports the
 * result. The negative button is hidden, and views are found through a per-fragment id cache that
 * is cleared when the view is destroyed.
 */
package app.ui.menu;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.zenvizo.xtreamproiptv.utils.FocusAnimationListener;
import com.zenvizo.xtreamproiptv.utils.ShakeAnimation;
import com.zenvizo.xtreamproiptv.utils.ToastHelper;

import app.ViewIds;
import app.data.PasswordStore;

import brtec.netflix.playcine.R;

import java.util.HashMap;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 更新密码 Fragment，处理新密码输入与提交。
 */
public final class UpdatePasswordFragment extends Fragment {
    /**
     * Id-to-view cache, filled by findViewCached and emptied in onDestroyView.
     */
    private HashMap viewCache;

    public static final Companion Companion = new Companion(null);

    /**
     * UpdatePasswordFragment 的静态创建入口。
     */
    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        @NotNull
        public final UpdatePasswordFragment newInstance() {
            // Each call returns a fresh fragment with no arguments attached.
            return new UpdatePasswordFragment();
        }
    }

    /**
     * 在指定输入框上显示校验错误，并播放提示动画。
     */
    private final void showFieldError(EditText text, String str) {
        // Does nothing when detached, because the shake animation needs a context. The field gets
        // the error text, shakes, and requests focus both normally and in touch mode.
        Context context = getContext();
        if (context != null) {
            if (text != null) {
                text.setError(str);
            }
            if (text != null) {
                text.startAnimation(ShakeAnimation.INSTANCE.create(context));
            }
            if (text != null) {
                text.requestFocus();
            }
            if (text != null) {
                text.requestFocusFromTouch();
            }
        }
    }

    /**
     * 校验新密码输入并保存新的家长控制密码。
     */
    private final void validateAndUpdatePassword() {
        EditText editText = (EditText) findViewCached(ViewIds.etOldPassword);
        // String.valueOf gives the text "null" when the field is not found, and otherwise the
        // field's current text.
        String oldPassword = String.valueOf(editText != null ? editText.getText() : null);
        EditText editText2 = (EditText) findViewCached(ViewIds.etNewPassword);
        String newPassword = String.valueOf(editText2 != null ? editText2.getText() : null);
        EditText editText3 = (EditText) findViewCached(ViewIds.etConfirmPassword);
        String confirmPassword = String.valueOf(editText3 != null ? editText3.getText() : null);
        // Checks run in this order, and the first failure stops the rest: old or new empty
        // (reported on the empty field, the old one first), confirm empty, new and confirm
        // differing, old not matching the stored one. Only then is the new password saved.
        if (TextUtils.isEmpty(oldPassword) || TextUtils.isEmpty(newPassword)) {
            // When both old and new are empty, only the old field gets the error. For example, an
            // empty old field with "abc" as the new one marks the old field.
            EditText editText4 = (EditText) findViewCached(TextUtils.isEmpty(oldPassword) ? ViewIds.etOldPassword : ViewIds.etNewPassword);
            String string = getString(R.string.required);
            showFieldError(editText4, string);
            return;
        }
        if (TextUtils.isEmpty(confirmPassword)) {
            EditText editText5 = (EditText) findViewCached(ViewIds.etConfirmPassword);
            String string2 = getString(R.string.required);
            showFieldError(editText5, string2);
        } else if (!newPassword.equals(confirmPassword)) {
            EditText editText6 = (EditText) findViewCached(ViewIds.etConfirmPassword);
            String string3 = getString(R.string.mismatch);
            showFieldError(editText6, string3);
        } else {
            PasswordStore passwordStore = new PasswordStore(getContext());
            String password = passwordStore.getPassword("");
            // The old field must equal the stored password exactly before anything is saved.
            boolean isInvalid = !oldPassword.equals(password);
            if (isInvalid) {
                EditText editText7 = (EditText) findViewCached(ViewIds.etOldPassword);
                String string4 = getString(R.string.invalid_password);
                showFieldError(editText7, string4);
            } else if (passwordStore.savePassword(newPassword) > 0) {
                ToastHelper.INSTANCE.showSuccess(getString(R.string.password_update_success_message));
            } else {
                ToastHelper.INSTANCE.showError("Something went wrong, Please try again");
            }
        }
    }

    /**
     * Static bridge called by the positive button's click listener to run validation.
     */
    public static final void submitPasswordUpdate(UpdatePasswordFragment updatePasswordFragment) {
        updatePasswordFragment.validateAndUpdatePassword();
    }

    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle bundle) {
        super.onViewCreated(view, bundle);
        Button button = (Button) findViewCached(ViewIds.btn_positive);
        if (button != null) {
            // Relabels the shared dialog layout's positive button as "update".
            button.setText(getString(R.string.update));
        }
        Context context = getContext();
        if (context != null) {
            // Attaches the focus animation, which gives the button visible feedback when it gains
            // or loses focus.
            button.setOnFocusChangeListener(new FocusAnimationListener(button, context));
        }
        Button button4 = (Button) findViewCached(ViewIds.btn_positive);
        if (button4 != null) {
            button4.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    UpdatePasswordFragment.submitPasswordUpdate(UpdatePasswordFragment.this);
                }
            });
        }
        Button button5 = (Button) findViewCached(ViewIds.btn_negative);
        if (button5 != null) {
            // The negative button is hidden, leaving a single action on the form.
            button5.setVisibility(View.GONE);
        }
    }

    @Override
    @Nullable
    public View onCreateView(@NotNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        // Inflated without attaching, since the fragment framework adds the view to the container.
        return layoutInflater.inflate(R.layout.fragment_update_parental_password_fragment, viewGroup, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared after teardown, so later lookups search the new view hierarchy.
        clearViewCache();
    }

    public void clearViewCache() {
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    /**
     * Same lookup as the menu fragment: it searches under getView() on a miss and returns null,
     * caching nothing, when there is no view.
     */
    public View findViewCached(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        if (view == null) {
            View view2 = getView();
            if (view2 == null) {
                return null;
            }
            view = view2.findViewById(i);
            this.viewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }
}
