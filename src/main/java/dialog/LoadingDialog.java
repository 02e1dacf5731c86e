package dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.DialogFragment;

import com.zaldenia.sdk.R;

/**
 * The spinner that a screen shows while its request runs: a plain progress view in a dialog.
 */
public class LoadingDialog extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle must run before the dialog is created, which is why it is here and not in
        // onCreateView.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.QGTransparentbackgroundDimEnabled);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The spinner is the whole content, with no layout file.
        return new ProgressBar(inflater.getContext());
    }
}
