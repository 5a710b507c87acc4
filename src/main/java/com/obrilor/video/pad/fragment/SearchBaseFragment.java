/*
 * Base for search-screen fragments: it holds the current keyword, a listener through which a
 * subclass asks the host to switch to result, no-result, default or prompt fragments, and a helper
 * that hides the soft keyboard.
 */
package com.obrilor.video.pad.fragment;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.obrilor.video.pad.ui.FSUiBase;

public class SearchBaseFragment extends FSUiBase.UIFragment {
    protected String mKeyWord = "";
    /**
     * Stays null until setChangeFragmentListener is called.
     */
    protected IChangeFragmentListener mChangeFragmentListener = null;

    public void setChangeFragmentListener(
            IChangeFragmentListener changeFragmentListener) {
        this.mChangeFragmentListener = changeFragmentListener;
    }

    /**
     * 关闭软键盘
     */
    protected void closeSoftInputMethod() {
        // Any failure, such as having no focused view, is caught and printed, so hiding the
        // keyboard is best-effort.
        try {
            InputMethodManager imm = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus()
                    .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void setKeyWord(String keyword) {
        this.mKeyWord = keyword;
    }

    public String getKeyWord() {
        return this.mKeyWord;
    }

    public interface IChangeFragmentListener {
        void changeToSearchResultFragment(String keyword);

        void changeToSearchNoResultFragment(String keyword);

        void changeToDefaultFragment();

        void changeToPromptFragment(String prompt);
    }
}
